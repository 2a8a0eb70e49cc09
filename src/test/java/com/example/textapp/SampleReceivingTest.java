/*
 * Exercises sample receiving. openCapture logs in, taps the menu tile with the sygl icon and
 * follows to the scanner. scan skips the camera by calling handleDecode with a ready-made ZXing
 * Result. follow waits for whatever a screen started, checks its class and builds it, chaining the
 * screens a user passes: scanner or chip screen, sample detail, then back. Further helpers read
 * the detail screen's codes and info rows and the waiting list's date strip, and confirm taps the
 * receive button and accepts the dialog.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.customControls.MyHorizontalScrollView;
import com.example.qr_codescan.SampleMgeActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Receiving samples at the test unit (收样管理) by QR code, chip and the day list. */
public class SampleReceivingTest extends ServerTestBase {

	/** Taps the menu tile with the given icon on ManageActivity (after its rights have arrived). */
	static void tapTile(Activity manage, int icon) {
		// Walks every child of the tiles' container rather than a fixed id list, so any tile
		// position is found.
		ViewGroup tiles = (ViewGroup) manage.findViewById(R.id.img_i1).getParent();
		for (int i = 0; i < tiles.getChildCount(); i++) {
			Intent go = (Intent) tiles.getChildAt(i).getTag();
			// The tag's int extra id names the tile's icon; a missing extra reads as 0, so
			// untagged tiles never match.
			if (go != null && go.getIntExtra("id", 0) == icon) {
				tiles.getChildAt(i).performClick();
			}
		}
	}

	/** Logs in as the lab user and opens the menu tile 收样管理, as ManageActivity starts it. */
	private SampleMgeActivityCapture openCapture() throws Exception {
		login("wangwu", "123456");
		final Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		tapTile(manage, R.drawable.sygl);
		return follow(manage, SampleMgeActivityCapture.class);
	}

	/** A GPS fix near the first test unit. */

	private <T extends Activity> T follow(Activity from, Class<T> to) throws Exception {
		// peek leaves the Intent queued while the start may still be pending; it is taken only
		// once it is there.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails here, naming both classes, if the screen went somewhere other than expected.
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void scan(com.fenletro.app.zxing.decoding.IActivityHandler capture, String code) {
		// Feeds a QR Result with no raw bytes or points and a null second argument straight into
		// handleDecode, so no frame or decoder is involved.
		capture.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
	}

	static void layout(View v) {
		// An unlaid ListView has no child views; measuring and laying it out at 720x4000 creates
		// rows for as many items as fit in that height.
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 4000);
	}

	/** Waits for the detail screen's codes and returns them. */
	private List<String> codes(Activity detail) throws Exception {
		final ListView lv = (ListView) detail.findViewById(R.id.lv_samplelist);
		waitUntil(() -> lv.getAdapter() != null);
		// Without this layout pass getChildCount would be 0 and the list of codes would come back
		// empty.
		layout(lv);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			codes.add(text(lv.getChildAt(i), R.id.tv_code));
		}
		return codes;
	}

	private static TextView row(Activity detail, String text) {
		ViewGroup info = (ViewGroup) detail.findViewById(R.id.sampleInfo);
		for (int i = 0; i < info.getChildCount(); i++) {
			TextView t = (TextView) info.getChildAt(i);
			// Rows hold a label followed by a value, so a prefix match on the label finds the row.
			if (t.getText().toString().startsWith(text)) {
				return t;
			}
		}
		// Fails the test when no row begins with the label.
		throw new AssertionError("no row " + text);
	}

	/** Taps 完成收样 and confirms the position dialog. */
	private void confirm(Activity detail) {
		detail.findViewById(R.id.bt_continueSample).performClick();
		// The receive button raises a dialog, and this takes the most recent one; its positive
		// button carries on with receiving.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static Tag chip(int n) {
		// Packs n into four bytes, low byte first; for example, 258 gives {2, 1, 0, 0}.
		byte[] id = { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
		// A mock tag with only an id and no technologies or extras.
		return Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
	}

	/** The date strip's day items as "day:count". */
	private static List<String> strip(Activity list) {
		MyHorizontalScrollView sv = (MyHorizontalScrollView) list.findViewById(R.id.id_horizontalScrollView);
		LinearLayout days = (LinearLayout) sv.getChildAt(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < days.getChildCount(); i++) {
			View d = days.getChildAt(i);
			// Each day item holds two TextViews, the day of the month and that day's count, joined
			// as "day:count".
			out.add(((TextView) d.findViewById(R.id.id_index_gallery_item_image)).getText() + ":"
					+ ((TextView) d.findViewById(R.id.id_index_gallery_item_text)).getText());
		}
		return out;
	}

	@Test
	public void scannedCodeOpensTheSampleAndConfirmingReceivesIt() throws Exception {
		// The position is set before the confirm dialog comes up.
		gps(104.183, 30.492);
		SampleMgeActivityCapture capture = openCapture();
		scan(capture, "SC-3004");
		Activity detail = follow(capture, SampleManageSuccessActivityEx.class);
		// A scanned code opens the detail screen listing exactly that sample.
		assertEquals(List.of("SC-3004"), codes(detail));
		// 样品状态 other than 正常 is shown red
		assertEquals(app.getResources().getColor(R.color.red), row(detail, "样品状态").getCurrentTextColor());
		assertEquals("完成收样", text(detail, R.id.bt_continueSample));

		confirm(detail);
		waitUntil(() -> detail.isFinishing());
		// The success toast appears once the detail screen has finished.
		assertEquals("收样成功", ShadowToast.getTextOfLatestToast());
		// back to the scanner, and the sample no longer waits
		SampleMgeActivityCapture again = follow(detail, SampleMgeActivityCapture.class);
		// The detail screen returns to a fresh scanner; scanning the same code there now gets the
		// already-received toast.
		assertEquals("该样品已收样", toastAfter(() -> scan(again, "SC-3004")));
	}

	@Test
	public void chipOpensTheSampleAndReceivesItBackToTheChipScreen() throws Exception {
		gps(104.183, 30.492);
		SampleMgeActivityCapture capture = openCapture();
		// The chip button starts the NFC screen; its controller is kept so a tag can be delivered
		// through newIntent.
		capture.findViewById(R.id.button_chip).performClick();
		Intent toNfc = shadowOf(capture).getNextStartedActivity();
		ActivityController<SampleManageNFCActivity> nfcc = Robolectric.buildActivity(SampleManageNFCActivity.class, toNfc).setup();
		Activity nfc = nfcc.get();
		// Delivers a discovered-tag Intent through onNewIntent as tag dispatch would; this chip is
		// expected to carry two samples.
		nfcc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip(412345602)));
		Activity detail = follow(nfc, SampleManageSuccessActivityEx.class);
		assertEquals(List.of("SC-3001", "SC-3002"), codes(detail));
		// Unlike the scanned sample, this status row is grey.
		assertEquals(app.getResources().getColor(R.color.grey), row(detail, "样品状态").getCurrentTextColor());

		confirm(detail);
		waitUntil(() -> detail.isFinishing());
		// Received from a chip, the detail screen goes back to the chip screen rather than the
		// scanner.
		assertEquals(SampleManageNFCActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dayListCountsFollowTheServerAndAPickOpensTheSample() throws Exception {
		SampleMgeActivityCapture capture = openCapture();
		capture.findViewById(R.id.button_nocompleted).performClick();
		final Activity list = follow(capture, SampleManageNoActivity.class);
		// The list screen uses the framework id android.R.id.list for its ListView.
		final ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitUntil(() -> lv.getAdapter() != null);
		List<String> days = strip(list);
		// one waiting sample today (LS-1) and one yesterday (LS-3); LS-2 is received already
		Calendar c = Calendar.getInstance();
		// Days are compared by day of month only. On the first of a month, add(-1) rolls over so
		// that yesterday is, for example, 31.
		String today = c.get(Calendar.DAY_OF_MONTH) + ":1";
		c.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = c.get(Calendar.DAY_OF_MONTH) + ":1";
		// The strip ends with today and has yesterday just before it; its first day has no waiting
		// samples.
		assertEquals(today, days.get(days.size() - 1));
		assertEquals(yesterday, days.get(days.size() - 2));
		assertTrue(days.get(0).endsWith(":0"));
		// Only one row is listed before any day is picked.
		assertEquals(1, lv.getAdapter().getCount());

		// pick yesterday's sample and open it
		MyHorizontalScrollView sv = (MyHorizontalScrollView) list.findViewById(R.id.id_horizontalScrollView);
		// The adapter is kept so that a new one, set after the day is picked, can be told apart
		// from it.
		final android.widget.ListAdapter first = lv.getAdapter();
		((LinearLayout) sv.getChildAt(0)).getChildAt(days.size() - 2).performClick();
		// Waits on identity because the picked day's rows come back as a replacement adapter.
		waitUntil(() -> lv.getAdapter() != first);
		layout(lv);
		// This row view is reused further down for the receive button after the detail screen has
		// closed.
		View row = lv.getChildAt(0);
		assertEquals("挡墙基础", text(row, R.id.tv_gcbw));
		row.findViewById(R.id.bt_ckxx).performClick();
		Activity detail = follow(list, SampleManageSuccessActivityEx.class);
		assertEquals(List.of("SC-3004"), codes(detail));
		// opened from the list, the button only goes back to scanning
		detail.findViewById(R.id.bt_continueSample).performClick();
		// Finishing happens during the click itself, so no wait is needed here.
		assertTrue(detail.isFinishing());
		assertEquals(SampleMgeActivityCapture.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// 进行收样 ties the next scan to this sample: another sample's code is refused
		row.findViewById(R.id.bt_jxsy).performClick();
		// The row's button started the scanner from the list screen, so follow reads that screen's
		// queue.
		SampleMgeActivityCapture rescan = follow(list, SampleMgeActivityCapture.class);
		assertEquals("扫描的样品与所选样品不一致", toastAfter(() -> scan(rescan, "SC-3001")));
		// A refused code opens no detail screen.
		assertNull(shadowOf(rescan).getNextStartedActivity());
	}

	@Test
	public void unknownCodeShowsTheServersMessage() throws Exception {
		SampleMgeActivityCapture capture = openCapture();
		// The server's message is shown with the unknown code appended, and nothing is started.
		assertEquals("未找到监管码对应的样品：SC-9999", toastAfter(() -> scan(capture, "SC-9999")));
		assertNull(shadowOf(capture).getNextStartedActivity());
	}
}
