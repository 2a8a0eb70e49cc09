/*
 * Hosts a two-page tab screen where each page is a fragment, and the action bar tabs and the
 * ViewPager stay in step. initFragment fills the shared MyTabListenerManager first, since both the
 * pager adapter and the tab loop read its listeners. The manager's order sets both tab and page
 * indexes: WitnessSampleNoFragment is 0 and WitnessSampleFragment is 1. Swiping selects the
 * matching tab through onPageSelected, and the ICallBack method Selected moves the pager to a
 * given index.
 */
package com.example.textapp;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.MyFragmentPagerAdapter;
import com.example.classes.MyTabListener;
import com.example.classes.MyTabListenerManager;

public class WitnessSampleMgeTabActivity extends FragmentActivity implements MyTabListener.ICallBack {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detectunitsamplemgetab);
		Intent in = getIntent();
		in.getExtras();

		initFragment();
		initViewPager();
		initActionBar();

		// A nonzero AppData.TabIndex opens the screen on the second page; this needs mViewPager,
		// so it must come after initViewPager.
		if (AppData.TabIndex!=0){
			mViewPager.setCurrentItem(1);
		}
		Log.i("WitnessSampleMgeTabActivity", "WitnessSampleMgeTabActivity->onCreate");
	}

	private MyTabListenerManager manager = new MyTabListenerManager();
	private ViewPager mViewPager;

	private void initFragment() {
		MyTabListener tab1 = new MyTabListener(this, getString(R.string.djz),
				new WitnessSampleNoFragment(), this);
		manager.add(tab1);
		MyTabListener tab2 = new MyTabListener(this, getString(R.string.yjz),
				new WitnessSampleFragment(), this);
		manager.add(tab2);
	}

	private TextView tv_title;
	private ImageButton back;

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		// Tab navigation mode is set before the loop below adds the tabs.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(
				R.color.titlebackblue));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbardetectunit);

		// Adds one tab per listener in manager order, so tab index i matches pager page i; each
		// listener also serves as that tab's TabListener.
		for (MyTabListener listener : manager.getListeners()) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(listener.getTitle());
			tab.setTabListener(listener);
			actionBar.addTab(tab);
		}
		// The title text and back button are looked up in the custom view set above, so that
		// layout must contain these ids.
		tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tabtitle);
		tv_title.setText(R.string.jzsy);
		back = (ImageButton) actionBar.getCustomView().findViewById(R.id.img_tabback);
		back.setOnClickListener(new MyListener());
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_detectunitsamplemge);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), manager);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				ActionBar actionBar = getActionBar();
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handle = true;
			break;
		default:
			handle = super.onOptionsItemSelected(item);
			break;
		}
		return handle;
	}

	/**
	 * Callback from MyTabListener.ICallBack; index is a page index in manager order, and the
	 * bundle is not used here.
	 */
	@Override
	public void Selected(int index, Bundle bundle) {
		mViewPager.setCurrentItem(index);
	}

	private class MyListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.getId() == R.id.img_tabback) {
				WitnessSampleMgeTabActivity.this.finish();
			}
		}
	}
}
