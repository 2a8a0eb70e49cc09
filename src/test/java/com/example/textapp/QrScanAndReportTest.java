/*
 * Drives the QR scanner end to end under Robolectric. openScanner logs in, clicks the menu tile
 * tagged with the scan icon, builds MipcaActivityCapture from the Intent the menu started for a
 * result, and fires surfaceCreated by hand. showFrame then draws a QR code into the luma plane of
 * an NV21 frame and pushes it through the shadow camera's preview callback, so decoding works on
 * real pixels. Depending on the decoded text, the scanner returns plain text to the menu, keeps
 * waiting on a blank frame, or opens the report screen. From the report screen the tests follow on
 * to the PDF viewer and the change history.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** The scanner started from the menu, and the verification of a scanned test report. */
public class QrScanAndReportTest extends ServerTestBase {
	/**
	 * Drawn into the frame and expected back unchanged as the REPORTGUID extra of the Intent that
	 * opens the report screen.
	 */
	private static final String REPORT = "5f0c7a1e-3b2d-4c8e-9a61-2d4b8c0e7f13";

	/**
	 * Set by openScanner and read later to deliver the scanner's result back to the menu with
	 * receiveResult, so openScanner must run first in any test that uses them.
	 */
	private Activity manage;
	private Intent toScanner;

	/** From the menu tile 扫一扫 to a scanner whose preview surface is ready. */
	private Activity openScanner() throws Exception {
		login("zhangsan", "123456");
		manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		// The first tile's tag being set is taken as the sign that the menu has tagged its tiles
		// with their target Intents.
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		int[] slots = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6, R.id.img_i7, R.id.img_i8 };
		for (int slot : slots) {
			Intent go = (Intent) manage.findViewById(slot).getTag();
			// A tile's tag is an Intent whose int extra id names its icon. A missing extra reads
			// as 0, which no generated drawable id equals, so untagged or unrelated tiles are
			// skipped.
			if (go != null && go.getIntExtra("id", 0) == R.drawable.sys) manage.findViewById(slot).performClick();
		}
		// The menu starts the scanner for a result, so only the for-result queue holds it; the
		// Intent is kept because receiveResult must be given the same Intent.
		toScanner = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), toScanner.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, toScanner).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		// Robolectric's fake holder never creates a surface, so every registered callback is told
		// the surface exists, as it would be on a device.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		idle();
		return scanner;
	}

	/**
	 * showFrame needs the very Camera object the scanner holds, so the private camera field of the
	 * CameraManager singleton is read by reflection.
	 */
	private static Camera camera() throws Exception {
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(CameraManager.get());
	}

	/** Hands the camera's next preview frame (NV21) showing the QR code of text, or a blank frame when text is null. */
	private static void showFrame(String text) throws Exception {
		Camera camera = camera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size Y plane followed by interleaved V/U bytes at quarter resolution,
		// which gives width*height*3/2 bytes in all. For example, 640x480 gives 307200 luma bytes
		// plus 153600 chroma bytes, 460800 in total.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the frame carries no colour; only the luma part is overwritten
		// next.
		Arrays.fill(nv21, (byte) 128);
		// 235 is white in the 16 to 235 video luma range, so the image starts as a blank white
		// field.
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 235);
		if (text != null) {
			// Encoding at the preview size lets each matrix cell map to one luma byte. The UTF-8
			// hint keeps the Chinese test text intact.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			// Dark modules become 16, video-range black, at y*width+x in the Y plane; for example,
			// (3,2) in a 640-wide frame is byte 1283.
			for (int y = 0; y < size.height; y++)
				for (int x = 0; x < size.width; x++)
					if (code.get(x, y)) nv21[y * size.width + x] = 16;
		}
		ShadowCamera shadow = shadowOf(camera);
		// Hands the bytes to the preview callback registered on that same camera, as a real
		// preview frame would arrive.
		shadow.invokePreviewCallback(nv21);
	}

	@Test
	public void scannedTextGoesBackToTheMenu() throws Exception {
		final Activity scanner = openScanner();
		showFrame("样品批次 A-17");
		// Decoding ends the scanner, so the test waits for finishing before it reads the result
		// code and Intent.
		waitUntil(() -> scanner.isFinishing());
		ShadowActivity s = shadowOf(scanner);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// Passes the scanner's result code and Intent back to the menu; the menu is expected to
		// show the decoded text as a toast.
		assertEquals("样品批次 A-17",
				toastAfter(() -> shadowOf(manage).receiveResult(toScanner, s.getResultCode(), s.getResultIntent())));
	}

	@Test
	public void frameWithoutCodeLeavesTheScannerWaiting() throws Exception {
		final Activity scanner = openScanner();
		showFrame(null);
		// This uses a fixed pause rather than waitUntil because the expected outcome is that
		// nothing happens; idle then flushes pending main-thread work before the check.
		Thread.sleep(500);
		idle();
		assertFalse(scanner.isFinishing());
		// A second frame on the same scanner must still decode, which shows that the blank frame
		// left the scanner running.
		showFrame("http://example.com/x");
		waitUntil(() -> scanner.isFinishing());
		assertEquals("http://example.com/x", shadowOf(scanner).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void reportCodeOpensTheReportWithItsPdfAndHistory() throws Exception {
		final Activity scanner = openScanner();
		showFrame(REPORT);
		waitUntil(() -> scanner.isFinishing());
		// For a report identifier the scanner starts the report screen itself, so the plain
		// started-activity queue is read, not a result.
		Intent toReport = shadowOf(scanner).getNextStartedActivity();
		assertEquals(REPORT, toReport.getStringExtra(ReportInfoShowActivity.REPORTGUID));
		final Activity report = Robolectric.buildActivity(ReportInfoShowActivity.class, toReport).setup().get();
		final LinearLayout rows = (LinearLayout) report.findViewById(R.id.reportInfo);
		waitUntil(() -> rows.getChildCount() > 0);
		// The first row is a notice, in red, that the report was modified; the report number comes
		// second.
		assertEquals("注意：本报告已修改，以最新版本为准", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals(report.getResources().getColor(R.color.red), ((TextView) rows.getChildAt(0)).getCurrentTextColor());
		assertEquals("报告编号：BG-2024-0001", ((TextView) rows.getChildAt(1)).getText().toString());

		// The PDF must land in a local file, as the URL and file-length checks below require, so
		// storage is marked mounted before the tap.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		report.findViewById(R.id.bt_pdfshow).performClick();
		Activity pdf = Robolectric.buildActivity(PdfActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
		final WebView web = (WebView) pdf.findViewById(R.id.webview);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The viewer is the bundled pdf.js page, with the local file path after file= ending in
		// tmp/ and the report number.
		assertTrue(url, url.startsWith("file:///android_asset/pdfjs/web/viewer.html?file=") && url.endsWith("/tmp/BG-2024-0001.pdf"));
		// The path starts five characters after "file=". File.length returns 0 for a missing file,
		// so this checks both that the file exists and that it is not empty.
		assertTrue(new File(url.substring(url.indexOf("file=") + 5)).length() > 0);

		report.findViewById(R.id.bt_editRec).performClick();
		Activity history = Robolectric.buildActivity(ReportInfoModifyRecActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.modifylist);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("当前报告编号：BG-2024-0001", ((TextView) history.findViewById(R.id.dqbgtitle)).getText().toString());
		// Two change records; index 1 is the second, numbered 2 in its own text.
		assertEquals(2, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("第2次修改", ((TextView) row.findViewById(R.id.tv_Xh)).getText().toString());
		assertEquals("补充签章", ((TextView) row.findViewById(R.id.tv_Xgyy)).getText().toString());
	}

	@Test
	public void codeWithoutReportShowsTheServersMessage() throws Exception {
		final Activity scanner = openScanner();
		// A well-formed identifier that the server holds no report for; its message is expected
		// with the identifier appended.
		String unknown = "00000000-0000-4000-8000-000000000000";
		showFrame(unknown);
		waitUntil(() -> scanner.isFinishing());
		// One-slot array, because the lambda cannot assign a local variable but the screen is
		// still needed after the toast.
		Activity[] report = new Activity[1];
		assertEquals("未找到检测报告：" + unknown, toastAfter(() -> report[0] = Robolectric.buildActivity(
				ReportInfoShowActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get()));
		// A refused lookup adds no rows.
		assertEquals(0, ((LinearLayout) report[0].findViewById(R.id.reportInfo)).getChildCount());
	}

	@Test
	public void reportWithoutChangesSaysSo() throws Exception {
		login("zhangsan", "123456");
		// Opens the history screen directly, supplying the report id, type and number as extras
		// instead of going through the report screen.
		Intent in = new Intent(app, ReportInfoModifyRecActivity.class);
		in.putExtra(ReportInfoModifyRecActivity.REPORTGUID, "8a3e5d20-6c41-4f7b-b2d9-0e1f7a6c4b58");
		in.putExtra(ReportInfoModifyRecActivity.REPORTTYPE, "QR_CODE");
		in.putExtra(ReportInfoModifyRecActivity.REPORTNUMBER, "BG-2024-0002");
		final Activity history = Robolectric.buildActivity(ReportInfoModifyRecActivity.class, in).setup().get();
		final TextView title = (TextView) history.findViewById(R.id.dqbgtitle);
		// When the report has no changes, the title shows the no-records text instead of the
		// report number, and no adapter is ever set.
		waitUntil(() -> "暂无修改记录".equals(title.getText().toString()));
		assertEquals(null, ((ListView) history.findViewById(R.id.modifylist)).getAdapter());
	}
}
