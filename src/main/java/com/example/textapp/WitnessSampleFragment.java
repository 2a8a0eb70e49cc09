/*
 * Shows the current user's list of witness samples, reloading it each time the fragment resumes. A
 * GetWitnessSampleListThread runs on a worker thread and reports to the handler, which either
 * shows the error or builds a new adapter over the received WitnessSampleInfoList. The adapter
 * uses a ViewHolder to fill each row with material category, sample name, project part and witness
 * date.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.WitnessSampleInfo;
import com.example.classes.WitnessSampleInfoList;
import com.example.myThread.GetWitnessSampleListThread;

public class WitnessSampleFragment extends ListFragment {
	private View rootView;
	private MyListViewAdapter adapter;
	private AppData ad;
	private String address;
	private String token;
	private ListView lv_sample;
	private ProgressDialog mDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_witness_sample, container, false);
		lv_sample = (ListView)rootView.findViewById(android.R.id.list);
		TextView tv=(TextView)rootView.findViewById(R.id.w_empty);
        tv.setText("没有数据");
        lv_sample.setEmptyView(tv);
		ad=(AppData)this.getActivity().getApplication();
		token=ad.getLoginUser().getCode();
		address=ad.getAddress();
		Log.i("WitnessSampleFragment", "WitnessSampleFragment->onCreateView");
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Because the load runs in onResume, returning to this screen always fetches the list
		// again.
		getData();
	}
	private void getData(){
    	// The dialog is created on the first load and reused after that; it is only shown when not
    	// already visible.
    	if(mDialog==null)
    		mDialog=new ProgressDialog(getActivity());
    	mDialog.setTitle("获取数据");   
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if(!mDialog.isShowing())
			mDialog.show();
    	
    	// The thread gets the server address and token and reports back to handler with what 0 for
    	// failure or 1 for success.
    	GetWitnessSampleListThread thread=new GetWitnessSampleListThread(address,token,2,handler);
		new Thread(thread).start();
    }
    Handler handler=new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0://错误
            	mDialog.cancel();
                Bundle data = msg.getData();
                
                String result = data.getString("result");
                // Once detached from its activity, the fragment skips the toast and the goBack
                // check.
                if(getActivity()==null)
                	break;
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                // A failure message can ask for the whole activity to close by setting goBack; if
                // the flag is absent, it defaults to false.
                boolean goBack=data.getBoolean("goBack", false);
                if(goBack)
                	getActivity().finish();
                break;
            case 1://成功获取到数据
            	mDialog.cancel();
            	Bundle bundle=msg.getData();
            	WitnessSampleInfoList dataList = (WitnessSampleInfoList)bundle.getSerializable("result");//数据列表
            	// Each success replaces the adapter with a new one wrapping the received list.
            	adapter = new MyListViewAdapter(dataList);
            	WitnessSampleFragment.this.setListAdapter(adapter);
            	break;
            }
        }
    };
    /**
     * Reads rows straight from the WitnessSampleInfoList it wraps, using the list position as the
     * row id.
     */
    public class MyListViewAdapter extends BaseAdapter{
		public WitnessSampleInfoList Datas;
		public MyListViewAdapter(WitnessSampleInfoList Datas){
			this.Datas = Datas;
		}		
		@Override
		public int getCount() {
			return Datas.size();
		}
		@Override
		public Object getItem(int position) {
			return Datas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			if(convertView==null){
				// Row views are inflated only when there is no recycled view to reuse.
				convertView=WitnessSampleFragment.this.getActivity().getLayoutInflater().inflate(R.layout.listview_item_witnesssample, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view=new ViewHolder();
				view.tv_jcfl = (TextView)convertView.findViewById(R.id.tv_jcfl);
				view.tv_ypmc = (TextView)convertView.findViewById(R.id.tv_ypmc);
				view.tv_gcbw = (TextView)convertView.findViewById(R.id.tv_gcbw);
				view.tv_jzrq = (TextView)convertView.findViewById(R.id.tv_jzrq);
				convertView.setTag(view);
			}else{
				view=(ViewHolder)convertView.getTag();
			}
			WitnessSampleInfo data = Datas.get(position);
			
			view.tv_jcfl.setText(data.getMatCate());
			view.tv_ypmc.setText(data.getSampleName());
			view.tv_gcbw.setText(data.getProjectPart());
			view.tv_jzrq.setText(data.getWitnessDate());
			
			return convertView;
		}		 
    }
    class ViewHolder{
    	TextView tv_jcfl;
		TextView tv_ypmc;
		TextView tv_gcbw;
		TextView tv_jzrq;
	}
}
