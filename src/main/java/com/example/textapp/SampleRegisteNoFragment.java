/*
 * A list screen pairs a horizontal strip of dates with a list of samples for the chosen day. Dates
 * arrive in signed, screen-sized batches from GetWaitSampleInfo1Thread. Tapping a date loads that
 * day's samples through GetWaitProjectSample1Thread, and a row's button runs
 * CheckEnterpriseThread. Each loader shows the shared mDialog, starts a plain Thread and gets its
 * answer through handler, which switches on msg.what 0 to 3. mAdapter is built by the first date
 * reply and only extended after that, so the arrow buttons do nothing until the strip has loaded
 * once.
 */
package com.example.textapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.myThread.CheckEnterpriseThread;
import com.example.myThread.GetWaitProjectSample1Thread;
import com.example.myThread.GetWaitSampleInfo1Thread;

import java.util.Calendar;

public class SampleRegisteNoFragment extends ListFragment {
	
	/**
	 * Stays null until handler case 1 first runs; the left and right buttons test it before
	 * reading the first or last item.
	 */
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mHorizontalScrollView;
	private View rootView;
	private Button bt_left;
	private Button bt_right;
	private TextView tv_ym;
	private Button bt_selectym;
	/**
	 * Holds the selected date: today at start, then a copy of a tapped strip item or the date
	 * chosen in the picker.
	 */
	private DateItem selectYMD = new DateItem();  
	private ListView lv_sample;
	private AppData ad;
	private String token; 
	private String address;
	
	/**
	 * All three loaders share this one dialog, created on first use; whichever handler case runs
	 * first cancels it.
	 */
	private ProgressDialog mDialog;
	
	
	
	/**
	 * Passed to getmCountOneScreen for every date request; the caller then negates the result to
	 * load earlier dates and leaves it positive for later ones.
	 */
	public static int MWITH=40;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) { 
		 
		 rootView = inflater.inflate(R.layout.activity_no_sample_manage, container, false); 
		 
		 // Calendar.MONTH counts from zero, so 1 is added here, and the picker later subtracts 1
		 // again; month 0 is stored as 1.
		 Calendar ca = Calendar.getInstance();//得到一个Calendar的实例  
	     selectYMD.setYear(ca.get(Calendar.YEAR));  
	     selectYMD.setMonth(ca.get(Calendar.MONTH) + 1);  
	     selectYMD.setDay(ca.get(Calendar.DATE));
	     
	     lv_sample=(ListView) rootView.findViewById(android.R.id.list);
	     
	     tv_ym=(TextView) rootView.findViewById(R.id.tv_ym);
	     
	     bt_selectym=(Button) rootView.findViewById(R.id.bt_selectym);
	     bt_selectym.setOnClickListener(new MyListener());
	     
	     bt_left=(Button) rootView.findViewById(R.id.bt_left);
	     bt_left.setOnClickListener(new MyListener());

	     bt_right=(Button) rootView.findViewById(R.id.bt_right);
	     bt_right.setOnClickListener(new MyListener());
	     
	     // This text is shown whenever the list adapter has no rows, including before any sample
	     // request has returned.
	     TextView   tv = (TextView) rootView.findViewById(R.id.w_empty);
	     tv.setText("没有数据");
	     lv_sample.setEmptyView(tv);
	     
	     tv_ym.setText(selectYMD.getYM());
	     mHorizontalScrollView = (MyHorizontalScrollView) rootView
	     			.findViewById(R.id.id_horizontalScrollView); 
	     
	     
	     
	     // A tap reloads only the sample list for that day; the date strip itself is not requested
	     // again.
	     mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener()
         {
               @Override
              public void onClick(View view, DateItem data)
            {
            	   tv_ym.setText(data.getYM());
            	   selectYMD=new DateItem(data.getYear(),data.getMonth(),data.getDay());
            	   getDataEx(selectYMD.getYMD());
            }
         });
	     
	     
	     // Address and token are read once here and passed to every request thread, so they must
	     // be set before onResume sends its first request.
	     ad=(AppData) this.getActivity().getApplication();
		 
		 token=ad.getLoginUser().getCode();
		 address=ad.getAddress();
		 
		 return rootView;		  
		  
	 }
	 
	
	
	@Override
	public void onResume() {
		// Runs on every resume, not only the first; once mAdapter exists, handler case 1 appends
		// the new batch to the strip instead of rebuilding it.
		super.onResume();
		// 加载当前日期之前一屏的日期数据
		getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
	}
	/**
	 * count is signed: onResume, the left button and the picker pass minus one screen, and the
	 * right button passes plus one screen, all measured from ymd.
	 */
	private void getData(String ymd,int count)
	{
		  if(mDialog==null)
		    	mDialog=new ProgressDialog(getActivity());
		  mDialog.setTitle("获取数据");
		  mDialog.setMessage("正在请求服务器数据，请稍候...");		  
		  // If a request is already showing the dialog it is reused, so the first reply to arrive
		  // closes it for every request still pending.
		  if(!mDialog.isShowing())
		  {
		  mDialog.show();
		  }
		
		  Runnable networkTask = new GetWaitSampleInfo1Thread(address,token,ymd,count,handler);
		    // 启动线程
		  new Thread(networkTask).start();
	}
	
	/**
	 * Requests the samples for one day; handler case 2, which casts "result" to ProjectSampleList,
	 * builds a new list adapter from the reply.
	 */
	private void getDataEx(String ymd)
	{
		  if(mDialog==null)
		    	mDialog=new ProgressDialog(getActivity());
		  mDialog.setTitle("获取数据");
		  mDialog.setMessage("正在请求样品数据，请稍候...");		  
		  if(!mDialog.isShowing())
		  {
		  mDialog.show();
		  }
		
		  Runnable networkTask = new GetWaitProjectSample1Thread(address,token,ymd,handler);
		    // 启动线程
		  new Thread(networkTask).start();
	}
	
	
	/**
	 * Overload of getData taking a tapped row's sample; only the row button calls it, and its
	 * reply is read by the handler case that checks "error".
	 */
	private void getData(ProjectSample data)
	{
		  if(mDialog==null)
		    	mDialog=new ProgressDialog(getActivity());
		  mDialog.setTitle("获取数据");
		  mDialog.setMessage("正在检查企业信息，请稍候...");		  
		  if(!mDialog.isShowing())
		  {
			  mDialog.show();
		  }
		
		  Runnable networkTask = new CheckEnterpriseThread(address,token,data,handler);
		    // 启动线程
		  new Thread(networkTask).start();
	}
	
	
	/**
	 * The Handler is made while the fragment is constructed, so handleMessage runs on the main
	 * thread and may touch views that the worker threads must not.
	 */
	android.os.Handler handler=new Handler()
	{
        @Override
        public void handleMessage(Message msg) {
        	
        	switch(msg.what)
        	{
        	// Message reply: the text in "result" is shown, and if "goBack" is true the whole host
        	// activity closes, not just this fragment.
        	case 0:
        	{
        		mDialog.cancel();
        		// The reply may arrive after the fragment has left its activity; the dialog is
        		// cancelled first and the rest is skipped.
        		if(getActivity()==null)
        		{
        			break;
        		}
    			Bundle b=msg.getData();
        		Toast.makeText(getActivity(), b.getString("result"), Toast.LENGTH_SHORT).show();	
        		if(b.getBoolean("goBack",false))
        		{
        			getActivity().finish();
        		}
        		
        		break;
        	}
        	case 1:
        	{
        		mDialog.cancel();
        		if(getActivity()==null)
        		{
        			break;
        		}
        		Bundle bundle=msg.getData();		
        		DateItemList list=(DateItemList)bundle.getSerializable("result"); 
        		// The first batch builds the adapter and initialises the strip; later batches go
        		// through addDateItems and loadItem, so the strip only grows.
        		if(mAdapter==null)
        		{   mAdapter= new HorizontalScrollViewAdapter(getActivity(),list.GetDats());
        		 	mHorizontalScrollView.initDatas(mAdapter);
        		}
        		else
        		{
        			mAdapter.addDateItems(list);
        			mHorizontalScrollView.loadItem();
        		}
        		break;
        	}
        	// Unlike the other cases this one has no getActivity check; each reply sets a new
        	// ListViewAdapter in place of the old one.
        	case 2:
        	{
        		mDialog.cancel();
        		Bundle b=msg.getData();
        		ProjectSampleList datalist=(ProjectSampleList)b.getSerializable("result");
        		setListAdapter(new ListViewAdapter(datalist));
        				
        		break;
        	}
        	case 3:
        	{
        		
        		mDialog.cancel();
        		if(getActivity()==null)
        		{
        			break;
        		}
    			Bundle b=msg.getData();
    			int errCode=b.getInt("error");
    			String errMsg=b.getString("result");
    			
    			// Result by error code: -1 only shows the toast; 0 opens the success screen
    			// silently; 2 shows the toast and then opens it.
    			if(errCode<0)
    			{
    				Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				if(errCode>0)
    				{
        			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
        			}
    			Intent intent=new Intent();        		
        		// The reply bundle is passed on whole as extras, and SampleRegisteSuccessActivity
        		// reads its ProjectSample under SUPERVISECODE, so this key is expected in it.
        		intent.putExtras(b);
        		intent.setClass(getActivity(), SampleRegisteSuccessActivity.class);
				startActivity(intent);
    			}
    			
    			break;
        		
        	}
        		
        	}
        }
    };	
	
	/**
	 * Adapter over one ProjectSampleList; each row shows five sample fields and a button that
	 * starts the enterprise check for that row.
	 */
	public class ListViewAdapter extends BaseAdapter
    {
        private ProjectSampleList Datas;
        public ListViewAdapter(ProjectSampleList datas)
        {
            this.Datas = datas;          
        }
        public void AddItems(ProjectSampleList dataList)
        {
            this.Datas.GetDats().clear();
            
            for (ProjectSample item : dataList.GetDats())
            {
                this.Datas.GetDats().add(item);
            }
            
        }

        @Override
        public int getCount()
        {
            return this.Datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return this.Datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // Rows are inflated only when there is none to reuse; a reused row gets its holder
            // back from the tag and skips the findViewById calls.
            ViewHolder view = null;
            if (convertView == null)
            {
                // 通过LayoutInflater实例化布局
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.listview_item_noregsample, null);
                
                 convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));	       
            
                view = new ViewHolder();

                view.tv_jcfl = (TextView) convertView.findViewById(R.id.tv_jcfl);
                view.tv_gcmc = (TextView) convertView.findViewById(R.id.tv_gcmc);
                view.tv_wtdw = (TextView) convertView.findViewById(R.id.tv_wtdw);
                view.tv_ypmc = (TextView) convertView.findViewById(R.id.tv_ypmc);
                view.tv_gcbw = (TextView) convertView.findViewById(R.id.tv_gcbw);
                view.bt_wtdj = (Button) convertView.findViewById(R.id.bt_wtdj);               
               
                convertView.setTag(view);

            } else
            {

                view = (ViewHolder) convertView.getTag();

            }
            
            ProjectSample data = Datas.get(position);
            view.tv_jcfl.setText(data.getMatCate());
            view.tv_gcmc.setText(data.getProjectName());
            view.tv_wtdw.setText(data.getReportUnit());
            view.tv_ypmc.setText(data.getSampleName());
            view.tv_gcbw.setText(data.getProjectPart());
                      	
				
			// The button carries its row's sample as its tag and gets a new listener at every
			// bind, so a reused row acts on its current item and not on the one it showed before.
			view.bt_wtdj.setTag(data);
			view.bt_wtdj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProjectSample data = (ProjectSample) v.getTag();
					getData(data);
				}
			});
			
			return convertView;
            
        }

    }

	
	
	
	
	//按钮点击事件
	class MyListener implements View.OnClickListener {
	   
		@Override
		public void onClick(View v) {
			
			
			if(v.getId()==R.id.bt_left)
			{
				// Steps one day before the first loaded date and asks for one screen of earlier
				// dates. Nothing happens until the strip has loaded and built mAdapter.
				if(mAdapter==null)
				{
					return;
				}
				// Example: if the strip starts at day 10, the request starts at day 9 and asks for
				// one screen of dates counting backward.
				DateItem data=mAdapter.getItem(0);
				
				if(data!=null)
				{
				  data=data.datePlus(-1);
				  tv_ym.setText(data.getYM());
				  getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
				}
				
			}
			else if(v.getId()==R.id.bt_right)
			{
				if(mAdapter==null)
				{
					return;
				}
				// Mirror of the left button: one day after the last loaded date, with a positive
				// count to load later dates.
				DateItem data=mAdapter.getItem(mAdapter.getCount()-1);
				
				if(data!=null)
				{
				  data=data.datePlus(1);
				  tv_ym.setText(data.getYM());
				  getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH));
				}
			}
			else if(v.getId()==R.id.bt_selectym)
			{
				// onDateSet is left empty; the chosen date is read from the picker in the button
				// handler below.
				final DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {  
				   
		            @Override  
		            public void onDateSet(DatePicker view, int year, int monthOfYear,  
		                    int dayOfMonth) { 
		            
		                
		            } 
				}
		            ,selectYMD.getYear(), selectYMD.getMonth() - 1, selectYMD.getDay());
				 // The positive slot carries the cancel label and only closes the dialog.
				 dpd.setButton(DialogInterface.BUTTON_POSITIVE, "取消",  
			                new DialogInterface.OnClickListener() {  
			                    @Override  
			                    public void onClick(DialogInterface dialog, int which) {  
			                        dialog.dismiss();  
			                    }  
			                });  
			            // The negative slot carries the confirm label and is the one that applies
			            // the date: the picker month counts from zero, hence the +1.
			            dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",  
			                new DialogInterface.OnClickListener() {  
			                    @Override  
			                    public void onClick(DialogInterface dialog, int which) {  
			                        selectYMD.setYear(dpd.getDatePicker().getYear());  
			                        selectYMD.setMonth(dpd.getDatePicker().getMonth() + 1);  
			                        selectYMD.setDay(dpd.getDatePicker().getDayOfMonth()); 
			                        dialog.dismiss();  
			                        tv_ym.setText(selectYMD.getYM());
			                        // The picked date is loaded through handler case 1, which
			                        // appends it to an existing strip and does not clear it.
			                        getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
			                    }  
			                });  
				 
			           
				 dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {  
					  
				        @Override  
				        public void onDismiss(DialogInterface dialog) {  
				            dialog.dismiss();  
				         
				        }  
				    });  
				 	// Tapping outside closes the dialog without applying the date.
				 	dpd.setCanceledOnTouchOutside(true);
				 	dpd.show();
				
				
			}
			
		}
	}
	
	
	/**
	 * Caches one row's views so a recycled row skips the lookups.
	 */
	class ViewHolder {

        TextView tv_jcfl;
        TextView tv_gcmc;
        TextView tv_wtdw;
        TextView tv_ypmc;
        TextView tv_gcbw;
        Button bt_wtdj;
	}
	

}
