/*
 * Fragment form of the NFC scan screen for DetectUnitSampleMgeTabActivity, whose initNfcAdapter
 * picks the hint image and which supplies compareCode on each request. A card number from a tag or
 * from ten characters in the scan field opens a progress dialog and starts a
 * CheckScanSampleInfoThread, which replies through myhandler. Reply 0 shows a toast; reply 1 sets
 * AppData.TabIndex to 0 and opens SampleManageSuccessActivity with the result as its supervise
 * code.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.myThread.CheckScanSampleInfoThread;
import com.example.mytools.UtilTool;

public class SampleManageNFCFragment extends Fragment
{
	private ImageView scalePic;
	private EditText etscancode;
	private ProgressDialog mDialog;	
	private AppData ad;  
	private String token;
	private String address;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		View view= inflater.inflate(R.layout.activity_sample_manage_nfc, null);
		scalePic=(ImageView) view.findViewById(R.id.scalePic);
		etscancode=(EditText) view.findViewById(R.id.etscancode);
		etscancode.addTextChangedListener(new TextFilter(etscancode));
		etscancode.setInputType(InputType.TYPE_NULL);
		// The cast throws ClassCastException if this fragment is placed in any other activity.
		if(((DetectUnitSampleMgeTabActivity)getActivity()).initNfcAdapter())
		{
			scalePic.setImageResource(R.drawable.hint_nfc);			
		}
		else
		{
			scalePic.setImageResource(R.drawable.hint_nonfc);	
		}
		// These values are cached for the first request, and AddSupervisionCode refreshes them
		// before every request.
		ad = ((AppData)getActivity().getApplication());
		token = ad.getLoginUser().getCode();
		address=ad.getAddress();
		return view;
	}
	@Override
    public void onResume() 
	{
        super.onResume();
        etscancode.requestFocus();
    }
	

	/**
	 * Fragment has no onNewIntent callback, so this method runs only when code calls it. The id
	 * conversion matches the activity's: masking makes the int unsigned (-2 becomes 4294967294),
	 * which is at most ten digits for the width-10 BeforeFill.
	 */
	public void onNewIntent(Intent intent)
	{
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);				
		int i = UtilTool.bytes2Int(UtilTool.reverseOrder(tag.getId()), 0, 4);
		String card = UtilTool.BeforeFill(String.valueOf(i & 0xFFFFFFFFL), 10, '0');
		Log.i("nfc-id", card);
		AddSupervisionCode(card);

	}
		
	 private  void AddSupervisionCode(String carNo)
	    {    		
	    	// The dialog is created once on the host activity and reused, and isShowing keeps a
	    	// second scan from showing it again.
	    	if (mDialog == null)
			{
				mDialog = new ProgressDialog(getActivity());
			}
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			if (!mDialog.isShowing())
				mDialog.show();
			ad = ((AppData) getActivity().getApplication());
			token = ad.getLoginUser().getCode();
			address = ad.getAddress();
			
			// compareCode is read from the host on every request instead of being cached.
			String compareCode=((DetectUnitSampleMgeTabActivity)getActivity()).getCompareCode();
			Thread addrsThread = new Thread(
					new CheckScanSampleInfoThread(address,token,carNo, compareCode, "芯片", myhandler));
			addrsThread.start();
	    }
	    /**
	     * Created on the main thread during construction, so handleMessage runs there and may
	     * touch the dialog and views.
	     */
	    Handler myhandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what) 
				{
				case 0:
					mDialog.cancel();
					// A reply can arrive after the fragment is detached; getActivity() is then
					// null and the result is dropped, although the dialog is still cancelled.
					if (getActivity() == null)
						break;
					Toast.makeText(getActivity(), msg.getData().getString("result"), Toast.LENGTH_LONG).show();
					
					break;
				case 1:
					mDialog.cancel();
					if (getActivity() == null)
						break;
					Bundle b=new Bundle();
					b.putString(SampleManageSuccessActivity.SUPERVISECODE, msg.getData().getString("result"));
					// TabIndex is static state on AppData, shared app-wide, and is set to 0 before
					// the success screen opens.
					AppData.TabIndex=0;
					Intent intent =new Intent();
					intent.putExtras(b);
					intent.setClass(getActivity(), SampleManageSuccessActivity.class);
					startActivity(intent);
					
				default:
					break;
				}
			}
		};
		/**
		 * Submits the field's text as a card number once it reaches exactly ten characters, the
		 * same length onNewIntent produces.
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
	        		// Clearing the field re-enters afterTextChanged with empty text, which fails
	        		// the length check, so no second request is sent.
	        		editText.setText("");
	        		AddSupervisionCode(carNo);
	        	}        					

	        }
	}
		
}
