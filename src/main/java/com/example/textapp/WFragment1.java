/*
 * Shows a project's samples as a paged list that loads more pages while the user scrolls.
 * onCreateView reads the project fields from the fragment arguments and sets up the empty view and
 * adapter. onActivityCreated attaches the adapter, registers the scroll listener and requests the
 * first page. getData starts GetSamplelistThread, which reports to handler: case 1 appends a page
 * and updates totalPages, while case 0 shows a toast. onScroll works out the next page index, and
 * loadFinished stops a new request while one is running. Tapping a row copies the sample's fields
 * into the argument bundle and opens WDynamicActivity through the host activity.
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

public class WFragment1 extends ListFragment implements AbsListView.OnScrollListener {
	private View v;
	private String address = "";
	private AppData ad;
	private String token;
	private String projectId;
	private String projectName;
	private String BaiduPoint;
	private ListView listView;
	private Bundle bd;
	private SampleInfoListAdapter adap;
	private ProgressDialog mDialog;
	/**
	 * Zero-based index of the page to request; it starts at 0 and onScroll recomputes it.
	 */
	private Integer pageIndex;
	/**
	 * Starts at 1 so the first page can load; afterwards it holds the page count reported by the
	 * server.
	 */
	private Integer totalPages;
	private Integer pageSize = 10;
	/**
	 * False while a request is running, so scroll events cannot start a second thread for the same
	 * page.
	 */
	private boolean loadFinished = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.wfragment);
		// The same arguments bundle is filled with the clicked sample's fields in onListItemClick.
		bd = getArguments();
		projectId = bd.getString("projectId", "");
		projectName = bd.getString("projectName", "");
		ad = ((AppData) getActivity().getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		pageIndex = 0;
		totalPages = 1;
		BaiduPoint = bd.getString("BaiduPoint");
		mDialog = new ProgressDialog(getActivity());

		listView = (ListView) v.findViewById(android.R.id.list);
		TextView tv = (TextView) v.findViewById(R.id.w_empty);
		tv.setText("没有数据");
		listView.setEmptyView(tv);
		adap = new SampleInfoListAdapter(getActivity());

		Log.i("WFragment1", "WFragment1->onCreateView");

		// The view returned here is v, so listView and the empty-text view found above
		// belong to the view that is displayed.
		return v;
	}

	/**
	 * Each call sends a request for the page in pageIndex; results are appended, never replaced.
	 */
	public void getData() {
		loadFinished = false;
		if (!mDialog.isShowing()) {
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			mDialog.show();
		}
		// With a null token no request starts, and loadFinished stays false.
		if (token != null) {
			new Thread(new GetSamplelistThread(address, token, projectId, 1,
					pageIndex, pageSize, handler)).start();
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The adapter must be attached before getData, because the handler's case 1 appends to adap.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(adap);
		getListView().setOnScrollListener(this);
		getData();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Sample sample = (Sample) adap.getItem(position);
		// State "1" maps to "0", state "2" stays "2", and any other state maps to "1".
		if ("1".equals(sample.getState())) {
			bd.putString("SampleState", "0");
		} else if ("2".equals(sample.getState())) {
			bd.putString("SampleState", "2");
		} else {
			bd.putString("SampleState", "1");
		}

		bd.putString("projectId", projectId);
		bd.putString("projectName", projectName);
		// Both "type" and "fromId" carry the sample name.
		bd.putString("type", sample.getSampleName());
		bd.putString("fromId", sample.getSampleName());
		bd.putString("workName", sample.getWork());
		bd.putString("uniqueName", sample.getNumber());
		bd.putString("MaterialID", sample.getSampleId());
		bd.putString("time", sample.getTime());

		bd.putBoolean("witnessuser", true);
		Intent intent = new Intent();
		intent.putExtras(bd);
		intent.setClass(getActivity(), WDynamicActivity.class);
		// The request code 100 reaches the host activity's onActivityResult, because the activity
		// starts the screen.
		getActivity().startActivityForResult(intent, 100);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
		return inflater.inflate(layoutResourceId, container, false);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 此方法在ui线程运行
			switch (msg.what) {	
			// On failure loadFinished is set back to true once a page is shown, so scrolling
			// can retry the next page.
			case 0:
				mDialog.cancel();
				loadFinished = adap.getCount() > 0;
				Bundle bundle = msg.getData();
				String error = bundle.getString("result");
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取数据失败！" + error, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 1:
				mDialog.cancel();
				Bundle bundle1 = msg.getData();
				SampleInfoList dataList = (SampleInfoList) bundle1
						.getSerializable("SampleInfoList");
				// The server sends the page count as a string; a non-numeric value makes
				// Integer.valueOf throw NumberFormatException.
				totalPages = Integer.valueOf(bundle1.getString("totalPages"));// 获取总页数
				adap.bindData(dataList);

				loadFinished = true;
				break;
			}
		}

	};

	@Override
	public void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with firstVisibleItem 12, 8 visible items and 20 in total, 12 + 1 + 8 = 21 >
		// 20, so the next page is considered.
		if (loadFinished && (firstVisibleItem + 1 + visibleItemCount) > totalItemCount) {

			Log.i("onScroll-totalItemCount", String.valueOf(totalItemCount));
			Log.i("onScroll-pageSize", String.valueOf(pageSize));
			// Pages are rounded up: 20 items with pageSize 10 give pageIndex 2, and 23 items give
			// 3.
			int currentPage = totalItemCount % pageSize;
			if (currentPage == 0) {
				pageIndex = totalItemCount / pageSize;
			} else {
				pageIndex = totalItemCount / pageSize + 1;
			}
			Log.i("onScroll-pageIndex", String.valueOf(pageIndex));
			// pageIndex is zero-based, so with totalPages 2 and 20 items loaded (pageIndex 2) no
			// request is made.
			if (pageIndex < totalPages)
				getData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Caches one row's views in the row's tag; sampleFullName keeps the full name while the label
	 * shows a shortened form.
	 */
	class ViewHolder {
		TextView samplename;
		TextView sampler;
		TextView work;
		TextView workTitle;
		TextView time;
		TextView state;
		String sampleFullName;
	}

	/**
	 * Holds every loaded page in one SampleInfoList, and list positions double as item ids.
	 */
	private class SampleInfoListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private SampleInfoList dataList;

		public SampleInfoListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			dataList = new SampleInfoList();
		}

		public void clear() {
			dataList.GetDats().clear();
		}

		/**
		 * An empty page is ignored without a redraw; otherwise its samples go after those already
		 * loaded.
		 */
		public void bindData(SampleInfoList list) {

			if (list.GetDats().size() > 0) {
				for (Sample s : list.GetDats()) {
					dataList.GetDats().add(s);
				}
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int i) {
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;

			// Recycled rows reuse the holder from their tag, so inflating and findViewById happen
			// only for new rows.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.sample_item, null);
				view.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));
				viewHolder = new ViewHolder();
				viewHolder.samplename = (TextView) view
						.findViewById(R.id.tv_samplename2);
				viewHolder.sampler = (TextView) view
						.findViewById(R.id.tv_sampler2);
				viewHolder.workTitle = (TextView) view
						.findViewById(R.id.tv_work);
				viewHolder.work = (TextView) view.findViewById(R.id.tv_work2);
				viewHolder.time = (TextView) view.findViewById(R.id.tv_time2);
				viewHolder.state = (TextView) view.findViewById(R.id.tv_state2);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Sample task = dataList.get(i);
			TitleText tt = task.getWorks();
			viewHolder.sampleFullName = task.getSampleName();
			// The name is passed through UtilTool.getBrief with 8, and the sample number is added
			// in parentheses.
			viewHolder.samplename.setText(UtilTool.getBrief(
					task.getSampleName(), 8)
					+ "("
					+ task.getNumber() + ")");
			viewHolder.sampler.setText(task.getSampler());
			viewHolder.workTitle.setText(tt.Title);
			viewHolder.work.setText(tt.Text);
			viewHolder.time.setText(task.getTime());
			viewHolder.state.setText(task.getState());
			// Any state other than "1" or "2" falls to the last label.
			if (task.getState().equals("1")) {
				viewHolder.state.setText("绑定监管码");
			} else if (task.getState().equals("2")) {
				viewHolder.state.setText("拍照或见证");
			}
			else
			{
				viewHolder.state.setText("拍照");
				
			}
			return view;

		}
	}
}
