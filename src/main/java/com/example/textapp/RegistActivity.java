/*
 * Shows the registration layout and offers only a way back: the back button and the hardware back
 * key both finish with a left_in/right_out transition.
 */
package com.example.textapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

public class RegistActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		//返回上一界面
		this.findViewById(R.id.bt_registback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistActivity.this.overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
				RegistActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//捕获返回按键的事件，finish掉此Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
			RegistActivity.this.finish();  
        } 
		// The key event still goes to the default handling after the activity has been finished.
		return super.onKeyDown(keyCode, event);
	}
}
