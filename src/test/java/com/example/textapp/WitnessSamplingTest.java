/*
 * Robolectric tests for the witness (lisi) on tender T-1-1. WitnessTabActivity is built directly
 * with the extras ProjectsListActivity would pass, including the tender outline in POINTS, after
 * the form definitions have been refreshed through Settings. From tab 0, a sample opens
 * WDynamicActivity, whose 绑定监管码 button leads to the QR or the card code screen; that screen's
 * result goes back to the form through the request kept in bindRequest. The photo and completion
 * tests drive PictureActivity and check the local ImageInfo table, the uploaded file and the
 * server's lists, which call reads directly with the login token.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.provider.MediaStore;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.classes.Sample;
import com.example.database.DataBase;
import com.example.qr_codescan.MipcaActivityCapture;
import com.example.qr_codescan.NFCActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The witness form, supervision codes by QR and by card, witness photos, completion, witnessed list. */
public class WitnessSamplingTest extends ServerTestBase {
	/** Tender T-1-1 as ProjectsListActivity passes it to the witness tabs. */
	private static final String POINTS = "[{\"lng\":104.175,\"lat\":30.485},{\"lng\":104.185,\"lat\":30.485},"
			+ "{\"lng\":104.185,\"lat\":30.495},{\"lng\":104.175,\"lat\":30.495}]";

	/**
	 * Logs the witness in, refreshes the form definitions (their required-field rules) as Settings
	 * does, and opens his tabs for tender T-1-1 as ProjectsListActivity does.
	 */
	private FragmentActivity openTabs() throws Exception {
		// The refresh must come after login and before the form is built, so that its
		// required-field rules are in place; the toast is then cleared for later checks.
		login("lisi", "123456");
		assertEquals("更新数据库成功！", toastAfter(() -> Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.bt_updatdb).performClick()));
		ShadowToast.reset();
		Intent in = new Intent(app, WitnessTabActivity.class);
		in.putExtra("projectId", "T-1-1");
		in.putExtra("projectName", "一标段");
		in.putExtra("BaiduPoint", POINTS);
		return Robolectric.buildActivity(WitnessTabActivity.class, in).setup().get();
	}

	/** The list of tab 0 (to witness) or 1 (witnessed), once loaded. */
	private ListView list(FragmentActivity tabs, int tab) throws Exception {
		// The tag is the one FragmentPagerAdapter gives the fragment at that pager position.
		ListFragment f = (ListFragment) tabs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager_witness + ":" + tab);
		final ListView lv = f.getListView();
		// The wait needs a non-empty list, so a tab with no samples would never become ready.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// A fixed 720 by 4000 layout creates the row views, so getChildAt can be used by position.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 4000);
		return lv;
	}

	/** Taps the row of a sample and returns the intent the tap starts. */
	private Intent tap(FragmentActivity tabs, int tab, String guid) throws Exception {
		ListView lv = list(tabs, tab);
		// The adapter index doubles as the child index while the list sits at its top; tab 0 rows
		// open the form for a result and tab 1 rows start a plain activity, so the intent is taken
		// from the matching queue.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (guid.equals(((Sample) lv.getAdapter().getItem(i)).getSampleId())) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				return tab == 0 ? shadowOf(tabs).getNextStartedActivityForResult().intent
						: shadowOf(tabs).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row for " + guid);
	}

	/** The witness form of a sample, opened from the list, once built. */
	private Activity openForm(String guid) throws Exception {
		Intent form = tap(openTabs(), 0, guid);
		assertEquals(WDynamicActivity.class.getName(), form.getComponent().getClassName());
		final Activity a = Robolectric.buildActivity(WDynamicActivity.class, form).setup().get();
		// The form counts as built once its tabtitle view exists.
		waitUntil(() -> a.findViewById(R.id.tabtitle) != null);
		return a;
	}

	/** A GPS fix at WGS84 lng/lat, as the device's LocationManager reports it. */

	private static View byText(View v, String text) {
		// Searches depth-first in pre-order for the first TextView, or subclass such as Button,
		// whose text is exactly this; returns null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The request intent of the last code screen, kept so that a test can hand that screen's
	 * result back to the form through receiveResult.
	 */
	private Intent bindRequest;

	/** Picks a way of binding codes on the form (0 QR, 1 card) and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	private Activity bindScreen(Activity form, int way) {
		byText(form.getWindow().getDecorView(), "绑定监管码").performClick();
		// Dialog item 0 leads to SupervisionCodeActivity (QR) and item 1 to
		// SupervisionICCodeActivity (card).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
		Intent in = bindRequest = shadowOf(form).getNextStartedActivityForResult().intent;
		Class<?> cls = way == 0 ? SupervisionCodeActivity.class : SupervisionICCodeActivity.class;
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity((Class<Activity>) cls, in).setup().get();
	}

	/** Scans a QR code: the capture screen leaves the code in AppData and answers RESULT_OK. */
	private void scan(Activity codes, String code) {
		// The scanner itself is not run: the capture is requested with type SuperviseCode, the
		// code is placed in AppData as the capture screen would place it, and RESULT_OK is
		// delivered for that request.
		codes.findViewById(R.id.bt_scancode).performClick();
		IntentForResult capture = shadowOf(codes).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), capture.intent.getComponent().getClassName());
		assertEquals("SuperviseCode", capture.intent.getStringExtra("type"));
		app.setSuperviseCode(code);
		shadowOf(codes).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	/** Reads a card: NFCActivity, started from the card screen, gets the tag of the card's number. */
	private void readCard(Activity codes, long cardNo) throws Exception {
		codes.findViewById(R.id.bt_bindcode).performClick();
		IntentForResult read = shadowOf(codes).getNextStartedActivityForResult();
		assertEquals(NFCActivity.class.getName(), read.intent.getComponent().getClassName());
		ActivityController<NFCActivity> nfc = Robolectric.buildActivity(NFCActivity.class, read.intent).setup();
		// The tag id holds the low 32 bits of cardNo, least significant byte first; 3412345802 is
		// above Integer.MAX_VALUE (2147483647) but still fits in the four bytes.
		byte[] id = { (byte) cardNo, (byte) (cardNo >> 8), (byte) (cardNo >> 16), (byte) (cardNo >> 24) };
		// Tag.createMockTag is a hidden framework method, so it is called by reflection, here with
		// no technologies and no extras.
		Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, id, new int[0], new Bundle[0], 0L);
		nfc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_ID, id));
		// NFCActivity's own result code and intent are handed to the card screen as the answer to
		// its request.
		shadowOf(codes).receiveResult(read.intent, shadowOf(nfc.get()).getResultCode(), shadowOf(nfc.get()).getResultIntent());
	}

	private void waitForRows(Activity codes, int id, int n) throws Exception {
		final ListView lv = (ListView) codes.findViewById(id);
		// The wait needs exactly n rows, so a refused code keeps it unsatisfied.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	/** Confirms the bind and expects the server's success: the question whether to take photos now. */
	private void bind(Activity codes, int button) throws Exception {
		final String asked = "监管码绑定成功，现在进入拍照页面吗？";
		// Toasts are cleared after the button tap and before confirming, so only a toast from the
		// bind request can end the wait early; the assertion then reports that toast's text when
		// the success question did not appear.
		codes.findViewById(button).performClick();
		ShadowToast.reset();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> asked.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
				|| ShadowToast.getLatestToast() != null);
		assertEquals(ShadowToast.getTextOfLatestToast(), asked,
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** A call to the service as the app makes it, body without the <string> wrapper. */
	private String call(String methodAndQuery) throws Exception {
		// The token is appended with & or ?, depending on whether the query already has
		// parameters.
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/Service/MobileDeviceWebSvr.assx/" + methodAndQuery
				+ (methodAndQuery.contains("?") ? "&" : "?") + "token=" + app.getLoginUser().getCode()).openConnection();
		InputStream in = conn.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The reply comes wrapped in a <string> element; removing both tags leaves the bare value,
		// such as "1" from ValidSuperviseCode.
		return body.replace("<string>", "").replace("</string>", "");
	}

	@Test
	public void codesScannedAsQrAreBoundWithTheWitnessForm() throws Exception {
		Activity form = openForm("S-0001");
		Activity codes = bindScreen(form, 0);
		// S-0001 needs two codes, and the title says so before any scan.
		assertEquals("监管码数量：2个", ((TextView) codes.findViewById(R.id.codetitle)).getText().toString());
		scan(codes, "SC-1001");
		waitForRows(codes, R.id.codelist, 1);
		scan(codes, "SC-1002");
		waitForRows(codes, R.id.codelist, 2);
		// With both codes listed, the scan button turns into the bind button, so bind taps that
		// same view.
		assertEquals("绑定监管码", ((TextView) codes.findViewById(R.id.bt_scancode)).getText().toString());
		bind(codes, R.id.bt_scancode);
		assertEquals(Activity.RESULT_OK, shadowOf(codes).getResultCode());
		// The server then treats SC-1002 as valid for the tender and holds the witness name and
		// the form's values for S-0001.
		assertEquals("1", call("ValidSuperviseCode?ProjectGuid=T-1-1&FringeCode=SC-1002"));
		String sample = call("GetSampleInfo?sampleGuid=S-0001");
		assertTrue(sample, sample.contains("<见证员>李四</见证员>") && sample.contains("<工程部位>一层砖砌体</工程部位>")
				&& sample.contains("<样品编号>SJ-20240506-001</样品编号>"));
		// The codes screen's RESULT_OK, answered to bindRequest, finishes the form.
		shadowOf(form).receiveResult(bindRequest, shadowOf(codes).getResultCode(), null);
		assertTrue(form.isFinishing());
	}

	@Test
	public void usedAndExpiredCodesAreRefusedWithTheirMessage() throws Exception {
		Activity codes = bindScreen(openForm("S-0001"), 0);
		// SC-1004 is already used and SC-1009 has expired; each gets its own toast, and neither is
		// listed.
		assertEquals("此监管码已被使用，请扫描其他监管码！", toastAfter(() -> scan(codes, "SC-1004")));
		assertEquals("二维码已经超过时效，请使用有效的二维码绑定！", toastAfter(() -> scan(codes, "SC-1009")));
		assertEquals(0, ((ListView) codes.findViewById(R.id.codelist)).getCount());
	}

	@Test
	public void codesReadFromCardsAreBound() throws Exception {
		Activity codes = bindScreen(openForm("S-0001"), 1);
		readCard(codes, 412345801L);
		waitForRows(codes, R.id.iccodelist, 1);
		readCard(codes, 3412345802L);
		waitForRows(codes, R.id.iccodelist, 2);
		bind(codes, R.id.bt_bindcode);
		assertEquals(Activity.RESULT_OK, shadowOf(codes).getResultCode());
		// The first card is bound as SC-1011, and the second under its own number.
		assertEquals("1", call("ValidSuperviseCode?ProjectGuid=T-1-1&FringeCode=SC-1011"));
		assertEquals("1", call("ValidSuperviseCode?ProjectGuid=T-1-1&FringeCode=3412345802"));
	}

	/** The latest dialog once it offers a button with this text. */
	private AlertDialog dialogWith(final String button) throws Exception {
		// Waits for a showing alert dialog whose positive button has this caption, passing over
		// other dialogs shown in between.
		waitUntil(() -> {
			Dialog d = ShadowAlertDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null
					&& button.equals(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		});
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void photoIsStoredUploadedAndMarkedSentAndTheWitnessCompleted() throws Exception {
		// The fix lies just west of the outline's 104.175 edge.
		gps(104.17, 30.487);
		wifi();
		Activity form = openForm("S-0002");
		byText(form.getWindow().getDecorView(), "拍照").performClick();
		Intent toPictures = shadowOf(form).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), toPictures.getComponent().getClassName());
		ActivityController<PictureActivity> screen = Robolectric.buildActivity(PictureActivity.class, toPictures).setup();
		Activity pictures = screen.get();
		idle();
		mediaProvider();

		pictures.findViewById(R.id.btnCamera).performClick();
		IntentForResult camera = shadowOf(pictures).getNextStartedActivityForResult();
		// The camera is asked for with ACTION_IMAGE_CAPTURE and an EXTRA_OUTPUT file, and the test
		// writes a 64 by 48 JPEG there in the camera's place.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// the screen is recreated (turned) while the camera is open
		pictures = screen.recreate().get();
		idle();
		// The camera's answer reaches the recreated screen, which then stores and uploads the
		// photo.
		shadowOf(pictures).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The 完成见证 question appears after the upload.
		AlertDialog end = dialogWith("完成见证");
		Cursor c = DataBase.getInstance(app).getReadableDatabase().rawQuery(
				"select IsSend, ImagePath, MaterialType from ImageInfo where MaterialGuiD=?", new String[] { "S-0002" });
		// The local ImageInfo row for S-0002 is marked sent (IsSend 1), points at the camera file
		// and has the material type 见证取样.
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(photo.getPath(), c.getString(1));
		assertEquals("见证取样", c.getString(2));
		c.close();
		byte[] bytes = Files.readAllBytes(photo.toPath());
		// %032x keeps the leading zeros that BigInteger's hex form would drop, which gives the
		// 32-digit MD5 name the upload is served under.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		// Uploads are served from a folder named after today's date in yyyyMMdd form, and the byte
		// comparison shows the file arrived unchanged.
		InputStream served = new URL(base + "/tmp/upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
				+ md5 + ".jpg").openStream();
		assertTrue(Arrays.equals(bytes, served.readAllBytes()));
		served.close();

		// Confirming reports the sample's completion together with the time since sampling and
		// returns to the witness tabs, where S-0002 is then among the witnessed samples.
		assertTrue(toastAfter(() -> end.getButton(AlertDialog.BUTTON_POSITIVE).performClick())
				.startsWith("样品“SJ-20240506-002”见证已完成！距取样时间："));
		assertEquals(WitnessTabActivity.class.getName(), shadowOf(pictures).getNextStartedActivity().getComponent().getClassName());
		FragmentActivity tabs = openTabs();
		ListView witnessed = list(tabs, 1);
		boolean listed = false;
		for (int i = 0; i < witnessed.getAdapter().getCount(); i++)
			listed |= "S-0002".equals(((Sample) witnessed.getAdapter().getItem(i)).getSampleId());
		assertTrue(listed);
	}

	@Test
	public void completionIsRefusedWithoutAPositionOrAPhoto() throws Exception {
		Activity form = openForm("S-0002");
		View finish = byText(form.getWindow().getDecorView(), "见证完成");
		finish.performClick();
		// Without any fix, the first tap is refused at once.
		assertEquals("获取定位数据失败！", ShadowToast.getTextOfLatestToast());

		gps(104.10, 30.40); // some 10 km off the tender
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the form's next position poll
		finish.performClick();
		// With a fix present, the form asks for confirmation and shows the deviation in red.
		AlertDialog confirm = dialogWith("确定");
		TextView text = (TextView) confirm.findViewById(R.id.MessageText);
		assertTrue(text.getText().toString(), text.getText().toString().contains("偏离距离"));
		assertEquals(form.getResources().getColor(R.color.red), text.getCurrentTextColor());
		// Confirming is still refused because no photo has been uploaded, and the server keeps
		// S-0002 in state 2 among the samples still to witness.
		String refused = toastAfter(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertTrue(refused, refused.contains("尚未上传见证照片"));
		String toWitness = call("GetSampleInfoListEx?projectTenderGuid=T-1-1&opt=1&pageIndex=0&pageSize=10");
		assertTrue(toWitness, toWitness.matches(".*<Guid>S-0002</Guid>.*<State>2</State>.*"));
	}

	@Test
	public void witnessFormFromTheListShowsTheStoredValues() throws Exception {
		Activity form = openForm("S-0001");
		assertEquals("0", form.getIntent().getStringExtra("SampleState")); // list state 1: codes still to bind
		assertEquals("SJ-20240506-001", form.getIntent().getStringExtra("uniqueName"));
		View root = form.getWindow().getDecorView();
		assertEquals("一层砖砌体", ((EditText) root.findViewWithTag("工程部位")).getText().toString());
		// The quantity spinner shows 2, the number of codes stored for the sample.
		assertEquals("2", ((Spinner) root.findViewWithTag("数量")).getSelectedItem().toString());
		// Binding is enabled while taking photos is not yet.
		assertTrue(byText(root, "绑定监管码").isEnabled());
		assertTrue(!byText(root, "拍照").isEnabled());
	}

	@Test
	public void theWitnessTabsHoldOneListEach() throws Exception {
		FragmentActivity tabs = openTabs();
		list(tabs, 0);
		// Once tab 0 has loaded, the pager holds one child page per tab, two in all.
		assertEquals(2, ((ViewGroup) tabs.findViewById(R.id.pager_witness)).getChildCount());
	}

	@Test
	public void witnessedListShowsTheCompletedSample() throws Exception {
		// Tab 1 rows start ViewSampleActivity without asking for a result.
		Intent view = tap(openTabs(), 1, "S-0003");
		assertEquals(ViewSampleActivity.class.getName(), view.getComponent().getClassName());
		final Activity a = Robolectric.buildActivity(ViewSampleActivity.class, view).setup().get();
		waitUntil(() -> a.findViewById(R.id.tabtitle) != null);
		// The title shows the sample's number, and the rows show its stored fields.
		assertEquals("HNT-20240505-001", ((TextView) a.findViewById(R.id.tabtitle)).getText().toString());
		assertNotNull(byText(a.getWindow().getDecorView(), "工程部位：基础承台"));
	}
}
