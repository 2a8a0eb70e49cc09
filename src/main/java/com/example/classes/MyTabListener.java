/*
 * Action-bar tab listener that holds a tab's title and Fragment and reports tab selection to an
 * optional ICallBack with the tab's position.
 */
package com.example.classes;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class MyTabListener implements ActionBar.TabListener {
	private final String Title;
	private final Activity mActivity;
	private Fragment mFragment;

	public MyTabListener(Activity activity, String title, Fragment f,
			ICallBack handle) {
		mActivity = activity;
		Title = title;
		mFragment = f;
		this.handle = handle;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Only selection is forwarded: the FragmentTransaction is not used and the Bundle passed
		// is always null, so any change of content is up to the callback.
		if (handle != null)
			handle.Selected(tab.getPosition(), null);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	public String getTitle() {
		return Title;
	}

	public Fragment getFragment() {
		return mFragment;
	}

	private ICallBack handle;

	/**
	 * Callback receiving the selected tab's index and an optional Bundle.
	 */
	public interface ICallBack {
		public void Selected(int position, Bundle parms);
	}

}
