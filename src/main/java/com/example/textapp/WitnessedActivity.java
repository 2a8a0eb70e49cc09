/*
 * Declares an Activity whose onCreate only runs the base setup and builds an empty LinearLayout.
 * The other fields hold views, a progress dialog, form data and request strings, and they keep
 * their empty or default starting values.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;

import java.util.ArrayList;
import java.util.List;

public class WitnessedActivity extends Activity 
{
	private Context cotxt;
	private ImageButton img_back;
	
	private TextView title;
	
	private ScrollView sv;
	private LinearLayout linearLayout;
	/**
	 * Initialised at construction, so the list is non-null and empty before onCreate runs.
	 */
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	/**
	 * Built in onCreate, once the activity's base context is attached.
	 */
	private LinearLayout empty;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate must run first, because Android throws if an Activity's onCreate does not
		// call through to it.
		super.onCreate(savedInstanceState);
		empty=new LinearLayout(this);
	}
	
	private ProgressDialog mDialog = null;
	private AppData ad;
	private FormInfo forminfo = new FormInfo();
	private String sampleId = "";
	// Token NO.
	private String token = "";
	// 被监督方标识
	private String address = "";
	private String errorStr = "";
	private boolean isReady = false;
	private boolean isSuperviseCode = true;
}
