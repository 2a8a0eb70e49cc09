/*
 * Hosts one of two child fragments, QR scanning or NFC, in R.id.content and switches between them
 * when a button is tapped. The active button turns green. index remembers which child is in place,
 * so that onNewIntent forwards intents only when the NFC child is showing. Opening the NFC tab
 * requires the host to be a DetectUnitSampleMgeTabActivity that reports NFC as enabled.
 */
package com.example.textapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

/**
 * 样品管理界面
 */
public class SampleManageFragment extends Fragment {
	
	private FragmentManager fragmentManager;
	private Fragment fragment;
	private View rootView;
	private Button bt_scancode;
	private Button bt_scannfc;
	/**
	 * 0 means the QR child and any other value the NFC child. It starts at 0, so the first view
	 * shows QR, and a rebuilt view reopens the last tab chosen.
	 */
	private int index;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_sample_manage,container, false);
        bt_scancode = (Button)rootView.findViewById(R.id.bt_scancode);
        bt_scannfc = (Button)rootView.findViewById(R.id.bt_scannfc);
        // The child manager ties the inner fragments to this fragment's lifecycle rather than the
        // activity's.
        fragmentManager = getChildFragmentManager();
        
        bt_scancode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initFragment(0);
				bt_scancode.setTextColor(Color.GREEN);
				bt_scannfc.setTextColor(getResources().getColor(R.color.likewhite));				
			}
		});
        
        bt_scannfc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity is cast directly. When NFC is off, a toast is shown and the
				// current child stays in place.
				if(!((DetectUnitSampleMgeTabActivity)getActivity()).nfcIsEnabled())
				{
					Toast.makeText(getActivity(), "设备未启用NFC功能！", Toast.LENGTH_LONG).show();
					return;
				}
				initFragment(1);
				bt_scancode.setTextColor(getResources().getColor(R.color.likewhite));
				bt_scannfc.setTextColor(Color.GREEN);				
			}
		});
        initFragment(index);
        return rootView;
    }
	
	public void initFragment(int index){
		// Saved before the swap, so onNewIntent knows which fragment type is in place.
		this.index = index;
		switch(index)
		{
		case 0:
			fragment = new SampleManageQRFragment();
			break;
		default:
			fragment = new SampleManageNFCFragment();
			break;
		}
		// Each call builds a fresh child and replaces the old one, so tapping the active button
		// again restarts that tab.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commit();
	}
   
    public void onNewIntent(Intent intent) {
    	// The forward happens only when a non-zero index, set by initFragment, has put the NFC
    	// child in fragment, so the cast holds; the host must call this method itself.
    	if(index != 0)
			((SampleManageNFCFragment)fragment).onNewIntent(intent);
    }	
	
}
