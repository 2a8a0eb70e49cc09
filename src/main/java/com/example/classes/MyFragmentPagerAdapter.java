/*
 * Feeds a pager's pages from a MyTabListenerManager: the page count, each page's Fragment and each
 * page title all come from the listener at that index, and the manager is kept by reference.
 */
package com.example.classes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private MyTabListenerManager manager;

	public MyFragmentPagerAdapter(FragmentManager fm, MyTabListenerManager mng) {
		super(fm);
		manager = mng;
	}

	@Override
	public Fragment getItem(int position) {
		// An out-of-range position gets null from the manager, so this returns a null Fragment
		// instead of throwing.
		MyTabListener l = manager.get(position);
		return l != null ? l.getFragment() : null;
	}

	@Override
	public int getCount() {
		return manager.getSize();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		MyTabListener l = manager.get(position);
		return l != null ? l.getTitle() : "";
	}

}
