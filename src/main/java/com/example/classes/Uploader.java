/*
 * Uploads one attachment file to a remote endpoint as a single multipart/form-data POST and
 * returns a ResponseCode describing the outcome. upload writes the file part first, then the form
 * fields built by bulidFormText, then the closing boundary, reporting percent progress to the
 * listener between chunks when enabled. Caught exceptions become a ResponseCode with success false
 * instead of being thrown.
 */
package com.example.classes;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Uploader {

	// 设置边界标识
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String PREFIX = "--";

	private static final String LINEEND = "\r\n";

	private static final String MUTIPART_FORMDATA = "multipart/form-data";

	private static final String CHARSET = "utf-8";

	private static final String CONTENTTYPE = "application/octet-stream";

	private Context MyContext;
	private String token;
	private UserInfo userInfo;
	private String picAddress;
	
	private boolean isReportProgress;

	/**
	 * Single listener slot set by AddProgressListener; a later call replaces the earlier listener,
	 * and with none set no progress is reported.
	 */
	private ProgressListener Listener;

	public interface ProgressListener {
		void progressEvent(int percent);
	}

	public Uploader(String akey, Context context, UserInfo auserInfo,
			boolean aisReportProgress, String apicAddress) {
		this.MyContext = context;
		this.token = akey;
		this.userInfo = auserInfo;
		this.isReportProgress = aisReportProgress;
		this.picAddress = apicAddress;
	}

	public ResponseCode upload(AttachmentInfo attInfo) {
		ResponseCode rst = new ResponseCode();
		try {
			// Parameters and the file-derived key are gathered before the address check, so their
			// failures surface through the catch blocks even when no address is configured.
			Map<String, Object> spt_params = attInfo.GetParams(token,userInfo.getUserName(),userInfo.getPersonGuid());
			File filePath = new File(attInfo.getFileName());
			String key = MyFunction.getBytesFromFile(filePath);
			
			//判断是否有接收图片的地址
			if(picAddress == null || "".equals(picAddress)){
				rst.setSuccess(false);
				rst.setCode("照片接收地址为空");
				return rst;
			}
			
			// 首先组拼http请求
			URL url = new URL(picAddress + "/RemoteSvrWebsite/Service/RemoteUpload.Remote");
			// 打开连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setChunkedStreamingMode(1 * 1024 * 1024);// 设置块大小
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 设置以POST方式
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("accept-language", "zh-cn,zh;q=5");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", MUTIPART_FORMDATA + ";boundary=" + BOUNDARY);
			// 设置DataOutputStream
			DataOutputStream ds;

			ds = new DataOutputStream(conn.getOutputStream());

			ds.writeBytes(PREFIX + BOUNDARY + LINEEND);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + key + "\";filename=\"" + filePath + "\""
					+ LINEEND);
			ds.writeBytes("Content-Type:" + CONTENTTYPE + ";charset=" + CHARSET + LINEEND);
			ds.writeBytes(LINEEND);

			// 写文件内容
			int maxBufferSize = 1 * 1024 * 1024; // 大于1MB分批上报
			FileInputStream fis = new FileInputStream(filePath);
			// Chunk size follows available(): for a 2.5 MB file the chunks are 1 MB, 1 MB and 0.5
			// MB, giving progress events of 40, 80 and 100 when available() reports the remaining
			// bytes.
			int available = fis.available();
			int total = available;
			int bufferSize = Math.min(available, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int progress = 0;

			// 读取文件
			int length = fis.read(buffer, 0, bufferSize);
			// Once available() reaches 0 the next read asks for zero bytes and returns 0, ending
			// the loop; an empty file writes no file bytes and fires no progress event.
			while (length > 0) {
				ds.write(buffer, 0, bufferSize);

				if (isReportProgress) {
					progress += bufferSize;
					float percent = (float) progress / (float) total;
					if (Listener != null) {
						Listener.progressEvent((int) (percent * 100));
					}
				}

				available = fis.available();
				bufferSize = Math.min(available, maxBufferSize);

				length = fis.read(buffer, 0, bufferSize);
			}

			// 写普通参数
			// 对参数进行拼装
			ds.writeBytes(LINEEND);
			// The parameter parts are written as raw UTF-8 bytes.
			ds.write(this.bulidFormText(spt_params).getBytes(CHARSET));

			ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEEND);
			// 刷新并关闭流（读取响应后再关闭会出错：请求流此时已被关闭）
			ds.close();

			// 发送请求，获取服务器返回结果
			int res = conn.getResponseCode();
			// On HTTP 200 the code field holds the response status message, not the response body;
			// any other status stores a message with the numeric code.
			if (res == HttpURLConnection.HTTP_OK) {
				rst.setSuccess(true);
				String line = conn.getResponseMessage();
				rst.setCode(line.toString().trim());
			}
			else{
				rst.setSuccess(false);
				rst.setCode("连接服务器出错！错误码："+res);
			}
			conn.disconnect();
			fis.close();
			ds.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			rst.setSuccess(false);
			rst.setCode("FileNotFoundException:"+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("错误：", String.valueOf(e.getMessage()));
			rst.setSuccess(false);
			rst.setCode("错误：没有网络");
		} catch (Exception e) {
			e.printStackTrace();
			rst.setSuccess(false);
			rst.setCode(e.getMessage());
		}
		return rst;
	}

	/**
	 * Builds the non-file parts: a fixed leading part named NULL, then one part per map entry
	 * holding the value's string form, each opened by a boundary line. A null or empty map yields
	 * an empty string, leaving only the file part and the closing boundary.
	 */
	public static String bulidFormText(Map<String, Object> spt_params) throws Exception {
		if (spt_params != null && !spt_params.isEmpty()) {
			StringBuffer sb = new StringBuffer("");
			sb.append(PREFIX + BOUNDARY + LINEEND);
			sb.append("Content-Disposition:form-data;name=\"" + "NULL" + "\"" + LINEEND);
			sb.append(LINEEND);
			sb.append("空");
			sb.append(LINEEND);
			for (Map.Entry<String, Object> entry : spt_params.entrySet()) {
				sb.append(PREFIX + BOUNDARY + LINEEND);
				sb.append("Content-Disposition:form-data;name=\"" + entry.getKey() + "\"" + LINEEND);
				sb.append(LINEEND);
				sb.append(entry.getValue());
				sb.append(LINEEND);
			}

			return new String(sb.toString().getBytes(), CHARSET);
		} else {
			return "";
		}
	}

	public void AddProgressListener(ProgressListener myListener) {
		this.Listener = myListener;
	}

}
