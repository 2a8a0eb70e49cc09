/*
 * Shows two sample pages in a ViewPager, with matching action-bar tabs built from the same
 * MyTabListenerManager, so tab n and page n always refer to the same fragment. initFragment fills
 * that manager first, because initViewPager and initActionBar both read it; setCurrentItem runs
 * only after the pager exists. While the activity is resumed and NFC is on, every tag is routed
 * back here through foreground dispatch and handed to the scan fragment. compareCode is written by
 * the tab callback and read by the QR page when it sends a scan to the server.
 */
package com.example.textapp;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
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
 * 收样管理: tab 0 scans a sample (QR or chip, SampleManageFragment), tab 1 lists the samples not
 * yet received (SampleManageNoFragment). Chip reads arrive here by NFC foreground dispatch and go
 * on to the scan fragment.
 */
public class DetectUnitSampleMgeTabActivity extends FragmentActivity implements MyTabListener.ICallBack {
	/**
	 * Ordered tab listeners; a listener's position in this list is both its tab index and its page
	 * index.
	 */
	private MyTabListenerManager manager = new MyTabListenerManager();
	private ViewPager mViewPager;
	/**
	 * Kept as a field so onNewIntent can pass NFC intents to it; it is page 0.
	 */
	private SampleManageFragment scanFragment;
	private TextView tv_title;
	private ImageButton back;
	private NfcAdapter nfcAdapter;
	/**
	 * Built only when an NFC adapter exists; each use is behind a nfcAdapter != null check.
	 */
	private PendingIntent pi;
	// Code of the sample picked in the list; "" when the scan is not tied to one sample.
	private String compareCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detectunitsamplemgetab);

		initNfcAdapter();
		initFragment();
		initViewPager();
		initActionBar();

		// AppData.TabIndex is shared static state: 0 keeps page 0 and any other value opens page
		// 1. The QR page sets it to 0 before it opens the success screen.
		if (AppData.TabIndex != 0) {
			mViewPager.setCurrentItem(1);
		}
		Log.i("DetectUnitSampleMgeTabActivity", "DetectUnitSampleMgeTabActivity->onCreate");
	}

	private void initFragment() {
		scanFragment = new SampleManageFragment();
		MyTabListener tab1 = new MyTabListener(this, getString(R.string.syz), scanFragment, this);
		manager.add(tab1);
		MyTabListener tab2 = new MyTabListener(this, getString(R.string.xyz),
				new SampleManageNoFragment(), this);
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

		// One tab per listener, in manager order, so it lines up with the adapter built from the
		// same manager.
		for (MyTabListener listener : manager.getListeners()) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(listener.getTitle());
			tab.setTabListener(listener);
			actionBar.addTab(tab);
		}
		tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tabtitle);
		tv_title.setText(R.string.sampleMge);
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
		// A swipe moves the selected tab, so the tab bar follows the pager.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getActionBar().setSelectedNavigationItem(position);
			}
		});
	}

	/**
	 * Returns false only when the device has no NFC adapter; otherwise also makes the PendingIntent
	 * for foreground dispatch.
	 */
	public boolean initNfcAdapter() {
		boolean hasnfc = true;
		// getDefaultAdapter returns null on a device without NFC hardware.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			hasnfc = false;
		} else {
			// Mutable, because the system adds the tag extras to it.
			pi = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					PendingIntent.FLAG_MUTABLE);
		}
		return hasnfc;
	}

	/**
	 * False both when there is no adapter and when NFC is switched off.
	 */
	public boolean nfcIsEnabled() {
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	public String getCompareCode() {
		return compareCode;
	}

	public void setCompareCode(String code) {
		compareCode = code;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With null filters and tech lists, every tag goes to this activity while it is in front.
		// The SINGLE_TOP intent in pi delivers it to onNewIntent on this instance rather than
		// starting a new one.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			nfcAdapter.enableForegroundDispatch(this, pi, null, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dispatch has to be turned off before the activity leaves the foreground. The guard
		// matches the one in onResume, so each enable is paired with a disable.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	/* 接收nfc卡信息，交给扫码页 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is passed on unchanged; this activity does not read the tag itself.
		scanFragment.onNewIntent(intent);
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
	 * Switches to page index; a bundle from the list carries the picked sample's "compareCode".
	 */
	@Override
	public void Selected(int index, Bundle bundle) {
		// A null bundle keeps the previous code. A bundle without the key sets it to null, because
		// Bundle.getString returns null for a missing key.
		if (bundle != null) {
			compareCode = bundle.getString("compareCode");
		}
		mViewPager.setCurrentItem(index);
	}
}
