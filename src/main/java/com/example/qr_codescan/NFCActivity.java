/*
 * Activity that gets a card number and hands it back to its caller under the CARDNO extra with
 * result code 100, then finishes. The number comes either from an NFC tag or from ten characters
 * entered into a field that shows no soft keyboard. onCreate shows an NFC or no-NFC hint based on
 * initNfcAdapter. While the activity is in the foreground, onResume and onPause turn foreground
 * dispatch on and off, so tags reach onNewIntent of this same instance. The pending intent pi is
 * shared between initNfcAdapter and onResume.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytools.UtilTool;
import com.example.textapp.R;

public class NFCActivity extends Activity {
	private NfcAdapter nfcAdapter;
	private ImageView scalePic;
	private EditText etscancode;
	private TextView tv_title;
	private ImageButton back;
	/**
	 * Extra key under which the card number is returned from both input paths.
	 */
	public static String CARDNO="CardNo";;
	private PendingIntent pi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sample_manage_nfc_ex);
		Intent in=getIntent();
		in.getExtras();
		scalePic = (ImageView) findViewById(R.id.scalePic);
		etscancode = (EditText) findViewById(R.id.etscancode);		
		etscancode.addTextChangedListener(new TextFilter(etscancode));
		etscancode.setInputType(InputType.TYPE_NULL); // 设置不弹出系统键盘
		// 并且阻止了光标的显示
		tv_title = (TextView) findViewById(R.id.tabtitle);
		tv_title.setText(R.string.sampleMge);
		back = (ImageButton) findViewById(R.id.img_tabback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//增加nfc设备获取
		if(initNfcAdapter()){
			scalePic.setImageResource(R.drawable.hint_nfc);	
		}else{
			scalePic.setImageResource(R.drawable.hint_nonfc);
		}
	}
    /**
     * Returns true whenever the device has an adapter, even a disabled one; pi is only built when
     * the adapter is enabled.
     */
    public boolean  initNfcAdapter(){		
		boolean hasnfc=true;
		//增加nfc设备获取
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
        	//设备无nfc设备
        	hasnfc=false;
        }
        else
        {     	
        	//判断nfc是否开启
	        if (nfcAdapter.isEnabled()) {
	    		// SINGLE_TOP makes the dispatched tag arrive at onNewIntent of the running
	    		// activity instead of starting a new copy.
	    		pi = PendingIntent.getActivity(this, 0,
	                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	        }
        }
		return hasnfc;
	}
	@Override
	public void onResume() {
		super.onResume();	  
		if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
            	
            } else {
	        	// 2、设置窗口获得焦点时接收到nfc请求
                if (pi == null) {
                    // Built here when the adapter was off during onCreate and has since been
                    // turned on.
                    pi = PendingIntent.getActivity(this, 0,
                            new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                }
                // Null filters and tech lists route every discovered tag to this activity; the
                // matching disable in onPause must run before the activity leaves the foreground.
                nfcAdapter.enableForegroundDispatch(this, pi, null, null);
            }
        }
		// Focus goes to etscancode so any entered characters land in the field that TextFilter
		// watches.
		etscancode.requestFocus();
	}

	/* 用于接受nfc卡信息，并返回调用页面 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // UtilTool turns the byte-reversed tag id into an int.
        int i= UtilTool.bytes2Int(UtilTool.reverseOrder(tag.getId()),0,4);
        // Masking with 0xFFFFFFFFL reads the int as unsigned, so -1 becomes 4294967295 rather than
        // "-1"; a 32-bit unsigned value has at most 10 digits, matching the width 10 given to
        // BeforeFill.
        String card=UtilTool.BeforeFill(String.valueOf(i & 0xFFFFFFFFL), 10, '0');

        Log.i("nfc-id",card);
        Intent data = new Intent();
        data.putExtra(CARDNO,card);
        // Result code 100 is the same one the typed path in TextFilter sends.
        setResult(100, data);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
            	
            } else {
            	// 2、设置窗口失去焦点时取消接收nfc请求
                nfcAdapter.disableForegroundDispatch(this);
            }
        }
	}

	/**
	 * Watches the scan field and returns its text as the card number once it reaches exactly ten
	 * characters.
	 */
	class TextFilter implements TextWatcher {

		private EditText editText;

		public TextFilter(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String carNo = editText.getText().toString();
			// Ten matches the width of NFC card numbers, so a number entered one character at a
			// time is sent as the tenth character arrives.
			if (carNo.length() == 10) {
				// Clearing the field fires afterTextChanged again with empty text, which fails the
				// length check and does nothing.
				editText.setText("");
	
				Intent data = new Intent();
				data.putExtra(CARDNO, carNo);
				setResult(100, data);
				NFCActivity.this.finish();
			}
		}

	}
}
