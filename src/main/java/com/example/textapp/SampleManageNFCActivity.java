/*
 * Takes a card number either from an NFC tag or from ten characters entering the scan field, shows
 * a progress dialog, and starts a CheckScanSampleInfoThread with the card number, login token,
 * server address and the app's compareCode. Replies come back through myhandler: what 0 shows the
 * result text as a toast, and what 1 opens SampleManageSuccessActivityEx with the result as its
 * supervise code. Tag intents reach onNewIntent only while the activity is resumed, because
 * foreground dispatch is switched on in onResume and off in onPause.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.myThread.CheckScanSampleInfoThread;
import com.example.mytools.UtilTool;

public class SampleManageNFCActivity extends Activity 
{
	private EditText etscancode;
	private ImageView scalePic;
	private NfcAdapter nfcAdapter;
	private PendingIntent pi; 
	public static String COMPARECODE = "compareCode";
	private ProgressDialog mDialog;	
	private AppData ad;  
	private String token;
	private String address;
	private ImageButton back;
	private TextView tv_title;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏 
		setContentView(R.layout.activity_sample_manage_nfc_ex);	
		scalePic=(ImageView) findViewById(R.id.scalePic);
		etscancode=(EditText) findViewById(R.id.etscancode);
		etscancode.addTextChangedListener(new TextFilter(etscancode));
		// TYPE_NULL keeps the soft keyboard from opening, but characters from key events still
		// reach the field and its TextFilter.
		etscancode.setInputType(InputType.TYPE_NULL);
		tv_title=(TextView)findViewById(R.id.tabtitle);
		tv_title.setText(R.string.sampleMge);
		back=(ImageButton)findViewById(R.id.img_tabback);
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				SampleManageNFCActivity.this.finish();
			}
		});		
		// The hint image shows only whether the device has an adapter at all; an adapter that is
		// switched off still gets hint_nfc.
		if(initNfcAdapter())
		{
			scalePic.setImageResource(R.drawable.hint_nfc);			
		}
		else
		{
			scalePic.setImageResource(R.drawable.hint_nonfc);	
		}
		// These values are cached for the first request, and AddSupervisionCode reads them again
		// before every request.
		ad = ((AppData)getApplication());
		token = ad.getLoginUser().getCode();
		address=ad.getAddress();
	}
		
	/**
	 * Returns false only when the device has no adapter; an adapter that is present but off still
	 * returns true and leaves pi null, which onResume handles. SINGLE_TOP sends the tag intent
	 * back to this running instance through onNewIntent instead of starting a new one.
	 */
	public boolean initNfcAdapter() 
	{
		 boolean result=true;
		 nfcAdapter=NfcAdapter.getDefaultAdapter(this); 
	    if(nfcAdapter==null)
	    {
	    	result=false;
	    }
	    else if (nfcAdapter.isEnabled()) 
	    {//isEnabled()是判断设备是否打开了NFC功能
			pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		}
	    return result;
	}
	 @Override
    public void onResume() 
	 {
        super.onResume();
        // pi is created here when NFC was switched on after initNfcAdapter ran.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) 
        {
            if (pi == null)
            {
                pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            }
            // With null filters and tech lists, every discovered tag goes to this activity while
            // it is in the foreground.
            nfcAdapter.enableForegroundDispatch(this, pi, null, null);
        } 
        etscancode.requestFocus();
    }
	 @Override
    public void onPause() 
	{
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) 
        {
            // Foreground dispatch has to be turned off before onPause returns, and this call pairs
            // with the enable in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
	
	 @Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);		
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) 
		{
			byte[] bb = tag.getId();
			if(bb!=null)
			{
				// An int is built from four bytes at offset 0 of the reordered tag id.
				int i = UtilTool.bytes2Int(UtilTool.reverseOrder(bb), 0, 4);
				// Masking with 0xFFFFFFFFL reads the int as unsigned, so i = -2 becomes
				// 4294967294; the largest value, 4294967295, has ten digits, so width 10 fits
				// every id and matches the ten-character length TextFilter waits for.
				String card = UtilTool.BeforeFill(String.valueOf(i & 0xFFFFFFFFL), 10, '0');
				Log.i("nfc-id", card);
				AddSupervisionCode(card);
			}
			
		}

	}	
	 private  void AddSupervisionCode(String carNo)
	    {    		
	    	// One dialog is kept and reused, and the isShowing check stops a second scan during a
	    	// pending request from showing it twice.
	    	if (mDialog == null)
			{
				mDialog = new ProgressDialog(SampleManageNFCActivity.this);
			}
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			if (!mDialog.isShowing())
				mDialog.show();
			// The token and address are read again here so each request uses the current values
			// from AppData.
			ad = ((AppData) getApplication());
			token = ad.getLoginUser().getCode();
			address = ad.getAddress();
			
			// The request runs off the UI thread, and its results arrive as messages on myhandler,
			// which was created on the main thread and so runs there.
			Thread addrsThread = new Thread(
					new CheckScanSampleInfoThread(address,token,carNo, ad.compareCode, "芯片", myhandler));
			addrsThread.start();
	    }
	    Handler myhandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what) 
				{
				// In both cases the dialog is cancelled first; what 0 carries text under "result"
				// and shows it as a long toast.
				case 0:
					mDialog.cancel();
					Toast.makeText(SampleManageNFCActivity.this, msg.getData().getString("result"), Toast.LENGTH_LONG).show();
					
					break;
				case 1:
					mDialog.cancel();
					Bundle b=new Bundle();
					b.putInt(SampleManageSuccessActivityEx.SOURCE, 2);
					b.putString(SampleManageSuccessActivityEx.SUPERVISECODE, msg.getData().getString("result"));
					Intent intent =new Intent();
					intent.putExtras(b);
					intent.setClass(SampleManageNFCActivity.this, SampleManageSuccessActivityEx.class);
					SampleManageNFCActivity.this.startActivity(intent);
					
				default:
					break;
				}
			}
		};
		/**
		 * Treats the field as a scan buffer: when its text is exactly ten characters long, it is
		 * cleared and submitted as a card number.
		 */
		class TextFilter implements TextWatcher {  
			private EditText editText;
	 
	        public TextFilter(EditText editText) 
	        {
	        	this.editText=editText;
	        }
	 
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) 
	        {
	            
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) 
	        {
	            
	        }
	 
	        /* 
	         * 输入满10个字符后视为一个卡号，清空输入框并提交查询
	         * */
	        @Override
	        public void afterTextChanged(Editable s) 
	        {	        	
	        	String carNo = editText.getText().toString();
	        	if(carNo.length()==10)
	        	{
	        		// Clearing the field fires afterTextChanged again with empty text, which fails
	        		// the length check, so there is no loop, and the field is free for the next
	        		// code.
	        		editText.setText("");
	        		AddSupervisionCode(carNo);
	        	}        					

	        }
	}
		
}
