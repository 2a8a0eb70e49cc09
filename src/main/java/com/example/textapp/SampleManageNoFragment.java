/*
 * Shows a horizontal strip of dates and, for the date tapped in it, a list of samples fetched from
 * the server. Date pages and sample lists are each requested on a background thread that replies
 * to the one handler. The handler closes the shared progress dialog, then fills or extends the
 * strip (what 1), replaces the list adapter (what 2) or shows a toast (what 0 and 3). The arrow
 * buttons and the date picker request strip pages starting from the strip's edge dates or from the
 * chosen date, and tapping a strip date loads that day's samples. Each list row can hand its
 * sample code to the hosting tab activity or open the detail screen.
 */
package com.example.textapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ProjectSample;
import com.example.classes.ProjectSampleList;
import com.example.customControls.HorizontalScrollViewAdapter;
import com.example.customControls.MyHorizontalScrollView;
import com.example.entitybase.DateItem;
import com.example.entitybase.DateItemList;
import com.example.myThread.GetWaitProjectSampleThread;
import com.example.myThread.GetWaitSampleInfoThread;

import java.util.Calendar;

public class SampleManageNoFragment extends ListFragment {
	/**
	 * Passed to getmCountOneScreen in every strip request, so it sets how many dates one page
	 * request asks for.
	 */
	public static int MWITH = 40;
	/**ymd日历结构体对象**/
	private DateItem selectYMD = new DateItem();
	private View rootView;
	private FragmentManager fragmentManager;
	/**水平日历控件**/
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mHorizontalScrollView;

	/**列表控件**/
	private ListView lv_sample;
	
	/**年月选择**/
	private TextView tv_ym;
	private Button bt_selectym;
	private Button bt_left;
	private Button bt_right;

	/**提示对话框**/
	private ProgressDialog mDialog;

	
	/**
	 * These three are read once in onCreateView and handed to every request thread.
	 */
	private AppData ad;
	private String token;
	private String address;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_no_sample_manage, container,
				false);
		fragmentManager = getChildFragmentManager();
		// Calendar.MONTH is zero-based, so one is added to store months 1 to 12; the date picker
		// subtracts it again.
		Calendar ca=Calendar.getInstance();
		this.selectYMD.setYear(ca.get(Calendar.YEAR));
		this.selectYMD.setMonth(ca.get(Calendar.MONTH)+1);
		this.selectYMD.setDay(ca.get(Calendar.DAY_OF_MONTH));
		
		lv_sample=(ListView) rootView.findViewById(android.R.id.list);
		tv_ym=(TextView) rootView.findViewById(R.id.tv_ym);
		bt_selectym=(Button) rootView.findViewById(R.id.bt_selectym);
		bt_selectym.setOnClickListener(new MyListener());
		
		bt_left=(Button) rootView.findViewById(R.id.bt_left);
		bt_left.setOnClickListener(new MyListener());
		bt_right=(Button) rootView.findViewById(R.id.bt_right);
		bt_right.setOnClickListener(new MyListener());
		
		// The empty view shows its text whenever the list adapter has no rows, including before
		// any samples are loaded.
		TextView tv=(TextView) rootView.findViewById(R.id.w_empty);
		tv.setText("没有数据");
		lv_sample.setEmptyView(tv);
		
		
		
		this.tv_ym.setText(selectYMD.getYM());
		mHorizontalScrollView = (MyHorizontalScrollView) rootView.findViewById((R.id.id_horizontalScrollView));
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, DateItem data) {
				tv_ym.setText(data.getYM());
				// A fresh copy is kept because the date picker later writes into selectYMD in
				// place and would otherwise change the strip's own item.
				selectYMD = new DateItem(data.getYear(), data.getMonth(), data.getDay());
				// A strip tap only loads that day's samples; it does not request more dates.
				getDataEx(selectYMD.getYMD());
			}
		});

		// Token and address are set before the view is returned, and every request starts from a
		// click, so no request runs without them.
		ad = ((AppData)getActivity().getApplication());
		token=ad.getLoginUser().getCode();
		address=ad.getAddress();
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}	
	/**
	 * Reloads strip dates from selectYMD with a negative count, the same direction as the left
	 * arrow and the date picker.
	 */
	public void Refresh(){
		getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
	}
	
	/**
	 * Created when the fragment object is built on the main thread, so replies from the worker
	 * threads are handled on the UI thread; every case cancels mDialog, which getData or getDataEx
	 * created before starting the thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enabled on every reply, because the arrow handlers disable both buttons until a
			// reply arrives.
			bt_left.setEnabled(true);
			bt_right.setEnabled(true);
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				// A reply can arrive after the fragment has left its activity, so no toast or
				// finish is attempted then.
				if(getActivity()==null){
					break;
				}
				Bundle bundle=msg.getData();
				Toast.makeText(getActivity(),
						bundle.getString("result"),
						Toast.LENGTH_SHORT).show();
				
				if(bundle.getBoolean("goBack", false)){
					getActivity().finish();
				}
				break;
			case 1: //获取日期列表数据
				mDialog.cancel();
				if(getActivity()==null){
					break;
				}
				DateItemList datlist=(DateItemList)msg.getData().getSerializable("result");
				// The first date reply builds the strip adapter; later replies are appended to it
				// and the strip reloads its items.
				if (mAdapter == null) {
					mAdapter = new HorizontalScrollViewAdapter(getActivity(), datlist.GetDats());
					mHorizontalScrollView.initDatas(mAdapter);
				}else{
					mAdapter.addDateItems(datlist);
					mHorizontalScrollView.loadItem();
				}
				break;
			case 2: //获取列表数据
				mDialog.cancel();
				ProjectSampleList datalist=(ProjectSampleList)msg.getData().getSerializable("result");
				// Each sample reply replaces the whole list with a new adapter rather than merging
				// rows.
				setListAdapter(new ListViewAdapter(datalist));
				break;
			case 3: //获取样品数据失败
				mDialog.cancel();
				if(getActivity()==null){
					break;
				}
				Bundle bundle3=msg.getData();
				Toast.makeText(getActivity(),
						bundle3.getString("result"),
						Toast.LENGTH_SHORT).show();
				
				if(bundle3.getBoolean("goBack", false)){
					getActivity().finish();
				}
				break;
			default:
				break;
			}
		}
	};
	class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.bt_left){
            	// Both arrows stay disabled until the handler answers with a reply, so only
            	// one page request is in flight at a time.
            	bt_left.setEnabled(false);
            	bt_right.setEnabled(false);
            	// Before an earlier date-strip reply has built mAdapter, there is no date to page from.
            	DateItem data=mAdapter==null?null:mAdapter.getItem(0);
            	if(data!=null){
            		// Pages back from the day before the first date shown; with a screen count of
            		// 7 the request carries -7.
            		data=data.datePlus(-1);
            		tv_ym.setText(data.getYM());
            		getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
            	}else{
            		bt_left.setEnabled(true);
            		bt_right.setEnabled(true);
            	}
            }else if(v.getId()==R.id.bt_right){
            	bt_left.setEnabled(false);
            	bt_right.setEnabled(false);
            	// Pages forward from the day after the last date shown, with a positive count; an
            	// empty strip re-enables the arrows at once.
            	DateItem data=mAdapter==null?null:mAdapter.getItem(mAdapter.getCount()-1);
            	if(data!=null){
            		data=data.datePlus(1);
            		tv_ym.setText(data.getYM());
            		getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH));
            	}else{
            		bt_left.setEnabled(true);
            		bt_right.setEnabled(true);
            	}
            }else if(v.getId()==R.id.bt_selectym){
            	// The picker opens on selectYMD, with the month turned back to zero-based; its own
            	// date-set callback does nothing, so all work happens in the buttons below.
            	DatePickerDialog dpd=new DatePickerDialog(getActivity(),  
            			new DatePickerDialog.OnDateSetListener() {  
            			@Override  
            			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {   
            			}}, selectYMD.getYear(), selectYMD.getMonth()-1 , selectYMD.getDay());
            	
            	dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "取消", 
            			new DialogInterface.OnClickListener() {  
            			@Override  
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.dismiss();
            			}
            			});
            	
            	// This button copies the picker's date into selectYMD, restoring the one-based
            	// month, and then requests strip dates back from it.
            	dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "确定", 
            			new DialogInterface.OnClickListener() {  
            			@Override  
            			public void onClick(DialogInterface dialog, int which) {
            				selectYMD.setYear(dpd.getDatePicker().getYear());
            				selectYMD.setMonth(dpd.getDatePicker().getMonth() + 1);
            				selectYMD.setDay(dpd.getDatePicker().getDayOfMonth());
            				dialog.dismiss();
            				tv_ym.setText(selectYMD.getYM());
            				getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
            			}
            			});
            	
            	dpd.setOnDismissListener(new DialogInterface.OnDismissListener(){
            		@Override
            		public void onDismiss(DialogInterface dialog) { 
            			dialog.dismiss();	
            		}
            	});

            	dpd.setCanceledOnTouchOutside(true); //点击外部关闭
            	dpd.show();
            }
        }
	} 


	/**
	 * One ProgressDialog is reused and shown only if it is not already visible, so overlapping
	 * requests do not stack dialogs; the second argument's sign follows the paging direction.
	 */
	private void getData(String ymd,int month){
		if(mDialog==null){
			mDialog=new ProgressDialog(getActivity());
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		
		if(!mDialog.isShowing()){
			mDialog.show();
		}
		new Thread(new GetWaitSampleInfoThread(address,
				token,ymd,month,handler)).start();
	}
	/**
	 * Uses the same dialog as getData but starts the sample-list thread for one day; its reply is
	 * handled by what 2 or what 3.
	 */
	private void getDataEx(String ymd){
		if(mDialog==null){
			mDialog=new ProgressDialog(getActivity());
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求样品数据，请稍候...");
		
		if(!mDialog.isShowing()){
			mDialog.show();
		}
		new Thread(new GetWaitProjectSampleThread(address,
				token,ymd,handler)).start();
	}


	
	/**
	 * Rows come straight from the ProjectSampleList passed in; each row has two buttons that act
	 * on that row's sample.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private ProjectSampleList Datas;

		public ListViewAdapter(ProjectSampleList datas) {
			Datas=datas;
		}
		
		/**
		 * Replaces the contents of the held list with the given items instead of appending them.
		 */
		public void AddItems(ProjectSampleList dataList) {
			Datas.GetDats().clear();
			for(ProjectSample item: dataList.GetDats()){
				Datas.GetDats().add(item);
			}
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
			ViewHolder view = null;
			// A row layout is inflated only when no recycled view is offered; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView=getActivity().getLayoutInflater().inflate(R.layout.listview_item_waitsample, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.tv_jcfl=(TextView) convertView.findViewById(R.id.tv_jcfl);
				view.tv_gcmc=(TextView) convertView.findViewById(R.id.tv_gcmc);
				view.tv_wtdw=(TextView) convertView.findViewById(R.id.tv_wtdw);
				view.tv_ypmc=(TextView) convertView.findViewById(R.id.tv_ypmc);
				view.tv_gcbw=(TextView) convertView.findViewById(R.id.tv_gcbw);
				view.bt_jxsy=(Button) convertView.findViewById(R.id.bt_jxsy);
				view.bt_ckxx=(Button) convertView.findViewById(R.id.bt_ckxx);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			ProjectSample data=Datas.get(position);
			view.tv_jcfl.setText(data.getMatCate());
			view.tv_gcmc.setText(data.getProjectName());
			view.tv_wtdw.setText(data.getReportUnit());
			view.tv_ypmc.setText(data.getSampleName());
			view.tv_gcbw.setText(data.getProjectPart());
			// The sample is stored on the button so the listener reads the row's current sample
			// even after the view has been recycled for another position.
			view.bt_jxsy.setTag(data);
			view.bt_jxsy.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					ProjectSample data=(ProjectSample)v.getTag();
					// The host activity must be a DetectUnitSampleMgeTabActivity; the sample code
					// is handed to it as compareCode through Selected(0, bundle).
					DetectUnitSampleMgeTabActivity activity = (DetectUnitSampleMgeTabActivity)getActivity();
					Bundle bundle = new Bundle();
					bundle.putString("compareCode", data.getCode());
					activity.Selected(0, bundle);
				}
			});
			
			view.bt_ckxx.setTag(data);
			view.bt_ckxx.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					ProjectSample data=(ProjectSample)v.getTag();
					Bundle bundle = new Bundle();
					bundle.putString(SampleManageSuccessActivity.SUPERVISECODE,data.getCode());
					// SOURCE 1 makes the detail screen close on its continue button and label it
					// continueSample.
					bundle.putInt(SampleManageSuccessActivity.SOURCE,1);
					DetectUnitSampleMgeTabActivity activity = (DetectUnitSampleMgeTabActivity)getActivity();
					activity.setCompareCode(data.getCode());
					// The shared tab index is set to 1 before the detail screen opens; that screen
					// sets it back to 0 from its continue button.
					AppData.TabIndex=1;
					//设置跳转的activity相关属性
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(getActivity(), SampleManageSuccessActivity.class);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}		
	class ViewHolder {
		TextView tv_jcfl;
		TextView tv_gcmc;
		TextView tv_wtdw;
		TextView tv_ypmc;
		TextView tv_gcbw;
		Button bt_jxsy;
		Button bt_ckxx;
	}
}
