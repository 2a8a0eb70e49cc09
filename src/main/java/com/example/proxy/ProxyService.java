/*
 * Builds request URLs and form bodies for a set of remote web-service endpoints, sends them over
 * HTTP and returns each outcome as a ServiceResult. Each public method fills one of the format
 * templates below with the server base address, a session token and often the shared APPID, logs
 * the URL, and hands it to one of three private GetData overloads. GET requests and the hand-built
 * POST body go through HttpURLConnection and leave the open response stream on the result for the
 * caller to read. Requests built from name/value pairs go through DefaultHttpClient and store the
 * response text as the result's message instead. No instance state is kept, so one ProxyService
 * can serve any sequence of calls.
 */
package com.example.proxy;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class ProxyService {
	/**
	 * Shared application id that most MobileDeviceWebSvr templates send as appId. It is a public
	 * mutable static, so one assignment changes every later request from every instance.
	 */
	public static String APPID = "YOUR_APP_ID";
	/**
	 * Every template takes the base address as its first %s, directly followed by a path that
	 * begins with a slash, so an address ending in "/" yields a doubled slash. The remaining
	 * placeholders are filled by position from the arguments each method passes.
	 */
	public static String GETDEVICES_URL = "%s/Service/SecurityDeviceWebSvr.assx/GetDevices?token=%s&state=%s";
	public static String GETDEVICEPOSITIONS_URL = "%s/Service/SecurityDeviceWebSvr.assx/GetDevicePositions?token=%s&deviceGuid=%s";
	public static String GETPICTUREINFOS_URL = "%s/Service/SecurityDeviceWebSvr.assx/GetPictureInfos?token=%s&positionGuid=%s";
	/**
	 * Unlike the other templates, the state value is written into the text rather than taken from
	 * an argument, so ModifyDeviceState always sends the same state.
	 */
	public static String MODIFYDEVICESTATE_URL = "%s/Service/SecurityDeviceWebSvr.assx/ModifyDeviceState?token=%s&deviceGuid=%s&state=4";
	public static String SUBMITCONCLUSION_URL = "%s/Service/SecurityDeviceWebSvr.assx/SubmitConclusion?token=%s&positionGuid=%s&conclusion=%s";
	public static String MODIFYPHOTOCOUNT_URL = "%s/Service/SecurityDeviceWebSvr.assx/ModifyPhotoCount?token=%s&positionGuid=%s";
	public static String GETDETECTPERSONTASK_URL = "%s/Service/DetectTaskWebSvr.assx/GetDetectPersonTask?token=%s&pageIndex=%s&pageSize=%s";
	public static String COMPLETEDDETECT_URL = "%s/Service/DetectTaskWebSvr.assx/CompletedDetect?token=%s&guid=%s";
	public static String GETSAMPLEINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/GetSampleInfo?token=%s&sampleGuid=%s";
	public static String UPDATEPHOTOCOUNT_URL = "%s/Service/DetectTaskWebSvr.assx/UpdatePhotoCount?token=%s&guid=%s&personGuid=%s";
	public static String VALIDSUPERVISECODE_URL = "%s/Service/MobileDeviceWebSvr.assx/ValidSuperviseCode?token=%s&ProjectGuid=%s&FringeCode=%s";
	/**
	 * Has no query placeholders because BindSuperviseCode sends the token and its other fields as
	 * a POST form body.
	 */
	public static String BINDSUPERVISECODE_URL = "%s/Service/MobileDeviceWebSvr.assx/BindSuperviseCode";
	public static String SCANSAMPLEINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/ScanSampleInfo?token=%s&appId=%s&superviseCode=%s&latitude=%s&longitude=%s&gPSAddress=%s&gPSType=%s";
	public static String GETSAMPLEFULLINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/GetSampleFullInfo?token=%s&appId=%s&superviseCode=%s";
	public static String GETWAITSAMPLEINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWaitSampleInfo?token=%s&appId=%s&ymd=%s&count=%s";
	public static String GETWAITPROJECTSAMPLE_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWaitProjectSample?token=%s&appId=%s&ymd=%s";
	public static String GETWAITSAMPLEINFO1_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWaitSampleInfo1?token=%s&appId=%s&ymd=%s&count=%s";
	public static String GETWAITPROJECTSAMPLE1_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWaitProjectSample1?token=%s&appId=%s&ymd=%s";
	public static String GETSAMPLEFULLINFO1_URL = "%s/Service/MobileDeviceWebSvr.assx/GetSampleFullInfo1?token=%s&appId=%s&code=%s";
	public static String GETWAITSAMPLEINFO2_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWaitSampleInfo2?token=%s&appId=%s&ymd=%s&count=%s";
	public static String GETWAITPROJECTSAMPLE2_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWaitProjectSample2?token=%s&appId=%s&ymd=%s";
	public static String CHECKSCANSAMPLEINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/CheckScanSampleInfo?token=%s&appId=%s&code=%s&compareCode=%s&codeType=%s";
	public static String GETSAMPLEFULLINFOBYCODE_URL = "%s/Service/MobileDeviceWebSvr.assx/GetSampleFullInfoByCode?token=%s&appId=%s&code=%s";
	/**
	 * option uses %d, so only an integer argument is accepted; String.format throws
	 * IllegalFormatConversionException for a String here.
	 */
	public static String GETWITNESSSAMPLELIST_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWitnessSampleList?token=%s&appId=%s&option=%d";
	public static String GETWITNESSSAMPLEDETAIL_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWitnessSampleDetail?token=%s&appId=%s&code=%s";
	public static String DELETEWITNESSSAMPLE_URL = "%s/Service/MobileDeviceWebSvr.assx/DeleteWitnessSample?token=%s&appId=%s&code=%s&codeType=%s";
	public static String SCANSAMPLERESULT_URL = "%s/Service/MobileDeviceWebSvr.assx/ScanSampleResult?token=%s&appId=%s&code=%s&codeType=%s";
	/**
	 * Only the address is substituted; both JzSampleCompleted overloads post their fields in the
	 * request body.
	 */
	public static String JZSAMPLECOMPLETED_URL = "%s/Service/MobileDeviceWebSvr.assx/JzSampleCompleted";
	public static String JZSAMPLESENDING_URL = "%s/Service/MobileDeviceWebSvr.assx/JzSampleSending?token=%s&appId=%s&code=%s";
	public static String GETWITNESSSAMPLEDETAILBYGUID_URL = "%s/Service/MobileDeviceWebSvr.assx/GetWitnessSampleDetailByGuid?token=%s&appId=%s&guid=%s";
	public static String GETRIGHTS_URL = "%s/Service/MobileDeviceWebSvr.assx/GetRights?token=%s";
	public static String GETTESTREPORTBYGUID_URL = "%s/Service/MobileDeviceWebSvr.assx/GetTestReportByGuid?token=%s&appId=%s&guid=%s";
	public static String GETMODIFYRECBYGUID_URL = "%s/Service/MobileDeviceWebSvr.assx/GetModifyRecByGuid?token=%s&appId=%s&guid=%s";
	public static String GETSAMPLEINFOLISTEX_URL = "%s/Service/MobileDeviceWebSvr.assx/GetSampleInfoListEx?token=%s&projectTenderGuid=%s&opt=%s&pageIndex=%s&pageSize=%s";
	public static String DELETESAMPLEINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/DeleteSampleInfo?token=%s&sampleGuid=%s";
	/**
	 * Used only with a form body, so the token travels in the body rather than the query string.
	 */
	public static String AUDITSAMPLEINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/AuditSampleInfo";
	public static String GETLABORATORYADRESS_URL = "%s/Service/MobileDeviceWebSvr.assx/GetLaboratoryAdress?token=%s&appId=%s";
	public static String GETPROJECTINFOCHILD_URL = "%s/Service/MobileDeviceWebSvr.assx/GetProjectInfoChild?token=%s";
	public static String UPDATESAMPLEAUDITSTATUS_URL = "%s/Service/MobileDeviceWebSvr.assx/UpdateSampleAuditStatus?token=%s&sampleGuid=%s";
	public static String GETBAIDUPOINTS_URL = "%s/Service/MobileDeviceWebSvr.assx/GetBaiduPoints?token=%s&appId=%s&code=%s";
	public static String GETBAIDUPOINTSEX_URL = "%s/Service/MobileDeviceWebSvr.assx/GetBaiduPointsEx?token=%s&appId=%s&code=%s";
	public static String CHECKENTERPRISE_URL = "%s/Service/MobileDeviceWebSvr.assx/CheckEnterprise?token=%s&projectTenderGuid=%s&opt=%s&appId=%s";
	public static String CHECKFORBIDPERSONINFO_URL = "%s/Service/MobileDeviceWebSvr.assx/CheckForbidPersonInfo?token=%s&qualityGuid=%s&opt=%s&appId=%s";
	public static String GETTIPS_URL = "%s/Service/MobileDeviceWebSvr.assx/GetTips?token=%s&appId=%s&fname=%s";
	
	/**
	 * Holds nothing; all configuration comes from method arguments and the static templates.
	 */
	public ProxyService(){		
	}
	
	public ServiceResult GetTips(String address,String token,String fname){
		// Arguments must follow placeholder order: APPID comes before fname because the template
		// lists appId before fname.
		String url = String.format(GETTIPS_URL, address,token,APPID,fname);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	public ServiceResult CheckForbidPersonInfo(String address,String token,String qualityGuid,String opt){
		// APPID is passed last because this template puts appId after opt; reordering the
		// arguments would send values under the wrong keys without any error.
		String url = String.format(CHECKFORBIDPERSONINFO_URL, address,token,qualityGuid,opt,APPID);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult CheckEnterprise(String address,String token,String projectTenderGuid,String opt){
		// Same layout as CheckForbidPersonInfo, with appId again in the final slot.
		String url = String.format(CHECKENTERPRISE_URL, address,token,projectTenderGuid,opt,APPID);
		Log.i("ProxyService",url);
		return GetData(url);
	}	
	public ServiceResult GetBaiduPointsEx(String address,String token,String code){
		// Only the part of code before the first comma is sent. For example, "A1,B2" splits into
		// ["A1","B2"] and s becomes "A1". A code of just "," splits into an empty array, so s
		// keeps the whole ",". A null code throws NullPointerException before any request.
		String s = code;
		String[] ss = code.split(",");
		if(ss.length>0)s=ss[0];
		String url = String.format(GETBAIDUPOINTSEX_URL, address,token,APPID,s);
		Log.i("ProxyService",url);
		return GetData(url);
	}	
	public ServiceResult GetBaiduPoints(String address,String token,String code){
		// Unlike GetBaiduPointsEx, the whole code string is inserted unchanged.
		String url = String.format(GETBAIDUPOINTS_URL, address,token,APPID,code);
		Log.i("ProxyService",url);
		return GetData(url);
	}	
	public ServiceResult UpdateSampleAuditStatus(String address,String token,String sampleGuid){
		String url = String.format(UPDATESAMPLEAUDITSTATUS_URL, address,token,sampleGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetProjectInfoChild(String address,String token){
		String url = String.format(GETPROJECTINFOCHILD_URL, address,token);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetLaboratoryAdress(String address,String token){
		// The template has appId after token, so APPID follows token here.
		String url = String.format(GETLABORATORYADRESS_URL, address,token,APPID);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult AuditSampleInfo(String address,String token,String sampleGuid,boolean hasPosWarning,double latitude,double longitude,double distance,double overtime,String dt){
		// Only the address goes into the URL, and every field travels in a UTF-8 form body. The
		// boolean becomes "1" or "0". Doubles go through String.valueOf, so 31.25 is sent as
		// "31.25".
		String url = String.format(AUDITSAMPLEINFO_URL, address);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("sampleGuid",sampleGuid));
		params.add(new BasicNameValuePair("hasPosWarning",hasPosWarning?"1":"0"));
		params.add(new BasicNameValuePair("latitude",String.valueOf(latitude)));
		params.add(new BasicNameValuePair("longitude",String.valueOf(longitude)));
		params.add(new BasicNameValuePair("overtime",String.valueOf(overtime)));
		params.add(new BasicNameValuePair("distance",String.valueOf(distance)));
		params.add(new BasicNameValuePair("dt",dt));
		Log.i("ProxyService",url);
		return GetData(url,params);
	}
	public ServiceResult DeleteSampleInfo(String address,String token,String sampleGuid){
		String url = String.format(DELETESAMPLEINFO_URL, address,token,sampleGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetSampleInfoListEx(String address,String token,String projectTenderGuid,Integer opt,Integer pageIndex,Integer pageSize){
		// Integer arguments go through %s, so a null pageIndex or opt appears in the URL as the
		// text "null" rather than failing.
		String url = String.format(GETSAMPLEINFOLISTEX_URL, address,token,projectTenderGuid,opt,pageIndex,pageSize);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWitnessSampleDetailByGuid(String address,String token,String guid){
		String url = String.format(GETWITNESSSAMPLEDETAILBYGUID_URL, address,token,APPID,guid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetRights(String address,String token){
		String url = String.format(GETRIGHTS_URL, address,token);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult JzSampleSending(String address,String token,String code){
		// code is URL-encoded, so a space becomes "+" and "&" becomes "%26" instead of splitting
		// the query string.
		String url = String.format(JZSAMPLESENDING_URL, address,token,APPID,URLEncoder.encode(code));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult JzSampleCompleted(String address,String token,String code,boolean hasPosWarning,double latitude,double longitude,double distance){
		// This overload posts a body it builds itself through the String variant of GetData, and
		// the reply arrives as a stream.
		String url = String.format(JZSAMPLECOMPLETED_URL, address);
		// The body is written exactly as formatted, so code must be encoded here; token and APPID
		// are inserted as they are. With hasPosWarning true and latitude 31.5, the body contains
		// "hasPosWarning=1&latitude=31.5".
		String param = String.format("token=%s&appId=%s&code=%s&hasPosWarning=%s&latitude=%s&longitude=%s&distance=%s",token,APPID,URLEncoder.encode(code),hasPosWarning?"1":"0",latitude,longitude,distance);
		// The log joins URL and body as a query string only for display; the request itself still
		// posts the body.
		Log.i("ProxyService", String.format("%s?%s", url,param));
		return GetData(url,param);
	}
	/**
	 * Adds a data field and uses the name/value overload, so the reply comes back as message text
	 * rather than a stream.
	 */
	public ServiceResult JzSampleCompleted(String address,String token,String code,boolean hasPosWarning,double latitude,double longitude,double distance,String data){
		String url = String.format(JZSAMPLECOMPLETED_URL, address);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("appId",APPID));
		// The code is added as it is, and UrlEncodedFormEntity encodes it once.
		params.add(new BasicNameValuePair("code",code));
		params.add(new BasicNameValuePair("hasPosWarning",hasPosWarning?"1":"0"));
		params.add(new BasicNameValuePair("latitude",String.valueOf(latitude)));
		params.add(new BasicNameValuePair("longitude",String.valueOf(longitude)));
		params.add(new BasicNameValuePair("distance",String.valueOf(distance)));
		params.add(new BasicNameValuePair("data",data));
		Log.i("ProxyService",url);
		return GetData(url,params);
	}
	
	public ServiceResult ScanSampleResult(String address,String token,String code,String codeType){
		// Both code and codeType may contain reserved characters, so both are encoded before
		// formatting.
		String url = String.format(SCANSAMPLERESULT_URL, address,token,APPID,URLEncoder.encode(code),URLEncoder.encode(codeType));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult DeleteWitnessSample(String address,String token,String code,String codeType){
		// Both code and codeType are encoded here.
		String url = String.format(DELETEWITNESSSAMPLE_URL, address,token,APPID,URLEncoder.encode(code),URLEncoder.encode(codeType));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWitnessSampleList(String address,String token,int option){
		// option is an int to match the %d placeholder in the template.
		String url = String.format(GETWITNESSSAMPLELIST_URL, address,token,APPID,option);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWitnessSampleDetail(String address,String token,String code){
		// The caller passes a raw code; encoding happens here, so callers must not pre-encode it
		// or it is encoded twice.
		String url = String.format(GETWITNESSSAMPLEDETAIL_URL, address,token,APPID,URLEncoder.encode(code));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetSampleFullInfoByCode(String address,String token,String code){
		String url = String.format(GETSAMPLEFULLINFOBYCODE_URL, address,token,APPID,URLEncoder.encode(code));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	public ServiceResult GetTestReportByGuid(String address,String token,String guid){
		// guid is inserted as given, without encoding.
		String url = String.format(GETTESTREPORTBYGUID_URL, address,token,APPID,guid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetModifyRecByGuid(String address,String token,String guid){
		String url = String.format(GETMODIFYRECBYGUID_URL, address,token,APPID,guid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult CheckScanSampleInfo(String address,String token,String code,String compareCode,String codeType){
		// All three caller-supplied codes are encoded; address, token and APPID are not.
		String url = String.format(CHECKSCANSAMPLEINFO_URL, address,token,APPID,URLEncoder.encode(code),URLEncoder.encode(compareCode),URLEncoder.encode(codeType));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWaitProjectSample2(String address,String token,String ymd){
		// ymd is inserted unchanged, so its format is whatever the caller supplies.
		String url = String.format(GETWAITPROJECTSAMPLE2_URL, address,token,APPID,ymd);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWaitSampleInfo2(String address,String token,String ymd,int count){
		// count formats through %s as plain decimal digits, so 20 becomes "20".
		String url = String.format(GETWAITSAMPLEINFO2_URL, address,token,APPID,ymd,count);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetSampleFullInfo1(String address,String token,String code){
		// Same pattern as GetSampleFullInfoByCode, but against the endpoint whose key is code
		// rather than superviseCode.
		String url = String.format(GETSAMPLEFULLINFO1_URL, address,token,APPID,URLEncoder.encode(code));
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWaitProjectSample1(String address,String token,String ymd){
		String url = String.format(GETWAITPROJECTSAMPLE1_URL, address,token,APPID,ymd);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWaitSampleInfo1(String address,String token,String ymd,int count){
		String url = String.format(GETWAITSAMPLEINFO1_URL, address,token,APPID,ymd,count);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWaitProjectSample(String address,String token,String ymd){
		String url = String.format(GETWAITPROJECTSAMPLE_URL, address,token,APPID,ymd);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetWaitSampleInfo(String address,String token,String ymd,int count){
		String url = String.format(GETWAITSAMPLEINFO_URL, address,token,APPID,ymd,count);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	public ServiceResult GetSampleFullInfo(String address,String token,String superviseCode){
		// superviseCode is encoded; a null value throws NullPointerException from URLEncoder
		// before any request.
		String url = String.format(GETSAMPLEFULLINFO_URL, address,token,APPID,URLEncoder.encode(superviseCode));
		Log.i("ProxyService",url);
		return GetData(url);
	}
		
	public ServiceResult ScanSampleInfo(String address,String token,String superviseCode,double latitude,double longitude,String gPSAddress,int gPSType){
		// latitude and longitude format through %s as Double.toString, so 31.5 gives "31.5".
		// superviseCode and gPSAddress are encoded so spaces or "&" in the address text do not
		// break the query.
		String url = String.format(SCANSAMPLEINFO_URL, address,token,APPID,URLEncoder.encode(superviseCode),latitude,longitude,URLEncoder.encode(gPSAddress),gPSType);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	public ServiceResult BindSuperviseCode(String address,String token,String sampleGuid,String fringeCode,String data){
		// Posts a form instead of a query string. The key FringeCode keeps its capital F, matching
		// the ValidSuperviseCode template.
		String url = String.format(BINDSUPERVISECODE_URL, address);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("sampleGuid",sampleGuid));
		params.add(new BasicNameValuePair("FringeCode",fringeCode));
		params.add(new BasicNameValuePair("data",data));
		Log.i("ProxyService",url);
		return GetData(url,params);
	}
	
	public ServiceResult GetDevices(String address,String token,String state){
		// state is a String and goes into the URL unchanged.
		String url = String.format(GETDEVICES_URL, address,token,state);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetDevicePositions(String address,String token,String deviceGuid){
		String url = String.format(GETDEVICEPOSITIONS_URL, address,token,deviceGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetPictureInfos(String address,String token,String positionGuid){
		String url = String.format(GETPICTUREINFOS_URL, address,token,positionGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	public ServiceResult GetThumbBitmap(String address,String md5,String fileExtName,String path){		
		String url = String.format("%s/tmp/%s/%s-thumb%s",address,path.replace('\\', '/'),md5,fileExtName);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult GetBitmap(String address,String md5,String fileExtName,String path){		
		// Same layout as GetThumbBitmap without the "-thumb" suffix; the image bytes arrive as the
		// result's stream.
		String url = String.format("%s/tmp/%s/%s%s",address,path.replace('\\', '/'),md5,fileExtName);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult ModifyDeviceState(String address,String token,String deviceGuid){
		String url = String.format(MODIFYDEVICESTATE_URL, address,token,deviceGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult SubmitConclusion(String address,String token,String positionGuid,String conclusion){
		// conclusion is free text, so it is encoded; positionGuid is inserted as given.
		String url = String.format(SUBMITCONCLUSION_URL, address,token,positionGuid,URLEncoder.encode(conclusion));
		Log.i("ProxyService",url);
		return GetData(url);
	}

	public ServiceResult GetSampleInfo(String address,String token,String sampleGuid){
		String url = String.format(GETSAMPLEINFO_URL, address,token,sampleGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	public ServiceResult GetDetectPersonTask(String address,String token,int pageIndex,int pageSize){
		// pageIndex and pageSize format through %s as decimal digits.
		String url = String.format(GETDETECTPERSONTASK_URL, address,token,pageIndex,pageSize);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult CompletedDetect(String address,String token,String guid){
		String url = String.format(COMPLETEDDETECT_URL, address,token,guid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult UpdatePhotoCount(String address,String token,String guid,String personGuid){
		String url = String.format(UPDATEPHOTOCOUNT_URL, address,token,guid,personGuid);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	public ServiceResult ValidSuperviseCode(String address,String token,String projectGuid,String fringeCode){
		// projectGuid and fringeCode are inserted as given, so they must already consist of
		// characters valid in a query string.
		String url = String.format(VALIDSUPERVISECODE_URL, address,token,projectGuid,fringeCode);
		Log.i("ProxyService",url);
		return GetData(url);
	}
	
	/**
	 * Sends a GET and reports the HTTP status. On 200 the result carries the open response stream
	 * and ok is true. On any other status only the code is stored. On an exception only the
	 * exception message is stored.
	 */
	private ServiceResult GetData(String urlStr)
	{
		ServiceResult r = new ServiceResult();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        // The connect and read limits are 30 seconds each, so a silent server blocks the
	        // calling thread for at most about that long per phase.
	        conn.setConnectTimeout(30*1000);
	        conn.setReadTimeout(30*1000);
	        conn.setRequestMethod("GET");
	        // getResponseCode is what actually sends the request and waits for the status line;
	        // network failures surface here as IOException and are caught below.
	        r.setCode(conn.getResponseCode());
			if(r.getCode() == 200){		
				// The stream is left open and the connection is not disconnected, so the caller
				// owns reading and closing it.
				r.setStream(conn.getInputStream());
				r.setOk(true);
			}else{
				Log.i("conn", String.valueOf(r.getCode()));
			}
		} catch (Exception e) {
			// On this path ok is never set true, and the message is the exception's text, which
			// can be null for some exceptions.
			e.printStackTrace();
			r.setMessage(e.getMessage());
		}	
		
		return r;
	}
	
	/**
	 * POSTs an already encoded form string. Like the GET variant, the result holds the response
	 * stream on 200 and only the status code otherwise.
	 */
	private ServiceResult GetData(String urlStr,String params)
	{
		ServiceResult r = new ServiceResult();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	        conn.setConnectTimeout(30*1000);
	        conn.setReadTimeout(30*1000);
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Length", new StringBuilder(String.valueOf(params.length())).toString());
	        // The form content type tells the server to parse the body as key=value pairs joined
	        // by "&".
	        conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	        // setDoOutput must be true before getOutputStream, or HttpURLConnection throws
	        // ProtocolException.
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        OutputStream os = conn.getOutputStream();
	        // getBytes uses the platform default charset, and any non-ASCII characters must
	        // already be percent-encoded in params.
	        os.write(params.getBytes());
	        
	        // Reading the status code finishes sending the body and waits for the reply.
	        r.setCode(conn.getResponseCode());
			if(r.getCode() == 200){		
				r.setStream(conn.getInputStream());
				r.setOk(true);
			}else{
				Log.i("conn", String.valueOf(r.getCode()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			r.setMessage(e.getMessage());
		}				
		return r;
	}
	
	/**
	 * POSTs name/value pairs as a UTF-8 form. Unlike the other overloads, the whole reply is read
	 * into the message, and no stream is kept.
	 */
	private ServiceResult GetData(String urlStr,List<NameValuePair> params)
	{
		// Each field is logged with its own name as the log tag, so token values appear in the
		// log.
		for(NameValuePair nv : params)
			Log.i(nv.getName(),nv.getValue());
		ServiceResult r = new ServiceResult();
		HttpPost hp = new HttpPost(urlStr);
		try {
			// UrlEncodedFormEntity percent-encodes every name and value, which is why callers of
			// this overload pass fields unencoded.
			hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			// CONNECTION_TIMEOUT limits connecting and SO_TIMEOUT limits each wait for data, both
			// set to 30 seconds.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30*1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30*1000);
			HttpResponse httpResponse = client.execute(hp);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				r.setOk(true);
				// The entire body is read into a String in memory; a large reply is held whole
				// before the result returns.
				r.setMessage(EntityUtils.toString(httpResponse.getEntity()));
				// The helpers are chained on the result and run only after the message is set, so
				// they operate on the full body text.
				r.trim("string").trim("Msg").cut(165);
			}else{
				// A fixed failure text is followed by the status code, so a 500 reply gives a
				// message ending in "500" while ok stays unset.
				r.setMessage("连接服务器失败！"+httpResponse.getStatusLine().getStatusCode());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}				
		// Callers tell success from failure by ok, since a failure may leave the message empty.
		return r;
	}
}
