/*
 * Shows two fragment pages in a ViewPager that stays in step with action bar tabs, under a custom
 * action bar holding a title, a back button and a refresh button. The launching intent's extras
 * become the arguments of both fragments and give the title. Swiping a page records its index in
 * currentItem and selects the matching tab, and choosing a tab moves the pager to that page. The
 * refresh button then reloads only the fragment at currentItem. Setup must run in order: the
 * action bar switches to tab mode, then the pager and its adapter are built, then one tab is added
 * per adapter page.
 */
package com.example.textapp;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class SampleTabActivity extends FragmentActivity  implements ActionBar.TabListener {
	private ImageButton back, refresh;
	private ViewPager mViewPager;
	private TextView tv_title;
	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * Both fragments are created once, before onCreate, and the adapter returns these same
	 * instances; when the pager reuses restored fragments, these fields are updated to them,
	 * so the refresh button always reaches the fragment the pager shows.
	 */
	private Fragment1 mFragment1 = new Fragment1();
	private Fragment2 mFragment2 = new Fragment2();
	
	private Bundle bundle;

	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	static final int TAB_INDEX_COUNT = 2;

	private int currentItem=0;

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sampletab);
		Intent in=this.getIntent();
		
		// Both fragments get the same extras bundle, so each reads whatever keys it needs from it;
		// this must happen before the pager attaches them, because setArguments fails on a
		// fragment that is already active.
		mFragment2.setArguments(in.getExtras());
		mFragment1.setArguments(in.getExtras());
		// setUpTabs reads mViewPagerAdapter, so it must follow setUpViewPager or it would hit a
		// null adapter.
		setUpActionBar();
		setUpViewPager();
		setUpTabs();
		
		Log.i("SampleTabActivity","SampleTabActivity->onCreate");
	}

	private void setUpActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar
				.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);

		// The launching intent must carry extras, since getExtras() is used without a check; a
		// missing projectName gives an empty title.
		String proj = getIntent().getExtras().getString("projectName", "");
		// Titles longer than 10 characters keep their first 10 plus an ellipsis, e.g. "Riverside
		// Bridge" (16 characters) becomes "Riverside …".
		if (proj.length() > 10) {
			proj = proj.substring(0, 10) + "…";
		}
		tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.tabtitle);
		tv_title.setTextSize(24);
		tv_title.setText(proj);
		back = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.img_tabback);
		refresh = (ImageButton) actionBar.getCustomView().findViewById(
				R.id.btnListRefresh);
		// Both buttons use the same listener class, which tells them apart by view id.
		back.setOnClickListener(new SampleListener());
		refresh.setOnClickListener(new SampleListener());
	}

	private void setUpViewPager() {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager_sample);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						switch (state) {
						case ViewPager.SCROLL_STATE_DRAGGING:
							break;
						case ViewPager.SCROLL_STATE_SETTLING:
							break;
						default:
							break;
						}
					}

					@Override
					public void onPageSelected(int position) {
						ActionBar actionBar = getActionBar();
						// currentItem is what the refresh button reads to pick the fragment to
						// reload.
						currentItem=position;
						// Selecting the tab calls onTabSelected, which sets the pager back to this
						// same position.
						actionBar.setSelectedNavigationItem(position);
					}
				});
	}

	private void setUpTabs() {
		final ActionBar actionBar = getActionBar();

		// Tab i is added in the same order as page i, so a tab's position can be used directly as
		// a pager position.
		for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar
					.newTab()
					.setText(mViewPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button

		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * 列表各按钮监听器
	 * 
	 */
	private class SampleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_tabback) // 判断是哪一个button被点击了
			{
				finish();
			} else if (v.getId() == R.id.btnListRefresh) {
				// currentItem starts at 0, so before any swipe the refresh button reloads the
				// first page.
				if(currentItem==TAB_INDEX_ONE)
				{
					mFragment1.GetMaterialData();
				}
				else if (currentItem==TAB_INDEX_TWO)
				{
					mFragment2.getData();
				}
				

			}
		}
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case TAB_INDEX_ONE:

				fragment = mFragment1;

				break;
			case TAB_INDEX_TWO:
				fragment = mFragment2;
				break;
			default:
				throw new IllegalStateException("No fragment at position "
						+ position);
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The casts rely on position 0 always holding a Fragment1 and position 1 a Fragment2.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == TAB_INDEX_ONE) {
				mFragment1 = (Fragment1) fragment;
			} else if (position == TAB_INDEX_TWO) {
				mFragment2 = (Fragment2) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position other than the two tab indexes yields a null title.
			String tabLabel = null;
			switch (position) {
			case TAB_INDEX_ONE:
				tabLabel = getString(R.string.tab1);
				break;
			case TAB_INDEX_TWO:
				tabLabel = getString(R.string.tab2);
				break;
			}
			return tabLabel;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions match page positions one to one because setUpTabs added them in adapter
		// order.
		mViewPager.setCurrentItem(tab.getPosition());
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 100 that reports RESULT_OK closes this screen as well; any
		// other result is ignored.
		if (requestCode == 100 &&resultCode==RESULT_OK) {
			finish();
		}
	}
	




}
