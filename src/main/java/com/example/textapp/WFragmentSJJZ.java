/*
 * Lists a project's samples that are waiting for submission witness and opens a sample's screen
 * for a result when a row is tapped. A plain Runnable calls the server's GetSampleInfoList over
 * HTTP GET, parses the reply with MyFunction.getSampleList, and stores the list in smList before
 * posting what 1; every failure posts what 0 with an error text. On the main thread, the handler
 * keeps only samples in state "0", turns them into maps and binds a new SimpleAdapter. The fields
 * smList, datalist and havedata are shared between the worker thread, the handler and the click
 * handler.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.MyFunction;
import com.example.classes.Sample;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *送检待见证列表Fragment
 */
public class WFragmentSJJZ extends ListFragment {
	private Bundle bd;
	private String projectId=""; 
	private String projectName="";
	private String token;
	private List<Sample> smList;
    private SimpleAdapter adap;
    private ProgressDialog mDialog;
    private AppData ad;
	private String address="";
	/**
	 * These hold the last tapped row's id, name and work; if the tapped position is out of range,
	 * the previous values are sent again.
	 */
	private String click_item_id = "";
	private String click_item_name = "";
	private String click_item_work = "";
	private TextView tv_empty;
	/**
	 * Becomes true once the handler adds at least one row in state "0"; getData resets it.
	 */
	private boolean havedata=false;
	List<Map<String, Object>> datalist =new ArrayList<Map<String, Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.wfragmentsjjz, container,false);
		bd=getArguments();
		projectId=bd.getString("projectId", "");
		projectName=bd.getString("projectName", "");
		ad=(AppData)this.getActivity().getApplication();
		token=ad.getLoginUser().getCode();
		address=ad.getAddress();
		tv_empty=(TextView)v.findViewById(R.id.w_emptysjjz);
		mDialog=new ProgressDialog(this.getActivity());
		// The fetch starts when the view is created, so each recreation of the view loads the list
		// again.
		getData();
		return inflateAndSetupView(inflater,container,savedInstanceState,R.layout.wfragment);
	}
	//刷新
	public void getData()
	{
		havedata=false;
		mDialog.setTitle("获取数据");   
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		mDialog.show();
		Thread getwSampleList=new Thread(new getwSamplelistThread());
		getwSampleList.start();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void onListItemClick(ListView l,View v,int position,long id) {
        super.onListItemClick(l, v, position, id);
        //获取点击的试样信息
        if(position<datalist.size()){
        	click_item_id= (String)datalist.get(position).get("SampleId");
        	click_item_name= (String)datalist.get(position).get("SampleName");
        	click_item_work= (String)datalist.get(position).get("Work");
        }
        // bd is the fragment's own arguments Bundle, so these keys are written into it and stay
        // there for later clicks.
        bd.putString("projectId", projectId);
        bd.putString("projectName", projectName);
        // Both type and fromId carry the sample name.
        bd.putString("type", click_item_name);
        bd.putString("fromId", click_item_name);
        bd.putString("workName", click_item_work);
        bd.putString("MaterialID", click_item_id);        
        bd.putBoolean("witnessuser", true);
        bd.putBoolean("isfinalwitness", true);
        Intent intent=new Intent();
	    intent.putExtras(bd);
	    intent.setClass(this.getActivity(), ShowSample.class);
	    // The request is started on the host activity with code 100, so its result goes to the
	    // activity, not to this fragment.
	    this.getActivity().startActivityForResult(intent, 100);
    }
	private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {  
	        return inflater.inflate(layoutResourceId, container, false);  
	    }  
	 
	    public void onActivityCreated(Bundle savedInstanceState) {  
	        super.onActivityCreated(savedInstanceState);  
	    }  
		class getwSamplelistThread implements Runnable{
			 
		    public void run() {
		    	// A "+" in the token would be read as a space in the query string, so the token is
		    	// URL-encoded; the field is overwritten, and since the encoded form contains no
		    	// "+", it is not encoded again on later runs.
		    	if(token.indexOf("+")!=-1)
		    		token=URLEncoder.encode(token);
				GetsampleServer(token);
			}
		}
		private void GetsampleServer(String token){
			// One Message is obtained per call, and each path below sends it exactly once.
			Message msg=handler.obtainMessage();
			// The token and project id are put straight into the query string.
			String urlStr=address+"/Service/MobileDeviceWebSvr.assx/GetSampleInfoList?token="+token+"&projectTenderGuid="+projectId;
			try{
				URL url=new URL(urlStr);
				HttpURLConnection conn=(HttpURLConnection) url.openConnection();
				// Only connecting is limited to 5000 ms.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
					//成功读取数据
					InputStream in=conn.getInputStream();
					// rst[0] is a Boolean success flag, and rst[1] is either the error text or the
					// List of Sample.
					Object[] rst=MyFunction.getSampleList(in);
					in.close();
					if(!(Boolean)rst[0]){
						//失败
						Bundle bundle=new Bundle();
						bundle.putString("error", rst[1].toString());
						msg.setData(bundle);
						msg.what=0;
						handler.sendMessage(msg);
					}
					else{
						// The list is handed to the main thread through the smList field, and only
						// what is sent in the message.
						smList =(List<Sample>) rst[1];
						msg.what=1;
						handler.sendMessage(msg);
					}
				}
				else{
					//失败。。。。。
					Bundle bundle=new Bundle();
					// A non-200 status is reported with its code, for example 500 gives the error
					// text ending in 500.
					bundle.putString("error", "连接失败!错误码："+conn.getResponseCode());
					msg.setData(bundle);
					msg.what=0;
					handler.sendMessage(msg);
				}				
			}
			catch(Exception e){
				// Any exception, including a malformed URL or a failed parse, ends up as a what 0
				// message.
				e.printStackTrace();
				Bundle bundle=new Bundle();
				bundle.putString("error", "连接服务器异常！"+e.getMessage());
				msg.setData(bundle);
				msg.what=0;
				handler.sendMessage(msg);
			}
		}
		Handler handler=new Handler(){
	    	@Override
	        public void handleMessage(Message msg) {
	            // If the fragment has lost its activity or view, the dialog is still closed but
	            // nothing else is touched.
	            if (getActivity() == null || getView() == null) {
	            	mDialog.cancel();
	            	return;
	            }
	            switch (msg.what) {
	            case 0:
	            	mDialog.cancel();
	                String error = msg.getData().getString("error");
	                Toast.makeText(WFragmentSJJZ.this.getActivity(), "获取数据失败！"+error, Toast.LENGTH_SHORT).show();
	                break;
	            case 1:
	            	mDialog.cancel();
	            	//返回数据
	            	int count=smList.size();
	            	//填充数据
	            	datalist.clear();
                    // datalist is cleared first, so each successful load replaces the rows instead
                    // of adding to them.
                    for(int i=0;i<count;i++)
                    {                    	
                    	// Only samples in state "0" are listed, and every one of them is shown
                    	// with the fixed label "送检见证".
                    	if("0".equals(smList.get(i).getState())){                    		
                    		if(!havedata)
                    			havedata=true;
    	                    Map<String, Object> map=new HashMap<String, Object>();
    	                    String bh = "";
    	                    // The label keeps the last two dash-separated parts of the number:
    	                    // "A-B-C" gives "(B-C)". A number with no dash gets no label.
    	                    if(smList.get(i).getNumber() != null && !"null".equals(smList.get(i).getNumber())) {
    	                    	String[] number = smList.get(i).getNumber().split("-");
    	                    	if(number.length >= 2)
    	                    		bh = "(" + number[number.length-2] + "-" + number[number.length-1] + ")";
    	                    }    	                 
    	                    map.put("SampleId", smList.get(i).getSampleId());
    	                    map.put("SampleName", smList.get(i).getSampleName()+bh);
    	                    map.put("Sampler", smList.get(i).getSampler());
    	                    map.put("Work", smList.get(i).getWork());
    	                    map.put("Time", smList.get(i).getTime());
    	                    map.put("State", "送检见证");
    	                    datalist.add(map);
                    	}               
                    }                    
                    // A new adapter is built on each load; the six keys map in order to the six
                    // view ids.
                    adap=new SimpleAdapter(WFragmentSJJZ.this.getActivity(), 
                    		datalist, R.layout.sample_item, 
                            new String[] { "SampleId", "SampleName", "Sampler", "Work", "Time","State" }, 
                            new int[] { R.id.tv_sampleid, R.id.tv_samplename2, R.id.tv_sampler2, R.id.tv_work2, R.id.tv_time2, R.id.tv_state2 });
                    setListAdapter(adap);
                	getListView().setEmptyView(tv_empty);
                	//初始界面列表为空
                	if(!havedata){
                		// With no matching rows, the empty-list text is made visible directly.
                		tv_empty.clearAnimation();
                		tv_empty.setVisibility(View.VISIBLE);
                	}
	            	break;
	            }
	        }
	    };
	    
	@Override
	public void onDestroy() {
		// Dismissing here stops the progress dialog from outliving the fragment.
		mDialog.dismiss();
		super.onDestroy();		
	}
}
