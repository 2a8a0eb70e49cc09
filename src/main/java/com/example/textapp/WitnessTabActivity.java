/*
 * Hosts two witness list fragments in a ViewPager that is kept in step with action bar tabs, under
 * a custom bar that shows the project name plus back and refresh buttons. onCreate builds both
 * fragments with the launching intent's extras, then sets up the action bar, the pager and the
 * tabs in that order. Swiping a page selects the matching tab and records currentItem, and
 * selecting a tab moves the pager. Refresh asks the fragment on the current page to reload. A
 * child result with request code 100 and RESULT_OK closes this screen.
 */
package com.example.textapp;

import android.app.ActionBar;
import android.app.Activity;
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

public class WitnessTabActivity extends FragmentActivity implements ActionBar.TabListener
{
	private static final int TAB_INDEX_ONE = 0;
	private static final int TAB_INDEX_TWO = 1;
	private static final int TAB_INDEX_THREE = 2;
	/**
	 * Limits the adapter to positions 0 and 1; getItem throws for any other position.
	 */
	static final int TAB_INDEX_COUNT = 2;
    
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private WFragment1 mFragment1 ;
    private WFragment2 mFragment2 ;
    
    private ImageButton back,refresh;
    private TextView tv_title;
    static WitnessTabActivity wtnstabactivity;
    /**
     * Updated only by onPageSelected; it starts at 0 to match the pager's first page, and refresh
     * uses it to choose a fragment.
     */
    private int currentItem=0;	//当前选中的视图Item
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_witnesstab);
        
        // 新建fragment，并传入初始化参数
        mFragment1 = new WFragment1();
        mFragment2 = new WFragment2();
        Intent in = getIntent();
        // Both fragments receive the same extras bundle from the launching intent.
        mFragment1.setArguments(in.getExtras());
        mFragment2.setArguments(in.getExtras());

        // Order matters: setUpTabs reads mViewPagerAdapter built by setUpViewPager, and adding the
        // first tab selects it, which calls onTabSelected and needs mViewPager already set.
        setUpActionBar();
        setUpViewPager();
        setUpTabs();
        
		Log.i("WitnessTabActivity","WitnessTabActivity->onCreate");  
    }

    //设置ActionBar
    private void setUpActionBar()
    {
        // getActionBar returns null unless the activity theme provides an action bar; the calls
        // below assume it does.
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setBackgroundDrawable(this.getBaseContext().getResources().getDrawable(R.color.titlebackblue));
        
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);//不显示应用程序图标
        // setDisplayOptions replaces every display flag, so only the custom view set next is
        // shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        
        String projectName = getIntent().getExtras().getString("projectName","");
        // Long names are cut to 10 characters plus an ellipsis, e.g. a 12-character name shows as
        // 11 characters; a name of exactly 10 is left whole.
        if(projectName.length()>10)
        	projectName = projectName.substring(0, 10)+"…";
        tv_title = (TextView)actionBar.getCustomView().findViewById(R.id.tabtitle);
        tv_title.setText(projectName);
        //加载返回按钮
  		back = (ImageButton)actionBar.getCustomView().findViewById(R.id.img_tabback);
  		//设置刷新按钮
  		refresh = (ImageButton)actionBar.getCustomView().findViewById(R.id.btnListRefresh);
  		//设置监听事件
  		back.setOnClickListener(new MyListener());
  		refresh.setOnClickListener(new MyListener());
    }

    /**
     * 设置ViewPager，关联mViewPagerAdapter，并增加页面选择监听(其中当选择一个页面结束后，设置当前页面为选中状态)
     */
    private void setUpViewPager(){
        // Uses the support FragmentManager because the pages are support-library Fragments.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.pager_witness);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                final ActionBar actionBar = getActionBar();
                currentItem = position;
                // This calls onTabSelected, which calls setCurrentItem with the same position; the
                // pager is already on that page, so the loop stops there.
                actionBar.setSelectedNavigationItem(position);
            }
            @Override
            public void onPageScrollStateChanged(int state)
            {
                switch ( state )
                {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }

            }
        });
    }

    /**
     * 启用ActionBar由于显示页面title的tab
     */
    private void setUpTabs(){
        ActionBar actionBar = getActionBar();
        // Adds one tab per adapter page in position order, so a tab's position always equals its
        // page index.
        for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mViewPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
     * ViewPager适配器类
     * 该类重写了PagerAdapter的getItem返回相应页面，
     * 以及getCount返回子View的数量（这里为2）
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter
	{
        public ViewPagerAdapter(FragmentManager fm)
		{
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
		{
            switch ( position )
			{
                // Returns the instances built in onCreate instead of creating new ones, so those
                // arguments reach the pager.
                case TAB_INDEX_ONE:
                    return mFragment1;
                case TAB_INDEX_TWO:
                    return mFragment2;
                default:
                    throw new IllegalStateException("No fragment at position "+position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
		{
            // After recreation the pager reuses its restored fragments, so track those instances.
            Object item = super.instantiateItem(container, position);
            // The casts hold because position 0 always maps to WFragment1 and 1 to WFragment2;
            // updating the fields keeps refresh aimed at the fragments actually on screen.
            if (position == TAB_INDEX_ONE)
                mFragment1 = (WFragment1) item;
            else if (position == TAB_INDEX_TWO)
                mFragment2 = (WFragment2) item;
            return item;
        }

        @Override
        public int getCount() {

            return TAB_INDEX_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position)
		{
        	// Stays null for any position other than 0 or 1.
        	String tabLabel = null;

            switch (position)
			{
                case TAB_INDEX_ONE:
                	tabLabel = getString(R.string.samplewitness);
                    break;
                case TAB_INDEX_TWO:
                	tabLabel = getString(R.string.witnessed);
                    break;
            }
            return tabLabel;
        }

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions match page indexes because setUpTabs adds the tabs in adapter order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// 回传数据处理
    	if (requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
    		// Any other request code or result is ignored.
    		finish();
		}
    }
    
  /**
	 *按钮监听类
	 *
	 */
	private class MyListener implements View.OnClickListener{
		public void onClick(View v){
			if(v.getId() == R.id.img_tabback)
			{
				WitnessTabActivity.this.finish();
			}
			else if(v.getId() == R.id.btnListRefresh)
			{
				// The fragment on screen is picked by currentItem as recorded by onPageSelected.
				if(currentItem == TAB_INDEX_ONE)
				{
					mFragment1.getData();
				}
				else if(currentItem == TAB_INDEX_TWO)
				{
					mFragment2.getData();
				}
			}
		}
	}
}
