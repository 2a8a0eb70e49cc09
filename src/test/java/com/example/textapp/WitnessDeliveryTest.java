/*
 * Robolectric tests for the witness's 见证送样 screens: a pager with a pending list (tab 0) and a
 * history list (tab 1), samples added by QR scan or NFC chip, deletion, the photo screen and
 * completion. openTabs goes through the real login screen, ManageActivity and the jzsy tile. Other
 * steps move between screens with follow, which waits for the next started activity, checks its
 * class and builds it from that intent. Lists are read from the pager's ListFragments by the tags
 * the pager gives them, and are laid out before their rows are read. Later checks often build a
 * fresh WitnessSampleMgeTabActivity so that its lists are fetched from the server again.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qr_codescan.WitnessSampleActivityCapture;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Witness delivery (见证送样): collect, review, photograph and complete at the lab, history. */
public class WitnessDeliveryTest extends ServerTestBase {
	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
	 * appending a position finds that tab's ListFragment.
	 */
	private static final String TAG = "android:switcher:" + R.id.vp_detectunitsamplemge + ":";

	/** Logs the witness in on the login screen (which also fetches the tips) and opens 见证送样. */
	private FragmentActivity openTabs() throws Exception {
		// Waits for the tips name that the launch fetches, because the login check below looks for
		// the file of that name.
		final Activity login = AppStartTest.launch();
		waitUntil(() -> app.Tip != null && !app.Tip.isEmpty());
		((EditText) login.findViewById(R.id.user)).setText("lisi");
		((EditText) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// Login counts as done only when the next screen has been started and the tips file named
		// by app.Tip exists under external storage.
		final File tips = new File(Environment.getExternalStorageDirectory(), "Tip/" + app.Tip);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null && tips.exists());
		final Activity manage = Robolectric.buildActivity(ManageActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// The tiles get their intents only after setup, and tapTile needs those intents.
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		SampleReceivingTest.tapTile(manage, R.drawable.jzsy);
		return reopen(manage);
	}

	/** The tab screen that the given screen started. */
	private FragmentActivity reopen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WitnessSampleMgeTabActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WitnessSampleMgeTabActivity.class, intent).setup().get();
	}

	/** The tab's list once loaded, laid out. */
	private ListView tab(final FragmentActivity tabs, final int pos) throws Exception {
		// The fragment exists once the pager populates, and its adapter is set once the data
		// arrives; both must hold before the list is laid out.
		waitUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag(TAG + pos) != null
				&& ((ListFragment) tabs.getSupportFragmentManager().findFragmentByTag(TAG + pos)).getListAdapter() != null);
		ListView lv = ((ListFragment) tabs.getSupportFragmentManager().findFragmentByTag(TAG + pos)).getListView();
		SampleReceivingTest.layout(lv);
		return lv;
	}

	/**
	 * The root view of the pending tab, which holds the count text and the scan and photo buttons.
	 */
	private static View pending(FragmentActivity tabs) {
		return tabs.getSupportFragmentManager().findFragmentByTag(TAG + 0).getView();
	}

	private <T extends Activity> T follow(Activity from, Class<T> to) throws Exception {
		// Waits for a started activity, fails if it is of another class, and builds it from that
		// same intent so its extras arrive.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	private void waitForRows(final Activity a) throws Exception {
		// A detail screen adds one child per field row to sampleInfo once its data has loaded.
		waitUntil(() -> ((ViewGroup) a.findViewById(R.id.sampleInfo)).getChildCount() > 0);
	}

	/** Taps 拍照 on the pending list and waits for the photo screen's grid. */
	private WitnessTakePhotoActivity photograph(FragmentActivity tabs) throws Exception {
		pending(tabs).findViewById(R.id.bt_photo).performClick();
		final WitnessTakePhotoActivity photo = follow(tabs, WitnessTakePhotoActivity.class);
		waitUntil(() -> ((GridView) photo.findViewById(R.id.gv1)).getAdapter() != null);
		return photo;
	}

	private static View tile(Activity photo, int i) {
		// Builds tile i through the adapter instead of the grid's children, so the grid need not
		// be laid out.
		GridView gv = (GridView) photo.findViewById(R.id.gv1);
		return gv.getAdapter().getView(i, null, gv);
	}

	/** GPS on with a fix, and WiFi. */
	private void gpsAndWifi() {
		gps(104.183, 30.492);
		wifi();
	}

	@Test
	public void scannedCodeAndChipEachAddTheSampleToThePendingList() throws Exception {
		FragmentActivity tabs = openTabs();
		// Three samples are pending at the start, and the count text agrees.
		assertEquals(3, tab(tabs, 0).getAdapter().getCount());
		assertEquals("当前见证送样共： 3组", SampleReceivingTest.text(pending(tabs), R.id.tv_count));

		pending(tabs).findViewById(R.id.bt_scan).performClick();
		WitnessSampleActivityCapture capture = follow(tabs, WitnessSampleActivityCapture.class);
		// Scanning SC-4004 opens its detail, a 砂浆 sample; 确定 adds it, and the tab screen started
		// afterwards lists four samples.
		SampleReceivingTest.scan(capture, "SC-4004");
		Activity show = follow(capture, WitnessSampleShowActivity.class);
		waitForRows(show);
		assertEquals("砂浆", SampleReceivingTest.text(show, R.id.sampleTitle));
		assertEquals("工程部位：五层砖砌体", CommissionRegistrationTest.row(show, 1));
		show.findViewById(R.id.bt_ok).performClick();
		waitUntil(() -> shadowOf(show).peekNextStartedActivity() != null);
		tabs = reopen(show);
		assertEquals(4, tab(tabs, 0).getAdapter().getCount());

		// a chip read on the chip screen, then 继续扫描 back to the scanner
		pending(tabs).findViewById(R.id.bt_scan).performClick();
		capture = follow(tabs, WitnessSampleActivityCapture.class);
		capture.findViewById(R.id.button_chip).performClick();
		// The chip reaches the chip screen through onNewIntent as a TAG_DISCOVERED intent carrying
		// the tag that SampleReceivingTest.chip builds for that card number.
		ActivityController<WitnessSampleNFCActivity> nfc = Robolectric.buildActivity(WitnessSampleNFCActivity.class,
				shadowOf(capture).getNextStartedActivity()).setup();
		nfc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, SampleReceivingTest.chip(412345706)));
		Activity chipShow = follow(nfc.get(), WitnessSampleShowActivity.class);
		waitForRows(chipShow);
		assertEquals("混凝土抗压", SampleReceivingTest.text(chipShow, R.id.sampleTitle));
		chipShow.findViewById(R.id.bt_scan).performClick();
		follow(chipShow, WitnessSampleActivityCapture.class);
		// Only 继续扫描 was tapped on the chip's detail screen, yet a fresh tab screen lists five
		// samples, so reading the chip by itself added the sample.
		tabs = Robolectric.buildActivity(WitnessSampleMgeTabActivity.class).setup().get();
		assertEquals(5, tab(tabs, 0).getAdapter().getCount());
	}

	@Test
	public void aPendingRowOpensItsDetailAndDeletingRemovesIt() throws Exception {
		FragmentActivity tabs = openTabs();
		ListView lv = tab(tabs, 0);
		// WS-2 is past its deadline
		TextView due = (TextView) lv.getChildAt(1).findViewById(R.id.tv_yjrq);
		// The overdue row's date carries the 超期送样 suffix and is shown in red.
		assertEquals("2024-05-08 23:59:59(超期送样)", due.getText().toString());
		assertEquals(app.getResources().getColor(R.color.red), due.getCurrentTextColor());

		// Tapping row 0 opens the read-only detail screen, whose first field row is the code
		// SC-4001.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity detail = follow(tabs, WitnessSampleShowExActivity.class);
		waitForRows(detail);
		assertEquals("监管码：SC-4001", CommissionRegistrationTest.row(detail, 0));

		// the list is fetched anew (screen left and shown again) before the deletion is confirmed
		ActivityController<WitnessSampleMgeTabActivity> screen = Robolectric.buildActivity(WitnessSampleMgeTabActivity.class).setup();
		final ListView list = tab(screen.get(), 0);
		final ListAdapter shown = list.getAdapter();
		// The delete question is raised on the first adapter; pause and resume then fetch the list
		// again and replace that adapter before the question is answered, and the confirmed
		// deletion still leaves two rows.
		list.getChildAt(2).findViewById(R.id.bt_delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		screen.pause().resume();
		waitUntil(() -> list.getAdapter() != shown);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// The count text follows the new total.
		assertEquals("当前见证送样共： 2组", SampleReceivingTest.text(pending(screen.get()), R.id.tv_count));
		tabs = Robolectric.buildActivity(WitnessSampleMgeTabActivity.class).setup().get();
		assertEquals(2, tab(tabs, 0).getAdapter().getCount());
	}

	@Test
	public void photographingSamplesOfTwoTestUnitsOrNoneIsRefusedWithItsTip() throws Exception {
		FragmentActivity tabs = openTabs();
		ListView lv = tab(tabs, 0);
		View photo = pending(tabs).findViewById(R.id.bt_photo);
		// the first two (LAB-1) come ticked; ticking the LAB-2 one too mixes test units
		lv.getChildAt(2).findViewById(R.id.cbSelect).performClick();
		photo.performClick();
		assertEquals("所选样品的检测机构不同，不能一起拍照！", ShadowToast.getTextOfLatestToast());
		// Each click toggles one box: the two pre-ticked LAB-1 rows and the just-ticked LAB-2 row
		// all turn off, so nothing is selected.
		for (int i = 0; i < 3; i++) {
			lv.getChildAt(i).findViewById(R.id.cbSelect).performClick();
		}
		photo.performClick();
		assertEquals("请先选择样品！", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the photo screen.
		assertNull(shadowOf(tabs).getNextStartedActivity());

		// a list the server refused leaves nothing to photograph
		app.getLoginUser().setCode("EXPIRED-TOKEN");
		// With a token the server rejects, the wait lasts until at least two more toasts have been
		// shown, so the refused loads are over before 拍照 is tapped.
		int before = ShadowToast.shownToastCount();
		FragmentActivity refused = Robolectric.buildActivity(WitnessSampleMgeTabActivity.class).setup().get();
		waitUntil(() -> ShadowToast.shownToastCount() >= before + 2);
		pending(refused).findViewById(R.id.bt_photo).performClick();
		assertEquals("当前见证送样共0组，无须见证拍照", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void completingWithoutAPhotoIsRefused() throws Exception {
		gpsAndWifi();
		WitnessTakePhotoActivity photo = photograph(openTabs());
		// Ending without an uploaded photo gives the 请上传照片 tip, and the latest dialog is still a
		// ProgressDialog rather than a confirmation.
		photo.findViewById(R.id.bt_end).performClick();
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void photosOfOneTestUnitUploadAndCompletionMovesThemToHistory() throws Exception {
		gpsAndWifi();
		FragmentActivity tabs = openTabs();
		final WitnessTakePhotoActivity photo = photograph(tabs);
		mediaProvider();
		// The first tile starts the camera; after the shot, the grid grows to two tiles and tile 0
		// reads 已上传 once its upload is done.
		tile(photo, 0).findViewById(R.id.grid_icon).performClick();
		shoot(photo);
		waitUntil(() -> ((GridView) photo.findViewById(R.id.gv1)).getAdapter().getCount() == 2
				&& "已上传".equals(((TextView) tile(photo, 0).findViewById(R.id.grid_name)).getText().toString()));

		// a position is recorded on the next poll once the lab outline is known
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Ending now brings up a confirmation, and its positive button completes and leads to the
		// capture screen.
		photo.findViewById(R.id.bt_end).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(photo, WitnessSampleActivityCapture.class);

		tabs = Robolectric.buildActivity(WitnessSampleMgeTabActivity.class).setup().get();
		// One sample is left pending, so the completion moved the photographed ones out of tab 0.
		assertEquals(1, tab(tabs, 0).getAdapter().getCount());
		ListView history = tab(tabs, 1);
		java.util.List<String> parts = new java.util.ArrayList<String>();
		// History rows are read as child views, so only rows that the layout created are counted.
		for (int i = 0; i < history.getChildCount(); i++) {
			parts.add(SampleReceivingTest.text(history.getChildAt(i), R.id.tv_gcbw));
		}
		assertEquals(java.util.List.of("三层砖砌体", "基础承台", "一层砖砌体"), parts);
	}
}
