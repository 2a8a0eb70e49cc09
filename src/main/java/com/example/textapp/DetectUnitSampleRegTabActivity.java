/*
 * Uses the same tab-and-pager arrangement as the sample management screen, with two registration
 * list pages and no NFC. initFragment must run before initViewPager and initActionBar, because
 * both read the listeners it adds to manager. AppData.TabIndex chooses the opening page, and the
 * tab callback only moves the pager.
 */
package com.example.textapp;

import android.app.ActionBar;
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

/**
 * 委托登记: tab 0 lists the samples still to register (SampleRegisteNoFragment), tab 1 the
 * registered ones (SampleRegisteFragment). It sets no result, so ManageActivity, which starts it
 * for result, never reads a "result" extra from it.
 */
public class DetectUnitSampleRegTabActivity extends FragmentActivity implements MyTabListener.ICallBack {
	/**
	 * Tab listeners in order; list index = tab index = page index.
	 */
	private MyTabListenerManager manager = new MyTabListenerManager();
	private ViewPager mViewPager;
	private TextView tv_title;
	private ImageButton back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the sample management screen, which is why the pager id is
		// vp_detectunitsamplemge.
		setContentView(R.layout.activity_detectunitsamplemgetab);

		initFragment();
		initViewPager();
		initActionBar();

		// Any non-zero shared TabIndex opens on page 1, the registered list.
		if (AppData.TabIndex != 0) {
			mViewPager.setCurrentItem(1);
		}
		Log.i("DetectUnitSampleRegTabActivity", "DetectUnitSampleRegTabActivity->onCreate");
	}

	private void initFragment() {
		MyTabListener tab1 = new MyTabListener(this, getString(R.string.wdj),
				new SampleRegisteNoFragment(), this);
		manager.add(tab1);
		MyTabListener tab2 = new MyTabListener(this, getString(R.string.ydj),
				new SampleRegisteFragment(), this);
		manager.add(tab2);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(
				R.color.titlebackblue));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbardetectunit);

		// Tabs are added in manager order, so tab n matches page n of the adapter.
		for (MyTabListener listener : manager.getListeners()) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(listener.getTitle());
			tab.setTabListener(listener);
			actionBar.addTab(tab);
		}
		tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tabtitle);
		tv_title.setText(R.string.wtdj);
		back = (ImageButton) actionBar.getCustomView().findViewById(R.id.img_tabback);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.vp_detectunitsamplemge);
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), manager);
		mViewPager.setAdapter(adapter);
		// Keeps the selected tab in step when the user swipes.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle;
		switch (item.getItemId()) {
		// The home item closes the screen, just like the custom back button.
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

	@Override
	public void Selected(int index, Bundle bundle) {
		// The bundle is ignored here; only the page changes.
		mViewPager.setCurrentItem(index);
	}
}
