package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.Device;
import com.example.database.DataBase;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.DevicePeek;

/** Jobs 15-16 (设备检验): devices, their positions and pictures, a position's photos and conclusion. */
public class SecurityDeviceTest extends ServerTestBase {

	/** 设备检验 opened from the menu as wangwu (right 10260004); waits for the device list. */
	private ListView deviceList() throws Exception {
		login("wangwu", "123456");
		Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		int[] slots = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6 };
		for (int slot : slots) {
			Intent go = (Intent) manage.findViewById(slot).getTag();
			if (go != null && go.getIntExtra("id", 0) == R.drawable.jygcgl) {
				manage.findViewById(slot).performClick();
			}
		}
		Activity list = start(manage, DeviceListActivity.class);
		return loaded((ListView) list.findViewById(R.id.devicelist));
	}

	/** Builds the activity the given one just started, after checking it is the expected screen. */
	private static Activity start(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private <T extends AbsListView> T loaded(final T list) throws Exception {
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(AbsListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A device to inspect (state 3) → DetectionListActivity → the photo screen of its position at row pos. */
	private Activity photoScreen(int pos) throws Exception {
		ListView devices = deviceList();
		row(devices, 0).findViewById(R.id.bt_check).performClick();
		Activity detection = start((Activity) devices.getContext(), DetectionListActivity.class);
		ListView positions = loaded((ListView) detection.findViewById(R.id.detectionlist));
		row(positions, pos).findViewById(R.id.bt_takepictrue).performClick();
		return start(detection, DetectionPhotoListActivity.class);
	}

	private int count(String sql) {
		Cursor c = DataBase.getInstance(app).getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void deviceListShowsTheServersDevicesToInspect() throws Exception {
		ListView devices = deviceList();
		// D-1 (初检) and D-2 (复检); D-3 in state 4 is not asked for.
		assertEquals(2, devices.getAdapter().getCount());
		View first = row(devices, 0);
		assertEquals("城南安置房一期工程", text(first, R.id.tv_devicename));
		assertEquals("CQ-TC-0101", text(first, R.id.tv_propertyrecord2));
		assertEquals("塔式起重机", text(first, R.id.tv_devicetype2));
		assertEquals("首次检验", text(first, R.id.tv_inspectiontype2));
		assertEquals("城南大道88号", text(first, R.id.tv_ConstructAddress2));
		assertEquals("CQ-SC-0202", text(row(devices, 1), R.id.tv_propertyrecord2));
	}

	@Test
	public void deviceToViewListsItsPositionsPicturesAndALargePicture() throws Exception {
		ListView devices = deviceList();
		// A device in any state but 3 and 6 is only viewed.
		((Device) devices.getAdapter().getItem(0)).setState(4);
		row(devices, 0).findViewById(R.id.bt_check).performClick();
		Activity locations = start((Activity) devices.getContext(), LocationListActivity.class);
		assertEquals("CQ-TC-0101(塔式起重机)",
				((TextView) locations.findViewById(R.id.locationlisttitle)).getText().toString());
		ListView positions = loaded((ListView) locations.findViewById(R.id.locationlist));
		assertEquals(2, positions.getAdapter().getCount());
		View base = row(positions, 0);
		assertEquals("基础节", text(base, R.id.tv_locationname2));
		assertEquals("1", text(base, R.id.tv_uploadcount2));

		base.findViewById(R.id.bt_takepictrue).performClick();
		Activity pictures = start(locations, DevicePicturesActivity.class);
		GridView grid = loaded((GridView) pictures.findViewById(R.id.gvPicture));
		assertEquals(1, grid.getAdapter().getCount());
		row(grid, 0).performClick();
		Activity large = start(pictures, LargepictureActivity.class);
		final ImageView image = (ImageView) large.findViewById(R.id.large_image);
		waitUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void photoTakenAndUploadedAtAPositionCountsThere() throws Exception {
		ListView devices = deviceList();
		row(devices, 0).findViewById(R.id.bt_check).performClick();
		Intent toDetection = shadowOf((Activity) devices.getContext()).getNextStartedActivity();
		ActivityController<DetectionListActivity> detection = Robolectric
				.buildActivity(DetectionListActivity.class, toDetection).setup();
		final ListView positions = loaded((ListView) detection.get().findViewById(R.id.detectionlist));
		assertEquals("0", text(row(positions, 1), R.id.tv_uploadcount2));
		row(positions, 1).findViewById(R.id.bt_takepictrue).performClick();
		Activity photos = start(detection.get(), DetectionPhotoListActivity.class);

		wifi();
		mediaProvider();
		GridView grid = loaded((GridView) photos.findViewById(R.id.grid_view));
		assertEquals(1, grid.getAdapter().getCount()); // only the camera tile
		row(grid, 0).findViewById(R.id.Image_item).performClick();
		shoot(photos);
		waitUntil(() -> count("select count(*) from ImageInfo where MaterialGuiD='DP-2' and IsSend=1") == 1);

		final ListAdapter before = positions.getAdapter();
		detection.pause().resume();
		waitUntil(() -> positions.getAdapter() != before);
		View standard = row(positions, 1);
		assertEquals("标准节", text(standard, R.id.tv_locationname2));
		assertEquals("1", text(standard, R.id.tv_pictruecount2));
		assertEquals("1", text(standard, R.id.tv_uploadcount2));
	}

	@Test
	public void conclusionSubmittedIsStored() throws Exception {
		Activity photos = photoScreen(0);
		photos.findViewById(R.id.fit).performClick();
		ShadowToast.reset();
		photos.findViewById(R.id.bt_submit).performClick();
		assertEquals("提交成功！", waitForToast());
		assertTrue(photos.isFinishing());
		assertEquals("符合", DevicePeek.position(server, "DP-1", "Conclusion"));
	}

	@Test
	public void submittingWithNoConclusionChosenShowsTheMessage() throws Exception {
		Activity photos = photoScreen(0);
		ShadowToast.reset();
		photos.findViewById(R.id.bt_submit).performClick();
		assertEquals("请先选择检验结论！", ShadowToast.getTextOfLatestToast());
		assertFalse(photos.isFinishing());
		assertEquals("", DevicePeek.position(server, "DP-1", "Conclusion"));
	}

	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Lets the app start the camera: for a file output and targetSdk 22, Android asks the media
	 * provider to scan the file first; this one answers with the file itself.
	 */
	static void mediaProvider() {
		Robolectric.setupContentProvider(NoMediaScan.class, MediaStore.AUTHORITY);
	}

	public static class NoMediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Answers the camera the screen started: a JPEG where it asked for one, and RESULT_OK. */
	static void shoot(Activity screen) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}
}
