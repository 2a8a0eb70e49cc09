/*
 * Shows a list of samples for a chosen day, with a horizontal date strip above it. On resume,
 * after a date is picked in the dialog, or when the left or right button steps past the strip's
 * first or last date, getData starts a GetWaitSampleInfo2Thread that fetches date items. Tapping a
 * date in the strip calls getDataEx, which starts a GetWaitProjectSample2Thread for that day's
 * samples. Both threads answer through the shared handler, which closes the shared progress dialog
 * and then, by message code, shows a toast, feeds the date strip, or installs a new list adapter.
 */
package com.example.textapp;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.myThread.GetWaitProjectSample2Thread;
import com.example.myThread.GetWaitSampleInfo2Thread;

import java.util.Calendar;

public class SampleRegisteFragment extends ListFragment {
	private AppData ad;
	private String token;
	private String address;
	private HorizontalScrollViewAdapter mAdapter;
	private TextView tv_ym;
	private Button bt_selectym;
	private Button bt_left;
	private Button bt_right;
	private ProgressDialog mDialog;
	private View rootView;
	private MyHorizontalScrollView mHorizontalScrollView;
	private ListView lv_sample;
	/**
	 * The current date; onResume and the date picker fetch around it, and a tap on the strip
	 * replaces it.
	 */
	private DateItem selectYMD = new DateItem();
	/**
	 * Passed to getmCountOneScreen in every fetch here; its result sets how many date items are
	 * requested.
	 */
	public static int MWITH=40 ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.activity_no_sample_manage, container, false);
		// Calendar months start at zero, so one is added: in March ca.get(Calendar.MONTH) is 2 and
		// selectYMD stores 3.
		Calendar ca = Calendar.getInstance();
		selectYMD.setYear(ca.get(Calendar.YEAR));
		selectYMD.setMonth(ca.get(Calendar.MONTH) + 1);
		selectYMD.setDay(ca.get(Calendar.DAY_OF_MONTH));
		lv_sample=(ListView) rootView.findViewById(android.R.id.list);
		tv_ym = (TextView) rootView.findViewById(R.id.tv_ym);
		bt_selectym = (Button) rootView.findViewById(R.id.bt_selectym);
		bt_selectym.setOnClickListener(new MyListener());
		bt_left = (Button) rootView.findViewById(R.id.bt_left);
		bt_left.setOnClickListener(new MyListener());
		bt_right = (Button) rootView.findViewById(R.id.bt_right);
		bt_right.setOnClickListener(new MyListener());
		TextView tv = (TextView) rootView.findViewById(R.id.w_empty);
		tv.setText("没有数据");
		// The text view stands in for the list whenever the adapter has no rows, including before
		// the first sample fetch returns.
		lv_sample.setEmptyView(tv);
		tv_ym.setText(selectYMD.getYM());
		mHorizontalScrollView = (MyHorizontalScrollView) rootView
				.findViewById(R.id.id_horizontalScrollView);
		mHorizontalScrollView
				.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
					@Override
					public void onClick(View view, DateItem data) {
						tv_ym.setText(data.getYM());
						// A fresh copy is stored so that the picker's later setYear, setMonth and
						// setDay calls on selectYMD do not change the strip's own item.
						selectYMD = new DateItem(data.getYear(), data.getMonth(), data.getDay());
						getDataEx(selectYMD.getYMD());
					}
				});
		// The login user's code is used as the token; it and the address are read once per view
		// creation and handed to every fetch thread.
		ad = (AppData) this.getActivity().getApplication();
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		return rootView;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// Each resume fetches the strip around selectYMD with a negative count, the same sign used
		// by the left button and the picker.
		getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*(-1));
	}

	/**
	 * One ProgressDialog is reused and shown only if it is not already visible, so overlapping
	 * requests do not stack dialogs; the handler cancels it when a reply arrives.
	 */
	private void getData(String ymd,int num){
		if (mDialog == null) {
			mDialog = new ProgressDialog(this.getActivity());
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		new Thread(new GetWaitSampleInfo2Thread(address, token, ymd,num, handler))
				.start();
		
	}
	/**
	 * Works like getData, but requests the samples of one day, with no count.
	 */
	private void getDataEx(String ymd){
		if (mDialog == null) {
			mDialog = new ProgressDialog(this.getActivity());
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求样品数据，请稍候...");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		new Thread(new GetWaitProjectSample2Thread(address, token, ymd,handler))
				.start();
		
	}
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
	 * replies from the worker threads are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 从 Message 中获取传过来的消息
			switch (msg.what) {
			// Code 0 carries a message under "result" and an optional goBack flag; when the flag
			// is set, the host activity is closed.
			case 0:
				mDialog.cancel();
				// The fragment may be detached by the time a reply arrives, and getActivity() then
				// returns null, so the UI work is skipped once the dialog is closed.
				if (getActivity() == null) {
					break;
				}
				Bundle d = msg.getData();
				Toast.makeText(getActivity(), d.getString("result"),
						Toast.LENGTH_SHORT).show();
				if (d.getBoolean("goBack", false)) {
					getActivity().finish();
				}
				break;
			case 1:
				mDialog.cancel();
				if (getActivity() == null) {
					break;
				}
				DateItemList dl=(DateItemList)msg.getData().getSerializable("result");
				// The first date list builds the adapter and initializes the strip. Later lists
				// are appended with addDateItems and loadItem, so the strip grows rather than
				// being replaced.
				if(mAdapter==null){
					mAdapter = new HorizontalScrollViewAdapter(getActivity(),
							dl.GetDats());
					mHorizontalScrollView.initDatas(mAdapter);
				}else{
					mAdapter.addDateItems(dl);
					mHorizontalScrollView.loadItem();
				}
				break;
			// Code 2 swaps in a new list adapter built from the returned sample list.
			case 2:
				mDialog.cancel();
				ProjectSampleList datalist=(ProjectSampleList)msg.getData().getSerializable("result");
				setListAdapter(new ListViewAdapter(datalist));
				break;
			}
		}
	};
	
	class MyListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			// Takes the strip's first date, moves it by -1 through datePlus, and fetches with a
			// negative count. Nothing happens until the first date list has created mAdapter.
			if (v.getId() == R.id.bt_left) {
				DateItem data=mAdapter==null?null:mAdapter.getItem(0);
				if(data!=null){
					data=data.datePlus(-1);
					tv_ym.setText(data.getYM());
					getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*(-1));
				}
			} else if (v.getId() == R.id.bt_right) {
				// Mirrors the left button: the strip's last date is moved by +1 and fetched with a
				// positive count.
				DateItem data =mAdapter==null?null:mAdapter.getItem(mAdapter.getCount()-1);
				if(data!=null){
					data=data.datePlus(1);
					tv_ym.setText(data.getYM());
				
					getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH));
				}
	
			} else if (v.getId() == R.id.bt_selectym) {
				// The set listener does nothing. The picker starts at selectYMD, with one
				// subtracted from the month because DatePicker months start at zero.
				final DatePickerDialog dpd = new DatePickerDialog(getActivity(), new OnDateSetListener() {
					
					// The chosen date is read from the picker in the confirm button handler
					@Override
					public void onDateSet(DatePicker view, int year, int month,
							int day) {
						
					}
				}, selectYMD.getYear(), selectYMD.getMonth() - 1,
						selectYMD.getDay());
				dpd.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// This button copies the picker's date into selectYMD (adding one to the month),
				// updates the label and refetches the strip around the new date.
				dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectYMD.setYear(dpd.getDatePicker().getYear());
								selectYMD.setMonth(dpd.getDatePicker()
										.getMonth() + 1);
								selectYMD
										.setDay(dpd.getDatePicker().getDayOfMonth());
								dialog.dismiss();
								tv_ym.setText(selectYMD.getYM());
								getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*(-1));
							}
						});
				dpd.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				// Touching outside closes the dialog without changing selectYMD.
				dpd.setCanceledOnTouchOutside(true);
				dpd.show();
			}
		}
	}
	/**
	 * Row i shows element i of the ProjectSampleList, and each row's id is simply its position.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private ProjectSampleList Datas;
      public  ListViewAdapter(ProjectSampleList datas){
    	  Datas=datas;
      }
      /**
       * Clears the held list and then copies every item of dataList into it, so the contents are
       * replaced in place rather than added to.
       */
      public void AddItems(ProjectSampleList dataList){
      	Datas.GetDats().clear();
      	for(ProjectSample item :dataList.GetDats()){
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// Rows are inflated once and then recycled; the ViewHolder kept in the row's tag holds
			// the child views, so later binds skip findViewById.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.listview_item_regsample, null);
				convertView.setBackground(SampleRegisteFragment.this.getResources()
						.getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.tv_jcfl= (TextView) convertView.findViewById(R.id.tv_jcfl);
				view.tv_gcmc= (TextView) convertView.findViewById(R.id.tv_gcmc);
				view.tv_wtdw= (TextView) convertView.findViewById(R.id.tv_wtdw);
				view.tv_ypmc= (TextView) convertView.findViewById(R.id.tv_ypmc);
				view.tv_gcbw= (TextView) convertView.findViewById(R.id.tv_gcbw);
				view.bt_ckxx= (Button) convertView.findViewById(R.id.bt_ckxx);
				convertView.setTag(view);
			}else{
				view = (ViewHolder) convertView.getTag();
			}
			ProjectSample data = Datas.get(position);
			view.tv_jcfl.setText(data.getMatCate());
			view.tv_gcmc.setText(data.getProjectName());
			view.tv_wtdw.setText(data.getReportUnit());
			view.tv_ypmc.setText(data.getSampleName());
			view.tv_gcbw.setText(data.getProjectPart());
			// The button's tag and listener are reset on every bind, and the listener reads the
			// sample from the tag. A recycled row therefore opens the sample it currently shows.
			view.bt_ckxx.setTag(data);
			view.bt_ckxx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProjectSample data = (ProjectSample)v.getTag();
					Bundle bundle = new Bundle();
					// The sample goes to SampleInfoShowActivity as a Parcelable under its
					// SUPERVISECODE key.
					bundle.putParcelable(SampleInfoShowActivity.SUPERVISECODE, data);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(getActivity(), SampleInfoShowActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds one row's child views; getView creates it and stores it as the row's tag.
	 */
	class ViewHolder {
	        
	        TextView tv_jcfl;
			TextView tv_gcmc;
			TextView tv_wtdw;
			TextView tv_ypmc;
			TextView tv_gcbw;
			Button bt_ckxx;
	    }

}
