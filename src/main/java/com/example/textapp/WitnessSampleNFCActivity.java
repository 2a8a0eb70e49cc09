/*
 * Reads a supervision code from an NFC tag or from ten characters entering a text field, and looks
 * it up on the server. Both sources end in AddSupervisionCode, which shows a progress dialog and
 * runs ScanSampleResultThread with the server address and login code from AppData. That thread
 * reports back to myhandler on the UI thread: kind 1 is split into code and category and opens
 * WitnessSampleShowActivity, and kind 0 shows the returned text. Foreground dispatch is switched
 * on in onResume and off in onPause, so tags reach this activity only while it is visible.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.myThread.ScanSampleResultThread;
import com.example.mytools.UtilTool;

public class WitnessSampleNFCActivity  extends Activity{
	private NfcAdapter nfcAdapter;
	private PendingIntent pi;
	private ImageView scalePic;
	private EditText etscancode;
	private AppData ad;
	private String token,address;
	private TextView tv_title;
	private ImageButton back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sample_manage_nfc_ex);
		scalePic=(ImageView)findViewById(R.id.scalePic);
		etscancode = (EditText) findViewById(R.id.etscancode);
		etscancode.addTextChangedListener(new TextFilter(etscancode));
		// TYPE_NULL keeps the soft keyboard away; text can still arrive from hardware key input,
		// and TextFilter catches it.
		etscancode.setInputType(InputType.TYPE_NULL);
		
		tv_title = (TextView) this.findViewById(R.id.tabtitle);
		tv_title.setText(R.string.jzsy);
		back = (ImageButton)this.findViewById(R.id.img_tabback);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WitnessSampleNFCActivity.this.finish();
			}
		});
		
		if(initNfcAdapter()){
			scalePic.setImageResource(R.drawable.hint_nfc);
		}else{
			scalePic.setImageResource(R.drawable.hint_nonfc);
		}
		ad = ((AppData)WitnessSampleNFCActivity.this.getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
	}
	//初始化NFC适配器
	public boolean initNfcAdapter(){
		boolean result=true;
		nfcAdapter=NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter==null){
			result= false;
		}else if (!nfcAdapter.isEnabled()){
			Toast.makeText(getApplicationContext(), "NFC功能未启用", Toast.LENGTH_LONG).show();
			this.finish();
		}else{
			// SINGLE_TOP sends a dispatched tag back to this running instance through onNewIntent
			// instead of starting a new one.
			Intent intent = new Intent(this,this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	       	pi=PendingIntent.getActivity(this, 0, intent,0);
		}
		return result;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			// Null filters and tech lists route every discovered tag to this activity while it is
			// in the foreground.
			nfcAdapter.enableForegroundDispatch(this, pi, null, null);
        }
		etscancode.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null && nfcAdapter.isEnabled()){
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag!=null){
			byte[] bb = tag.getId();
			if (bb!=null){
				// The tag ID goes through UtilTool.reverseOrder, and bytes2Int then reads 4 bytes
				// starting at offset 0.
				int i = UtilTool.bytes2Int(UtilTool.reverseOrder(bb),0,4);
				// Masking with 0xFFFFFFFFL reads the int as unsigned, so -1 becomes 4294967295
				// instead of "-1". That value has at most 10 digits, and BeforeFill is called with
				// width 10 and '0', the same length TextFilter waits for.
				String card = UtilTool.BeforeFill(String.valueOf(i & 0xFFFFFFFFL),10, '0');
				Log.i("nfc-id", card);
				AddSupervisionCode(card);
			}
		}
	}

	private ProgressDialog mDialog;
	private void AddSupervisionCode(String carNo) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		
		// AppData is read again here, so each lookup uses the current login code and address.
		ad =  ((AppData) WitnessSampleNFCActivity.this.getApplication());
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		new Thread(new ScanSampleResultThread(address,token,carNo,"芯片",myhandler)).start();
	}

	Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 0 carries message text in "result" and what 1 carries the lookup result there;
			// both close the dialog first.
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Bundle bundle0 = msg.getData();
				Toast.makeText(WitnessSampleNFCActivity.this, bundle0.getString("result"), Toast.LENGTH_LONG).show();
				break;

				case 1:// 返回追加监督码信息
					mDialog.cancel();
					Bundle bundle1 = msg.getData();
					
					Bundle b = new Bundle();
					// A result of the form "code|category" gives ss[0] and ss[1]; a result without
					// '|' has no ss[1] and gets an empty category.
					String[] ss = bundle1.getString("result").split("\\|");
					b.putString(WitnessSampleShowActivity.SUPERVISECODE,ss[0]);
					b.putString(WitnessSampleShowActivity.SUPERVISECATEGORY, ss.length > 1 ? ss[1] : "");
					
					Intent intent = new Intent();
					intent.putExtras(b);
					intent.setClass(WitnessSampleNFCActivity.this, WitnessSampleShowActivity.class);
					WitnessSampleNFCActivity.this.startActivity(intent);
					break;
			}
		}

	};

	class TextFilter implements TextWatcher {
		private EditText editText;

		public TextFilter(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only exactly 10 characters start a lookup. Clearing the field makes this callback
			// run again with empty text, which does nothing, and leaves the field ready for the
			// next code.
			String carNo = editText.getText().toString();
			if (carNo.length()==10){
				editText.setText("");
				AddSupervisionCode(carNo);
			}
		}
	}
}
