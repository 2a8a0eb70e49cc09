/*
 * Shows a test report looked up by a code taken from the intent. onCreate reads the code and type,
 * sends all three buttons to one listener, and caches the server address and login code. Each
 * onResume starts a GetTestReportByGuidThread, which replies through the handler. On success the
 * element list is drawn as text rows, and three supervise-code entries are saved: the pdf name and
 * path, the report number and the report identifier. The pdf button and the edit-record button
 * pass these values on to PdfActivity and ReportInfoModifyRecActivity. Until a reply arrives,
 * those fields keep their initial values.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CollectionSample;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoList;
import com.example.entitybase.DataItem;
import com.example.myThread.GetTestReportByGuidThread;

@SuppressWarnings("deprecation")
public class ReportInfoShowActivity extends Activity{
	/**
	 * The value stored under this key is used as the lookup code (qrCode), not as the report guid
	 * passed on later.
	 */
	public static String REPORTGUID = "reportGuid";
	public static String REPORTTYPE = "type";
	private int textSize = 18;
	private ImageButton back;
	private ImageButton bt_pdfshow;
	private ImageButton bt_editRec;
	private TextView tv_title;
	private ProgressDialog mDialog;
	private String token;
	private String address = "";
	private LinearLayout reportRoot;
	private String qrCode;
	private String fileName = "";
	private String path = "";
	private String guid;
	private String type;
	private String reportNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
		//去掉标题栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_reportinfo_show);
        
		Log.i("ReportInfoShowActivity", "ReportInfoShowActivity->onCreate");
		Intent in = getIntent();
		Bundle bd = in.getExtras();
		// Sent as the request code; the guid forwarded to the change-history screen comes from the
		// response instead.
		qrCode = bd.getString(REPORTGUID);
		type = bd.getString(REPORTTYPE);
		
		reportRoot = (LinearLayout)findViewById(R.id.reportInfo);
		
		tv_title = (TextView)findViewById(R.id.tabtitle);
		tv_title.setText(R.string.Jcbgyz);
		back = (ImageButton)findViewById(R.id.img_tabback);
		back.setOnClickListener(new MyListener());
		bt_pdfshow = (ImageButton)findViewById(R.id.bt_pdfshow);
		bt_pdfshow.setOnClickListener(new MyListener());
		bt_editRec = (ImageButton)findViewById(R.id.bt_editRec);
		bt_editRec.setOnClickListener(new MyListener());
		Display display = getWindowManager().getDefaultDisplay(); 
		// Picks a size tier from the display width: 540 or less gives 15, above 1280 gives 20, and
		// anything else keeps 18; a width of 720, for example, stays at 18.
		int width = display.getWidth();  
		if( width<= 540) 
		{
			textSize = 15;
		}
		else if( width> 1280) 
		{
			textSize =20;
		}
		 
		//初始化客户端地址
        AppData ad=(AppData) getApplication();
        // Read once at creation, unlike the change-history screen, which reads them again on every
        // resume.
        address = ad.getAddress();
        token = ad.getLoginUser().getCode();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume requests the report again, so returning from the PDF or change-history
		// screen reloads it.
		getData();					
	}
		
    private void getData()
    {
    	// A new dialog is built for every request.
    	mDialog = new ProgressDialog(this);
        mDialog.setTitle("获取数据");
        mDialog.setMessage("正在请求服务器数据，请稍候...");
        if(!this.isFinishing() && !mDialog.isShowing())
        {
        	mDialog.show();
        }
        new Thread(new GetTestReportByGuidThread(address,token,qrCode,handler)).start();
    }
    
	/**
	 * Created on the main thread, so its callbacks run there and may update views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					mDialog.cancel();
					Bundle b = msg.getData();
					String strValue = b.getString("result");
					Toast.makeText(getApplicationContext(), strValue, Toast.LENGTH_LONG).show();
					// A failure reply may also ask to close this screen through the goBack flag,
					// which defaults to false.
					Boolean gb = b.getBoolean("goBack", false);
					if(gb)
						finish();
					break;
				case 1:
					mDialog.cancel();
					Bundle bd = msg.getData();
					CollectionSample sample = (CollectionSample)bd.getSerializable("result");
					ConstructionView(sample.getElementList());
					
					// Each entry is looked up by its label. When an entry is missing, the earlier
					// value stays, which means an empty string for the pdf name and path. For the
					// pdf entry, the name is the file name and the code is the path.
					DataItem dt = sample.getSuperviseCodes().Find("pdf报告");
					if (dt!=null){
						fileName = dt.getName();
						path = dt.getCode();
					}	
					DataItem ditem = sample.getSuperviseCodes().Find("报告编号");
					if (ditem!=null){
						reportNumber = ditem.getName();
					}	
					DataItem dGuid = sample.getSuperviseCodes().Find("报告标识符");
					if (dGuid!=null){
						// This identifier is what the edit-record button sends on as the report
						// guid.
						guid = dGuid.getName();
					}
					break;
				}
		}
	};

	public void ConstructionView(ElementInfoList elementList){		
		// An empty list leaves any rows drawn earlier in place; a non-empty list first clears
		// them.
		if(elementList.size() != 0)
		{				
			reportRoot.removeAllViews();
			LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT  );
			// One LayoutParams object is shared by every row; each row gets a 10-pixel top and
			// left margin.
			lp_title.topMargin = 10;
			lp_title.leftMargin = 10;
			for(int i = 0; i<elementList.size();i++){
				ElementInfo data = elementList.get(i);
				TextView title = new TextView(this);
				title.setTextSize(16);
				// The entry titled "注意" is drawn in red and all others in grey.
				if(data.getTitle().equals("注意")){	
					title.setTextColor(getResources().getColor(R.color.red));
				}
				else{
					title.setTextColor(getResources().getColor(R.color.grey));
				}	
				title.setText(data.getTitle() + "："+data.getValue());
				title.setLayoutParams(lp_title);
				reportRoot.addView(title);
			}
		}
	}
    
    /**
     * One listener for all three buttons, dispatched by view id.
     */
    private class MyListener implements View.OnClickListener{		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_tabback){
				finish();
			}
			else if(v.getId() == R.id.bt_pdfshow){
				Bundle bd = new Bundle();
				// Passes whatever the last reply set; these are empty strings if no reply has
				// arrived or it had no pdf entry.
				bd.putString(PdfActivity.FILENAME, fileName);
				bd.putString(PdfActivity.FILEPATH, path);
				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(ReportInfoShowActivity.this, PdfActivity.class);
				startActivity(intent);
			}
			else if(v.getId() == R.id.bt_editRec){
				Bundle bd = new Bundle();
				// guid is null until a reply that includes the identifier entry has arrived.
				bd.putString(ReportInfoModifyRecActivity.REPORTGUID, guid);
				bd.putString(ReportInfoModifyRecActivity.REPORTTYPE, type);
				bd.putString(ReportInfoModifyRecActivity.REPORTNUMBER,reportNumber);
				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(ReportInfoShowActivity.this, ReportInfoModifyRecActivity.class);
				startActivity(intent);
			}
		}
	} 

}
