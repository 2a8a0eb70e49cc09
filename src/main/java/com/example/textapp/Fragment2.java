/*
 * Shows a project's samples as a paged list and lets the user edit, copy or delete them.
 * onActivityCreated attaches the adapter and the scroll, long-click and context-menu hooks, then
 * getData starts GetSamplelistThread for one page. The handler receives the result, appends the
 * samples to SampleInfoListAdapter and records totalPages. onScroll asks for the next page when
 * the list nears its end, and loadFinished keeps to one request at a time. Deleting runs
 * DeleteSampleInfoThread and the same handler removes the row by id, while edit and copy open
 * DynamicActivity; every request shares projectId and the login token from AppData.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.Sample;
import com.example.classes.SampleInfoList;
import com.example.classes.TitleText;
import com.example.myThread.DeleteSampleInfoThread;
import com.example.myThread.GetSamplelistThread;
import com.example.mytools.UtilTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll and long-click listener; the fields below hold request parameters, paging
 * state and the adapter, shared by the lifecycle callbacks and the handler.
 */
public class Fragment2 extends ListFragment implements AbsListView.OnScrollListener,
		View.OnLongClickListener {

	private ListView listview;
	private TextView tv;
	private View v;
	private String address = ""; // 服务器地址
	private AppData ad;
	private String token; // 用户验证信息
	private String click_item_id = "";
	private String click_item_name = "";
	private SampleInfoListAdapter adap; // ListView适配器
	private ProgressDialog mDialog;
	private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	private List<Sample> smList;
	private int delete_item = -1;
	private String projectId;
	private String projectName;
	/**
	 * onScroll computes pageIndex from the number of rows already loaded and sends it with each
	 * list request; pageSize is both the request size and the divisor in that computation.
	 */
	private Integer pageIndex;
	private Integer pageSize = 10;
	/**
	 * Stays null until the first page arrives; the handler's failure branch uses that to decide
	 * whether scrolling may retry.
	 */
	private Integer totalPages; // 总页数
	/**
	 * Set true after a page has been bound to the adapter, or after a later page request fails.
	 * onScroll checks it, so only one page request is sent at a time.
	 */
	private boolean loadFinished = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment2, container, false);
		Bundle bd = getArguments();
		// The fragment needs an arguments bundle; missing keys fall back to empty strings.
		projectId = bd.getString("projectId", "");
		projectName = bd.getString("projectName", "");
		ad = (AppData) getActivity().getApplication();
		// The login user's code is sent as the token with every request.
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		tv = (TextView) v.findViewById(R.id.empty);

		listview = (ListView) v.findViewById(android.R.id.list);

		adap = new SampleInfoListAdapter(getActivity());
		TextView tv = (TextView) v.findViewById(R.id.f2_empty);
		tv.setText("没有数据");
		listview.setEmptyView(tv);

		Log.i("Fragment2", "Fragment2->onCreateView");
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment2);

	}

	// 数据获取和页面更新
	public void getData() {
		// Cleared before sending, so onScroll cannot start another page request until the handler
		// answers.
		loadFinished = false;

		// One dialog is shared by list and delete requests; it is only set up and shown when not
		// already visible.
		if (mDialog == null)
			mDialog = new ProgressDialog(getActivity());

		if (!mDialog.isShowing()) {
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			mDialog.show();
		}

		// Runs on a worker thread; the handler gets what 0 on failure, or what 1 with a
		// SampleInfoList and totalPages.
		new Thread(new GetSamplelistThread(address, token, projectId, 0,
				pageIndex, pageSize, handler)).start();
	}

	public void deletData(Sample sample) {
		if (mDialog == null)
			mDialog = new ProgressDialog(getActivity());

		if (!mDialog.isShowing()) {
			mDialog.setTitle("删除");
			mDialog.setMessage("正在删除数据，请稍候...");
			mDialog.show();
		}

		// Answers through the same handler with what 2 on failure, or what 3 with the deleted
		// sample id in result.
		new Thread(new DeleteSampleInfoThread(address, token,
				sample.getSampleId(), handler)).start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(adap);
		getListView().setOnScrollListener(this);
		getListView().setOnLongClickListener(this);
		// Registering the list makes long presses open the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		// The first list request goes out as soon as the list is wired up.
		getData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Sample sample = (Sample) adap.getItem(info.position);
		// Only samples in state 1 whose sampler is the logged-in user get edit and delete; in
		// every other case copy is the only choice. Item ids 0, 1 and 2 match the cases in
		// onContextItemSelected.
		if (sample.getState().equals("1")) {
			if (!ad.getLoginUser().getUserName().equals(sample.getSampler())) {
				menu.setHeaderTitle("请选择操作");
				menu.add(0, 2, 0, "复制");
			} else {
				menu.setHeaderTitle("请选择操作");
				menu.add(0, 0, 0, "编辑");
				menu.add(0, 1, 0, "删除");
				menu.add(0, 2, 0, "复制");
			}

		} else {
			menu.setHeaderTitle("请选择操作");
			menu.add(0, 2, 0, "复制");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Skips a position that no longer exists, for example after a delete has shrunk the list.
		if (info.position < adap.getCount()) {
			Sample sample = (Sample) adap.getItem(info.position);
			switch (item.getItemId()) {
			case 0: {// 编辑
				Bundle bundle = new Bundle();
				bundle.putString("MaterialID", sample.getSampleId());
				bundle.putString("projectName", projectName);
				bundle.putString("projectId", projectId);
				bundle.putString("formId", sample.getSampleName());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), DynamicActivity.class);
				// Started from the host activity with request code 100, so the result goes to that
				// activity, not to this fragment.
				getActivity().startActivityForResult(intent, 100);
				break;
			}
			case 1: {// 删除
				deletData(sample);
				break;
			}
			case 2: {// 复制
				Bundle b = new Bundle();
				b.putString("MaterialID", sample.getSampleId());
				b.putString("projectName", projectName);
				b.putString("projectId", projectId);
				b.putString("formId", sample.getSampleName());
				// Same extras as editing, plus copy set to true.
				b.putBoolean("copy", true);
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(), DynamicActivity.class);
				getActivity().startActivityForResult(i, 100);
				break;
			}
			default:
				break;
			}
		}

		return super.onContextItemSelected(item);
	}

	/*
	 *
	 * Handler处理程序块
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Codes: 0 list request failed, 1 page loaded, 2 delete failed, 3 delete succeeded.
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				String result = b.getString("result");
				// Lets onScroll retry once the first page has set totalPages.
				loadFinished = totalPages != null;
				// getActivity is null once the fragment is detached, and then the toast is
				// skipped.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "获取数据失败！" + result,
							Toast.LENGTH_LONG).show();
				break;
			case 1:
				mDialog.cancel();

				SampleInfoList dataList = (SampleInfoList) b
						.getSerializable("SampleInfoList");
				// totalPages arrives as a string and must parse as an integer, or Integer.valueOf
				// throws here.
				totalPages = Integer.valueOf(b.getString("totalPages"));
				// Appends instead of replacing, so successive pages build one growing list.
				adap.bindData(dataList);

				loadFinished = true;

				break;
			case 2:
				mDialog.cancel();
				result = b.getString("result");
				if (getActivity() != null)
					Toast.makeText(getActivity(), "删除数据失败！" + result,
							Toast.LENGTH_LONG).show();
				break;
			case 3:
				mDialog.cancel();
				String guid = b.getString("result");
				// Removes the row whose sample id matches the id the delete thread returned.
				adap.delete(guid);
				if (getActivity() != null)
					Toast.makeText(getActivity(), "删除数据成功！", Toast.LENGTH_LONG)
							.show();
				break;
			}
		}
	};

	// inflates the layout for the Fragment
	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {

		// inflate the layout
		return inflater.inflate(layoutResourceId, container, false);
	}

	/**
	 * Keeps every loaded sample in one SampleInfoList; bindData appends pages to it and delete
	 * removes rows from it.
	 */
	private class SampleInfoListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private SampleInfoList dataList;

		public SampleInfoListAdapter(Context context) {
			this.mLayoutInflater = LayoutInflater.from(context);
			dataList = new SampleInfoList();
		}

		public void clear() {
			dataList.GetDats().clear();
		}

		public void bindData(SampleInfoList list) {
			// An empty page adds nothing and skips the refresh.
			if (list.GetDats().size() > 0) {
				for (Sample sample : list.GetDats()) {
					dataList.GetDats().add(sample);
				}
				this.notifyDataSetChanged();
			}

		}

		public void delete(String guid) {
			boolean b = false;
			for (Sample sample : dataList.GetDats()) {
				if (sample.getSampleId().equals(guid)) {
					// The loop stops right after the removal, so iteration never continues over
					// the changed list, and only the first matching sample is removed.
					dataList.GetDats().remove(sample);
					b = true;
					break;

				}
			}
			if (b)
				this.notifyDataSetChanged();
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
			// Row views are recycled: a row is inflated and its TextViews are cached in a
			// ViewHolder tag only when convertView is null.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.sample_item,
						null);
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.samplename = (TextView) convertView
						.findViewById(R.id.tv_samplename2);
				view.sampler = (TextView) convertView
						.findViewById(R.id.tv_sampler2);
				view.workTitle = (TextView) convertView
						.findViewById(R.id.tv_work);
				view.work = (TextView) convertView.findViewById(R.id.tv_work2);
				view.time = (TextView) convertView.findViewById(R.id.tv_time2);
				view.state = (TextView) convertView
						.findViewById(R.id.tv_state2);

				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			Sample task = (Sample) dataList.get(position);
			TitleText tt = task.getWorks();
			view.sampleFullName = task.getSampleName();
			// The name is shortened by UtilTool.getBrief with a limit of 8, and the sample number
			// follows in parentheses.
			view.samplename.setText(UtilTool.getBrief(task.getSampleName(), 8)
					+ "(" + task.getNumber() + ")");
			view.sampler.setText(task.getSampler());
			view.workTitle.setText(tt.Title);
			view.work.setText(tt.Text);
			view.time.setText(task.getTime());
			view.state.setText(task.getState());
			// State codes 1 to 4 map to their step labels; any other value shows the last label.
			if (task.getState().equals("1"))
				view.state.setText("绑定监管码");
			else if (task.getState().equals("2"))
				view.state.setText("拍照或见证");
			else if (task.getState().equals("3"))
				view.state.setText("拍照");
			else if (task.getState().equals("4"))
				view.state.setText("见证完成");
			else
				view.state.setText("已生成送检单");

			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Cached row views; sampleFullName keeps the full name next to the shortened one shown in
	 * samplename.
	 */
	class ViewHolder {
		TextView samplename;
		TextView sampler;
		TextView time;
		TextView work;
		TextView workTitle;
		TextView state;
		String sampleFullName;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Fires when the row after the last visible one lies past the end. For example, first 5,
		// visible 5 and total 10 give 11 > 10, but first 4 gives 10 and does not fire.
		if (loadFinished
				&& (firstVisibleItem + 1 + visibleItemCount) > totalItemCount) {
			Log.i("onScroll-totalItemCount", String.valueOf(totalItemCount));
			Log.i("onScroll-pageSize", String.valueOf(pageSize));
			// pageIndex is the row count divided by pageSize, rounded up: 20 rows give 2, and 25
			// rows give 25/10 + 1 = 3.
			int currentPage = totalItemCount % pageSize;
			if (currentPage == 0)
				pageIndex = totalItemCount / pageSize;
			else
				pageIndex = totalItemCount / pageSize + 1;
			Log.i("onScroll-pageIndex", String.valueOf(pageIndex));
			// No request goes out once pageIndex reaches totalPages; for example, 30 rows with
			// totalPages 3 give pageIndex 3 and stop.
			if (pageIndex < totalPages) {
				getData();
			}
		}
	}
}
