/*
 * Shows a list of witness samples fetched from the server and refreshed on every onResume, with a
 * count line, per-row selection and delete, a scan button and a photo button.
 * GetWitnessSampleListThread and DeleteWitnessSampleThread do the network work and both report to
 * the shared handler, which rebuilds or edits the adapter on the UI thread. The adapter preselects
 * rows in the first row's test unit. The photo button collects the selected rows through
 * CheckSameTestUnit and opens WitnessTakePhotoActivity only when they share one test unit. Loading
 * and deleting reuse a single mDialog.
 */
package com.example.textapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.SampleToken;
import com.example.classes.TestUnitSampleCheck;
import com.example.classes.WitnessSampleInfo;
import com.example.classes.WitnessSampleInfoList;
import com.example.myThread.DeleteWitnessSampleThread;
import com.example.myThread.GetWitnessSampleListThread;
import com.example.qr_codescan.WitnessSampleActivityCapture;

public class WitnessSampleNoFragment extends ListFragment {
	private ListView lv_sample;
	private ImageButton bt_scan,bt_photo;
	private MyListViewAdapter adapter;
	private ProgressDialog mDialog;
	private String address;
	private String token;
	private AppData ad;
	private TextView tv_count;
	private View rootView;
	/**
	 * Format for the count line; %d takes the number of rows, which is 0 before the first load.
	 */
	public static String TITLE="当前见证送样共： %d组";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.activity_no_witness_sample,
				container, false);
		lv_sample = (ListView) rootView.findViewById(android.R.id.list);
		tv_count = (TextView) rootView.findViewById(R.id.tv_count);
		bt_scan = (ImageButton) rootView.findViewById(R.id.bt_scan);
		bt_scan.setOnClickListener(new MyListener());
		bt_photo = (ImageButton) rootView.findViewById(R.id.bt_photo);
		bt_photo.setOnClickListener(new MyListener());
		tv_count.setText(String.format(TITLE,0));
		
		// address and token come from the logged-in user in AppData, and every server thread this
		// fragment starts receives them.
		ad = (AppData) this.getActivity().getApplication();
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		Log.i("WitnessSampleNoFragment", "WitnessSampleNoFragment->onCreateView");
		return rootView;
	}

	class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_scan) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), WitnessSampleActivityCapture.class);
				WitnessSampleNoFragment.this.startActivity(intent);
			}else if(v.getId()==R.id.bt_photo){
				//拍照需判断当前列表中是否有样品,且样品都需要是同一个检测单位下的样本
				if (adapter==null || adapter.getCount()==0){
					Toast.makeText(getActivity(), "当前见证送样共0组，无须见证拍照", Toast.LENGTH_LONG).show();
				}else{
					// The photo screen needs at least one selected row, with all selected rows in
					// one test unit. Server config messages "3" and "2" cover the no-selection and
					// mixed-unit cases.
					TestUnitSampleCheck tuc = adapter.CheckSameTestUnit();
					if (tuc.getSamples().size()==0){
						Toast.makeText(getActivity(), ad.getServerConfig(true).getMessage("3"), Toast.LENGTH_LONG).show();
					}else if (tuc.isError()){
						Toast.makeText(getActivity(), ad.getServerConfig(true).getMessage("2"), Toast.LENGTH_LONG).show();
					}else{
						Bundle bundle = new Bundle();
						// The whole check result, holding its test unit guid and sample tokens, is
						// passed as a Parcelable under "SampleGuid".
						bundle.putParcelable("SampleGuid", tuc);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getActivity(), WitnessTakePhotoActivity.class);
						WitnessSampleNoFragment.this.startActivity(intent);
					}
				}
					
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Ignores clicks on positions past the adapter's rows. The row's guid and material
		// category go to the detail screen as code and category.
		if (position<adapter.getCount()) {
			 WitnessSampleInfo data = (WitnessSampleInfo)adapter.getItem(position);
			 Bundle bd = new Bundle();
			 bd.putString(WitnessSampleShowExActivity.SUPERVISECODE, data.getGuid());
			 bd.putString(WitnessSampleShowExActivity.SUPERVISECATEGORY, data.getMatCate());

			 Intent intent = new Intent();
			 intent.putExtras(bd);
			 intent.setClass(getActivity(),WitnessSampleShowExActivity.class);
			 startActivity(intent);	
		 }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in screens opened from here show on return.
		getData();
	}

	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this.getActivity());
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		// The reply arrives on handler as what 1 with the list, or as what 0 with a message.
		new Thread(new GetWitnessSampleListThread(address, token,1, handler)).start();
	}

	private void deleteWitnessSample(String code,String codeType) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this.getActivity());
		}
		mDialog.setTitle("删除数据");
		mDialog.setMessage("正在删除服务器数据，请稍候...");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		// The reply arrives as what 2 carrying the deleted row's guid, or as what 0.
		new Thread(new DeleteWitnessSampleThread(address, token,code,codeType, handler)).start();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Carries notice text in "result"; a goBack value of true also closes the host
			// activity. The null check covers a reply that arrives after the fragment has left its
			// activity.
			case 0:
				mDialog.cancel();
				if (getActivity() == null)
					break;
				Bundle bundle0 = msg.getData();
				Toast.makeText(getActivity(), bundle0.getString("result"), Toast.LENGTH_SHORT).show();
				if (bundle0.getBoolean("goBack", false)) {
					getActivity().finish();
				}
				break;
			case 1:
				mDialog.cancel();
				Bundle bundle = msg.getData();
				// Each load builds a fresh adapter, so any earlier selections are replaced by the
				// default preselection.
				WitnessSampleInfoList list = (WitnessSampleInfoList) bundle.getSerializable("result");
				tv_count.setText(String.format(TITLE,list.size()));
				adapter = new MyListViewAdapter(list);
				WitnessSampleNoFragment.this.setListAdapter(adapter);
				break;
			case 2:
				mDialog.cancel();
				Bundle bundle2 = msg.getData();
				// Removes the row locally by the guid the server returned and recounts, without a
				// full reload.
				adapter.deleteWitnessSampleInfo(bundle2.getString("result"));
				adapter.notifyDataSetChanged();
				tv_count.setText(String.format(TITLE,adapter.getCount()));
				break;
			}
		}
	};

	class MyListViewAdapter extends BaseAdapter {
		public WitnessSampleInfoList Datas;

		/**
		 * Preselects every row whose test unit guid equals the first row's, so units A, A, B give
		 * flags true, true, false. While guid is still empty, each row is treated as the first, so
		 * a row with an empty test unit guid is selected without fixing the unit.
		 */
		public MyListViewAdapter(WitnessSampleInfoList datas) {
			this.Datas = datas;
			if (this.Datas != null) {
				String guid = "";
				for (WitnessSampleInfo item : Datas.GetDats()) {
					if ("".equals(guid)){
						guid = item.getTestUnitGuid();
						item.setSelected(true);
					}else{
						item.setSelected(guid.equals(item.getTestUnitGuid()));
					}
				}
			}
		}
		
		//删除见证送样
		public void deleteWitnessSampleInfo(String guid){
			if (Datas!=null){
				for(WitnessSampleInfo item : Datas.GetDats()) {
					if (item.getGuid().equals(guid)){
						// Leaving right after the removal stops iteration over a list that was
						// just changed; only the first row with that guid is removed.
						Datas.GetDats().remove(item);
						break;
					}
				}
			}
		}

		//判断见证送样列表是否都属于一个检测单位下的
		public TestUnitSampleCheck CheckSameTestUnit(){
			TestUnitSampleCheck result = new TestUnitSampleCheck();
			if (Datas!=null){
				for(WitnessSampleInfo item : Datas.GetDats()) {
					if (item.getSelected()){
						if (result.getSamples().size()>0){
							if (!item.getTestUnitGuid().equals(result.getTestUnitGuid())){
								result.setError(true);
							}
						}else{
							result.setTestUnitGuid(item.getTestUnitGuid());
						}
						
						SampleToken data = new SampleToken();
						data.setGuid(item.getGuid());
						data.setTitle(String.format("%s(%s)", item.getSampleName(),item.getProjectPart()));
						data.setOverdueDay(item.getOverdueDay());
						data.setIsOverdue(item.getIsOverdue());
						data.setDeadline(item.getDeadline());
						data.setCreateTime(item.getCreateTime());
						result.add(data);
					}
				}
			}
			return result;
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

		/**
		 * Rows reuse inflated views through ViewHolder. The row's data object is set as the tag on
		 * the checkbox and delete button, so their listeners act on the row shown now, not the one
		 * the view was first made for.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			if (convertView == null) {
				convertView = WitnessSampleNoFragment.this.getActivity().getLayoutInflater()
						.inflate(R.layout.listview_item_nowitnesssample, null);
				convertView.setBackground(WitnessSampleNoFragment.this.getResources()
						.getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.tv_jcfl = (TextView) convertView.findViewById(R.id.tv_jcfl);
				view.tv_ypmc = (TextView) convertView.findViewById(R.id.tv_ypmc);
				view.tv_gcbw = (TextView) convertView.findViewById(R.id.tv_gcbw);
				view.tv_dwmc = (TextView) convertView.findViewById(R.id.tv_dwmc);
				view.tv_yjrq = (TextView) convertView.findViewById(R.id.tv_yjrq);
				view.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
				view.bt_delete = (ImageButton) convertView.findViewById(R.id.bt_delete);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			WitnessSampleInfo data = Datas.get(position);
			view.tv_jcfl.setText(data.getMatCate());
			view.tv_ypmc.setText(data.getSampleName());
			view.tv_gcbw.setText(data.getProjectPart());
			view.tv_dwmc.setText(data.getTestUnitName());
			// An overdue flag of 1 adds a marker to the deadline and shows it in red; any other
			// value shows the plain deadline in grey.
			if(data.getIsOverdue()==1){
				view.tv_yjrq.setText(data.getDeadline() + "(超期送样)");
				view.tv_yjrq.setTextColor(getResources().getColor(R.color.red));
			}else{
				view.tv_yjrq.setText(data.getDeadline());
				view.tv_yjrq.setTextColor(getResources().getColor(R.color.grey));
			}
			
			view.cbSelect.setChecked(data.getSelected());
			view.cbSelect.setTag(data);
			view.cbSelect.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					WitnessSampleInfo data = (WitnessSampleInfo)v.getTag();
					CheckBox cb = (CheckBox)v;
					if (cb.isChecked()){
						data.setSelected(true);
					}else{
						data.setSelected(false);
					}
					
				}
			});
			view.bt_delete.setImageDrawable(getResources().getDrawable(R.drawable.deleteico));
			view.bt_delete.setTag(data);
			view.bt_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Declared final so the confirm dialog's listener can use it; deletion starts
					// only after the user confirms.
					final WitnessSampleInfo data = (WitnessSampleInfo)v.getTag();
					//询问是否要删除
					new AlertDialog.Builder(WitnessSampleNoFragment.this.getActivity())
					  .setTitle("提示")
					  .setMessage("你确定要删除吗？")
					  .setPositiveButton("确定", new DialogInterface.OnClickListener()
					  {
					    public void onClick(
					      DialogInterface dialog,
					      int which)
					    {
					    	deleteWitnessSample(data.getGuid(),data.getCodeType());
					    }
					  })
					  .setNegativeButton("取消", new DialogInterface.OnClickListener(){
					    @Override
					    public void onClick(
					      DialogInterface dialog,
					      int which)
					    {
					      dialog.dismiss(); 
					    }
					  }).show();
						
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_jcfl;
		TextView tv_ypmc;
		TextView tv_gcbw;
		TextView tv_dwmc;
		TextView tv_yjrq;
		CheckBox cbSelect;
		ImageButton bt_delete;
	}
}
