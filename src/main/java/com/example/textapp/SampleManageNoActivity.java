/*
 * Shows a scrollable strip of dates and, for a date the user taps, a list of waiting project
 * samples fetched from a server. Each request runs on a new worker thread that is given the shared
 * handler, and one progress dialog stays up until the handler gets a reply: message 1 carries a
 * DateItemList that seeds or extends the date strip, message 2 carries a ProjectSampleList for the
 * list view, and messages 0 and 3 carry a text result to toast. Requests need the server address
 * and token that onResume reads. The selected date lives in selectYMD, which holds 1-based months.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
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
import com.example.qr_codescan.SampleMgeActivityCapture;

import java.util.Calendar;

public class SampleManageNoActivity extends Activity
{
	/**
	 * Passed to getmCountOneScreen; every date-strip request multiplies that result by -1 or 1
	 * depending on direction.
	 */
	public static int MWITH=40;
	private ListView lv_sample;
	private TextView tv_ym;
	private Button bt_left;
	private Button bt_right;
	private Button bt_selectym;

	private ImageButton back;
	private TextView tv_title;
	/**
	 * Date shown in the header and sent by Refresh; starts as today in onCreate, is replaced by
	 * strip clicks and is overwritten by the date picker.
	 */
	private DateItem selectYMD=new DateItem();
	
	
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mHorizontalScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_sample_manage_ex);		
		
		// Calendar.MONTH is 0-based, hence the +1 below: March gives 2 and is stored as 3; the
		// date picker later subtracts 1 again.
		Calendar ca = Calendar.getInstance();
        selectYMD.setYear( ca.get(Calendar.YEAR) );
        selectYMD.setMonth( ca.get(Calendar.MONTH)+1 );
        selectYMD.setDay(ca.get(Calendar.DATE) );		
		
        
        lv_sample=(ListView)findViewById(android.R.id.list);
        tv_ym=(TextView) findViewById(R.id.tv_ym);
        bt_selectym=(Button) findViewById(R.id.bt_selectym);
        bt_selectym.setOnClickListener(new MyListener());
        bt_left=(Button)findViewById(R.id.bt_left);
        bt_left.setOnClickListener(new MyListener());
        bt_right=(Button)findViewById(R.id.bt_right);
        bt_right.setOnClickListener(new MyListener());
        TextView tv  = (TextView) findViewById(R.id.w_empty);
        tv.setText("没有数据");
        // Whenever the list has no adapter or no rows, this text view is shown in its place.
        lv_sample.setEmptyView(tv);        
        tv_ym.setText(selectYMD.getYM());
        
        mHorizontalScrollView =(MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		// Tapping a strip item shows its year-month and loads the samples of that exact day
		// through getDataEx; the date strip itself is not refetched.
		mHorizontalScrollView.setOnItemClickListener(new com.example.customControls.MyHorizontalScrollView.OnItemClickListener() {

			@Override
			public void onClick(View view, DateItem data) {
                tv_ym.setText(data.getYM());
                // selectYMD gets a copy of the clicked DateItem's date, so the date picker later
                // writes its values into that copy only.
                selectYMD=new DateItem(data.getYear(),data.getMonth(),data.getDay());
                getDataEx(selectYMD.getYMD());
			}});
        
          tv_title=(TextView)this.findViewById(R.id.tabtitle);
          tv_title.setText(R.string.sampleMge);
		  
		  back=(ImageButton)this.findViewById(R.id.img_tabback);
		  back.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v){
				  SampleManageNoActivity.this.finish();		  

			}
		});        
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Read here, before Refresh, because getData and getDataEx hand address and token to the
		// worker threads, and the row buttons write into ad.
		ad=(AppData)getApplication();	
		token=(String) ad.getLoginUser().getCode();
		address=(String)ad.getAddress();
		Refresh();		
	}	
	/**
	 * Requests the date strip around selectYMD with the negative per-screen count, the same
	 * direction as the left arrow: if getmCountOneScreen(MWITH) returns 7, count is -7.
	 */
	public void Refresh() 
	{
		getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
	}	 
	private ProgressDialog mDialog;		
	private AppData ad;
	private String token;
	private String address;	
	/**
	 * The single ProgressDialog is created once and reused; it is only shown when hidden, so a
	 * second request while one is running does not stack dialogs.
	 */
	private void getData(String ymd, int count)
	{
		if (mDialog==null){mDialog=new ProgressDialog(this);}
		mDialog.setTitle("获取数据");
    	mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing()){mDialog.show();}
		new Thread(new GetWaitSampleInfoThread(this.address,this.token,ymd,count,handler)).start();
		
	}
	/**
	 * Same dialog handling as getData, but fetches the samples of one day; a ProjectSampleList
	 * arriving as message 2 replaces the list view's adapter.
	 */
	private void getDataEx(String ymd)
	{
		if (mDialog==null){mDialog=new ProgressDialog(this);}
		mDialog.setTitle("获取数据");
    	mDialog.setMessage("正在请求样品数据，请稍候...");
		if (!mDialog.isShowing()){mDialog.show();}
		new Thread(new GetWaitProjectSampleThread(this.address,this.token,ymd,handler)).start();
		
	}	
	    								
	/**
	 * Created as a field of the activity, so it is bound to the main thread and handleMessage may
	 * touch views. Every non-default case cancels mDialog, which is non-null because both request
	 * methods create it before starting a thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// The arrows are disabled while a paging request runs; every reply re-enables them.
			bt_left.setEnabled(true);
			bt_right.setEnabled(true);
			switch (msg.what)
			{
				// Cases 0 and 3 behave alike: toast the "result" string, and finish only when
				// "goBack" is true; a missing key counts as false.
				case 0:
					mDialog.cancel();
					Bundle b=msg.getData();
					Toast.makeText(SampleManageNoActivity.this,  b.getString("result"), Toast.LENGTH_SHORT).show();
					if (b.getBoolean("goBack", false)){
						SampleManageNoActivity.this.finish();
					}
					break;
				case 1:
					//获取样品事件返回
					mDialog.cancel();
					DateItemList dil=(DateItemList)msg.getData().getSerializable("result");					
					 // The first reply builds the adapter and fills the strip; later replies
					 // append through addDateItems and loadItem, so the strip grows as the arrows
					 // page.
					 if (mAdapter==null)    {
						 mAdapter=new HorizontalScrollViewAdapter(SampleManageNoActivity.this,dil.GetDats());
						 mHorizontalScrollView.initDatas(mAdapter);
					 }
					 else{
						 mAdapter.addDateItems(dil);
						 mHorizontalScrollView.loadItem();
					 }
					break;
				case 2:
					//获取样品表 Handler
					mDialog.cancel();
					ProjectSampleList datalist=(ProjectSampleList)msg.getData().getSerializable("result");					
					 // Each reply gets a new adapter, so the previous rows are dropped rather than
					 // merged.
					 lv_sample.setAdapter(new ListViewAdapter(datalist));					
					break;
				case 3:
					//获取样品表 Handler
					mDialog.cancel();
					Bundle b3=msg.getData();
					Toast.makeText(SampleManageNoActivity.this,  b3.getString("result"), Toast.LENGTH_SHORT).show();
					if (b3.getBoolean("goBack", false)){
						SampleManageNoActivity.this.finish();
					}
					break;										
				default:					
					break;
			}
		}
	};
	//按钮点击事件监听类
	class MyListener implements View.OnClickListener
	{
	@Override
	public void onClick(View v)
	{
		// Pages from the earliest date in the strip: the request starts one day before item 0 and
		// uses the negative per-screen count.
		if (v.getId()==R.id.bt_left){
			bt_left.setEnabled(false);
			bt_right.setEnabled(false);					
			DateItem data=mAdapter==null?null:mAdapter.getItem(0);
			// With no adapter yet there is nothing to page from and no request is sent, so the
			// arrows are re-enabled here instead of waiting for a reply.
			if (data!=null){
				data=data.datePlus(-1);
				tv_ym.setText(data.getYM());
				getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
			}else
			{bt_left.setEnabled(true);bt_right.setEnabled(true);	}						
		}
		else if (v.getId()==R.id.bt_right){
			bt_left.setEnabled(false);
			bt_right.setEnabled(false);					
			// Pages from the latest date: one day after the last item, with the positive
			// per-screen count.
			DateItem data=mAdapter==null?null:mAdapter.getItem(mAdapter.getCount()-1);
			if (data!=null){
				data=data.datePlus(1);
				tv_ym.setText(data.getYM());
				getData(data.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*1);
			}else
			{bt_left.setEnabled(true);bt_right.setEnabled(true);	}						
		}
		else if (v.getId()==R.id.bt_selectym)
		{
			 // The picker opens on selectYMD with its month turned back to 0-based. onDateSet is
			 // empty; the chosen date is read from the picker in the button handlers below.
			 final DatePickerDialog dpd=new DatePickerDialog(
				 SampleManageNoActivity.this,
				 new DatePickerDialog.OnDateSetListener()
				 {
		                            @Override
		                            public void onDateSet(DatePicker view, int year, int month, int day)
		                            {	
		                            	

		                            }
		         }
				,selectYMD.getYear()
				,selectYMD.getMonth()-1
				,selectYMD.getDay()
			  );				
            // This handler only dismisses, leaving selectYMD and the strip unchanged.
            dpd.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener()
            {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
		    });              
             // Copies the picker's date into selectYMD, adding 1 to its 0-based month, then
             // updates the header and reloads the strip in the same way Refresh does.
             dpd.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() 
             {
							@Override
							public void onClick(DialogInterface dialog, int which) {
	                        	   selectYMD.setYear(dpd.getDatePicker().getYear());
	                        	   selectYMD.setMonth(dpd.getDatePicker().getMonth()+1);
	                        	   selectYMD.setDay(dpd.getDatePicker().getDayOfMonth());
	                        	   dialog.dismiss();                         
	                        	   tv_ym.setText(selectYMD.getYM());
	                        	   getData(selectYMD.getYMD(),mHorizontalScrollView.getmCountOneScreen(MWITH)*-1);
	                           }
	            });                
			dpd.setOnDismissListener(new DialogInterface.OnDismissListener()
	        {
						@Override
						public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							
					}
			});	                
			// Touching outside also dismisses, without changing the date.
			dpd.setCanceledOnTouchOutside(true);
			dpd.show();			
		}
	}
	}	
	/**
	 * Binds a ProjectSampleList to the rows of lv_sample; count and items come straight from the
	 * list, and each row's id is its position.
	 */
	public class ListViewAdapter extends BaseAdapter
	{
		 private LayoutInflater mLayoutInflater;
		 private ProjectSampleList Datas;
	
		 public ListViewAdapter(ProjectSampleList datas)
	     {
		     mLayoutInflater = LayoutInflater.from(SampleManageNoActivity.this);
	 		 Datas=datas;		 	  		 
	     }	
		 /**
		  * Replaces rather than appends: the held list is cleared, then every item of dataList is
		  * copied in, in order.
		  */
		 public void AddItems(ProjectSampleList dataList){
				Datas.GetDats().clear();
				for (ProjectSample item:dataList.GetDats()){
					Datas.GetDats().add(item);
				}
				
			}

		 @Override
		 public int getCount() 
		 {			
			 return Datas.size();
		 }
		
		 @Override
		 public Object getItem(int position)
		 {			
			 return Datas.get(position);
		 }
		
		 @Override
		 public long getItemId(int position)
		 {			
			 return position;
		 }
		    /**
		     * Rows are recycled: the layout is inflated and its children looked up only when
		     * convertView is null, otherwise the cached ViewHolder is reused.
		     */
		    @Override  
		    public View getView(final int position, View convertView, ViewGroup parent) 
		    {  
		        ViewHolder view;  
		        
		        if (convertView == null) 
		        {  
		            convertView = mLayoutInflater.inflate(R.layout.listview_item_waitsample, null);   
		           convertView.setBackground(getResources().getDrawable( R.drawable.sampletype_bg ));                    
		            view = new ViewHolder(); 
		            view.tv_jcfl = (TextView) convertView.findViewById(R.id.tv_jcfl);
		            view.tv_gcmc = (TextView) convertView.findViewById(R.id.tv_gcmc);
		            view.tv_wtdw = (TextView) convertView.findViewById(R.id.tv_wtdw);
		            view.tv_ypmc = (TextView) convertView.findViewById(R.id.tv_ypmc);
		            view.tv_gcbw = (TextView) convertView.findViewById(R.id.tv_gcbw);
		            view.bt_jxsy = (Button) convertView.findViewById(R.id.bt_jxsy);
		            view.bt_ckxx = (Button) convertView.findViewById(R.id.bt_ckxx);
		            convertView.setTag(view); 
		        } 
		        else 
		        {  
		            view = (ViewHolder) convertView.getTag();  
		        }  
		        
		       final ProjectSample data=Datas.get(position);
		       view.tv_jcfl.setText(data.getMatCate());
		       view.tv_gcmc.setText(data.getProjectName());
		       view.tv_wtdw.setText(data.getReportUnit());
		       view.tv_ypmc.setText(data.getSampleName());
		       view.tv_gcbw.setText(data.getProjectPart());
		       // The sample is set as the button's tag on every bind, so on a recycled row the
		       // listener reads the sample now shown, not the one first bound.
		       view.bt_jxsy.setTag(data);
			   view.bt_jxsy.setOnClickListener(
			   new View.OnClickListener() 
			   {
					@Override
					public void onClick(View v) 
					{	 
						ProjectSample data=(ProjectSample)v.getTag();							
						// The sample code reaches the scan activity only through the shared
						// AppData.compareCode, since the intent carries no extras.
						ad.compareCode=data.getCode();
						Intent intent=new Intent();						
						intent.setClass(SampleManageNoActivity.this,SampleMgeActivityCapture.class);
						SampleManageNoActivity.this.startActivity(intent);
					}
				});
			   view.bt_ckxx.setTag(data);
			   view.bt_ckxx.setOnClickListener(new View.OnClickListener()
			   {
					@Override
					public void onClick(View v) 
					{
						ProjectSample data=(ProjectSample)v.getTag();						
					    Bundle b = new Bundle();
					    // Passes the code and SOURCE 1 as extras and also sets compareCode, like
					    // the other button.
					    b.putString(SampleManageSuccessActivityEx.SUPERVISECODE, data.getCode());		
					    b.putInt(SampleManageSuccessActivityEx.SOURCE,1);
					    ad.compareCode=data.getCode();
						Intent intent=new Intent();
						intent.putExtras(b);
						intent.setClass(SampleManageNoActivity.this,SampleManageSuccessActivityEx.class);
						SampleManageNoActivity.this.startActivity(intent);
					}
				    });						       
		       
		       return convertView;  
		    }  
		 
	}
	/**
	 * Holds a row's child views and is stored as the row's tag, so findViewById runs once per
	 * inflated row.
	 */
	class ViewHolder   
	{  
	   TextView tv_jcfl; 
	   TextView tv_gcmc; 
	   TextView tv_wtdw; 
	   TextView tv_ypmc; 
	   TextView tv_gcbw; 
	   Button bt_jxsy; 
	   Button bt_ckxx; 
	}  	
}
