/*
 * Shows a paged list of one project's samples and opens a sample's detail screen when a row is
 * tapped. Each page is fetched by a GetSamplelistThread on a worker thread, which reports back to
 * the handler on the main thread; a successful page is appended to the adapter. The scroll
 * listener works out the next page index from the row count and asks for it once the last row is
 * visible. The fields pageIndex, totalPages and loadFinished are shared by getData, the handler
 * and onScroll, and they keep at most one page request running at a time.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.Sample;
import com.example.classes.SampleInfoList;
import com.example.classes.TitleText;
import com.example.myThread.GetSamplelistThread;
import com.example.mytools.UtilTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 项目试样列表Fragment
 */
public class WFragment2 extends ListFragment implements AbsListView.OnScrollListener{
	private View v;
	private Bundle bd;
	private String projectId=""; 
	private ListView listView; 
	private String token;
	private String sampleId="",sampleName="";
	private List<Sample> smList;
    private SampleInfoListAdapter adap;
    private ProgressDialog mDialog;
    private AppData ad;
	private String address="";
	private List<Map<String, Object>> datalist=new ArrayList<Map<String, Object>>();
	// default page size
	private Integer pageSize=10;
	// 当前第几页
	private Integer pageIndex;
	// 总共有多少页
	private Integer totalPages;
	//是否加载完成
	private boolean loadFinished=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.fragment2, container,false);
		bd=getArguments();
		projectId=bd.getString("projectId", "");
		ad=(AppData)this.getActivity().getApplication();
		token=ad.getLoginUser().getCode();
		address=ad.getAddress();
		// Starting at page 0 with one known page lets the first getData run, and totalPages is
		// replaced by the server's count once that page arrives.
		pageIndex=0;
		totalPages=1;
		mDialog=new ProgressDialog(this.getActivity());
        listView=(ListView)v.findViewById(android.R.id.list);
        TextView tv=(TextView)v.findViewById(R.id.f2_empty);
        listView.setEmptyView(tv);
        adap=new SampleInfoListAdapter(this.getActivity());
		Log.i("WFragment2", "WFragment2->onCreateView");
		return inflateAndSetupView(inflater,container,savedInstanceState,R.layout.fragment2);
	}
	//刷新
	public void getData()
	{
		// Clearing loadFinished makes onScroll ignore scrolling until the handler sets it again,
		// so no second page request starts while this one is pending.
		loadFinished=false;
		// The dialog is only set up and shown when it is not already visible, so back-to-back
		// calls do not stack dialogs.
		if(!mDialog.isShowing()){
			mDialog.setTitle("获取数据");   
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			mDialog.show();
		}
		// The thread is built with the current pageIndex and pageSize and reports to handler with
		// what 0 for failure or 1 for success.
		GetSamplelistThread thread=new GetSamplelistThread(address,token,projectId,2,pageIndex,pageSize,handler);
		new Thread(thread).start();
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// The adapter and scroll listener are attached before the first fetch, so the first page
		// lands in the adapter that is already on screen.
		setListAdapter(adap);
		getListView().setOnScrollListener(this);
		getData();
	}
	public void onListItemClick(ListView l,View v,int position,long id) {
        super.onListItemClick(l, v, position, id);
        // The row is read back from the adapter by position, and the sample's number, not its
        // name, is passed on as sampleName.
        Sample sample=(Sample)adap.getItem(position);
        Bundle bd=new Bundle();
    	bd.putString("sampleId", sample.getSampleId());
    	bd.putString("sampleName",sample.getNumber());
        Intent intent=new Intent();
	    intent.putExtras(bd);
	    intent.setClass(this.getActivity(), ViewSampleActivity.class);
	    this.getActivity().startActivity(intent);
    }
	private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {  
	        return inflater.inflate(layoutResourceId, container, false);  
	    }  
	@Override
	public void onDestroy() {
		// Dismissing here stops the progress dialog from outliving the fragment.
		mDialog.dismiss();
		super.onDestroy();		
	}
	Handler handler=new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0://错误
            	mDialog.cancel();
            	// After a failure, scroll loading resumes only if some rows are already shown; a
            	// failed first page leaves loadFinished false, so only another getData call can
            	// retry.
            	loadFinished=adap.getCount()>0;
                Bundle data = msg.getData();
                String result = data.getString("result");
                if(WFragment2.this.getActivity()!=null){
                	Toast.makeText(WFragment2.this.getActivity(), "获取数据失败！"+result, Toast.LENGTH_LONG).show();
                }
                break;
            case 1://获取数据成功
            	mDialog.cancel();
            	Bundle bundle=msg.getData();
            	SampleInfoList dataList = (SampleInfoList)bundle.getSerializable("SampleInfoList");//数据列表
            	// totalPages arrives as a string, and a missing or non-numeric value makes
            	// Integer.valueOf throw.
            	totalPages = Integer.valueOf(bundle.getString("totalPages"));//总页数
            	// Rows are appended, not replaced, so the list grows one page at a time.
            	adap.bindData(dataList);
				loadFinished=true;
            	break;
            }
        }
    };
    /**
     * Holds every page received so far in a single SampleInfoList and builds each row from it
     * using a ViewHolder.
     */
    private class SampleInfoListAdapter extends BaseAdapter {
		private SampleInfoList dataList;
		private LayoutInflater mLayoutInflater;
		
		public SampleInfoListAdapter(Context context) {
			mLayoutInflater=LayoutInflater.from(context);
			dataList = new SampleInfoList();
		}
		
		//重置
		public void clear(){
			dataList.GetDats().clear();
		}
		//绑定数据
		public void bindData(SampleInfoList dataList){
			// An empty page changes nothing and skips notifyDataSetChanged.
			if(dataList.GetDats().size()>0){
				for(Sample newdata:dataList.GetDats()){
					this.dataList.GetDats().add(newdata);
				}
				notifyDataSetChanged();
			}	
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// New row views are inflated only when no recycled view is offered; otherwise the
			// cached holder in the tag is reused.
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.sample_item_w, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view=new ViewHolder();
				view.samplename = (TextView)convertView.findViewById(R.id.tv_samplename2_w);
				view.sampler = (TextView)convertView.findViewById(R.id.tv_sampler2_w);
				view.workTitle= (TextView)convertView.findViewById(R.id.tv_work_w);
				view.work = (TextView)convertView.findViewById(R.id.tv_work2_w);
				view.Witnesser = (TextView)convertView.findViewById(R.id.tv_witnesser2_w);
				view.witnessTime = (TextView)convertView.findViewById(R.id.tv_witnestime2_w);
				view.time = (TextView)convertView.findViewById(R.id.tv_time2_w);
				view.state = (TextView)convertView.findViewById(R.id.tv_state2_w);
				convertView.setTag(view);
			}else{
				view=(ViewHolder)convertView.getTag();
			}
			Sample task = dataList.get(position);
			TitleText tt=task.getWorks();
			view.sampleFullName=task.getSampleName();
			// The sample name is passed through UtilTool.getBrief with 8, and the number is
			// appended in parentheses.
			view.samplename.setText(UtilTool.getBrief(task.getSampleName(), 8)+"("+task.getNumber()+")");
			view.sampler.setText(task.getSampler());
			view.workTitle.setText(tt.Title);
			view.work.setText(tt.Text);
			view.Witnesser.setText(task.getWitnesser());
			view.witnessTime.setText(task.getWitnessTime());
			view.time.setText(task.getTime());
			// The raw state code set here is always replaced below by one of three labels; a null
			// state would throw at equals.
			view.state.setText(task.getState());
			/* 状态说明
			 * 4：见证完成
			 * 6：修改审核中
			 * 其他：已生成送检单
			 */
			if(task.getState().equals("4")) {
				view.state .setText("见证完成");
			}
			else {
				if(task.getState().equals("6")) {
					view.state .setText("修改审核中");
				}
				else {
					view.state.setText("已生成送检单");
				}
			}			
			return convertView;	
		}		
	}
    class ViewHolder{
		TextView samplename;
		TextView workTitle;
		TextView time;
		TextView work;
		String sampleFullName;		
		TextView sampler;
		TextView Witnesser;
		TextView witnessTime;
		TextView state;		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
     // Runs only when loadFinished is true, that is, when no request is pending and some data has
     // loaded.
     if(loadFinished){             
    	 //已经显示了所有的行
			if(firstVisibleItem+1+visibleItemCount > totalItemCount)
			{		 
				// The next page index comes from the row count: 20 rows with pageSize 10 gives 2,
				// and 25 rows gives 3, since the last page was short.
				int yu = totalItemCount % pageSize;// 取模，余数不为0则表示最后一页未满，页数+1
				if (yu == 0){
					pageIndex = totalItemCount / pageSize;
				}else{
					pageIndex = (totalItemCount / pageSize) + 1;
				}
				// With totalPages 3 and 20 rows, page 2 is requested; with 30 rows, pageIndex
				// becomes 3 and nothing more is fetched.
				if(pageIndex<totalPages){
					getData();
				}
			}		 		 
         }
	}
}
