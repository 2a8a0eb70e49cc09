/*
 * Walks the device inspection screens, starting from the menu tile with the jygcgl icon. start
 * checks and builds whatever a screen just started, loaded waits for a list or grid adapter, and
 * row builds a row straight from the adapter, so no layout pass is needed. A device row's check
 * button leads either to DetectionListActivity, for a device to inspect, or to
 * LocationListActivity, for one only viewed. A position's picture button then opens the photo or
 * picture screens. The tests compare rows with the server's data, count an uploaded photo at its
 * position and read the stored conclusion back through ServerState.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.Device;



import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Device inspection (设备检验): devices, their positions and pictures, a position's photos and conclusion. */
public class SecurityDeviceTest extends ServerTestBase {

	/** 设备检验 opened from the menu as wangwu (right 10260004); waits for the device list. */
	private ListView deviceList() throws Exception {
		login("wangwu", "123456");
		Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		// The first tile's tag being set is taken as the sign that the tiles carry their target
		// Intents.
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		int[] slots = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6 };
		for (int slot : slots) {
			Intent go = (Intent) manage.findViewById(slot).getTag();
			// Clicks every tile whose Intent extra id is the inspection icon; a missing extra
			// reads as 0 and matches none.
			if (go != null && go.getIntExtra("id", 0) == R.drawable.jygcgl) {
				manage.findViewById(slot).performClick();
			}
		}
		// If no tile matched, start fails here because nothing was started.
		Activity list = start(manage, DeviceListActivity.class);
		return loaded((ListView) list.findViewById(R.id.devicelist));
	}

	/** Builds the activity the given one just started, after checking it is the expected screen. */
	private static Activity start(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The message names the screen that was expected to start something.
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private <T extends AbsListView> T loaded(final T list) throws Exception {
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static View row(AbsListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row, whether or not the list has
		// been laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A device to inspect (state 3) → DetectionListActivity → the photo screen of its position at row pos. */
	private Activity photoScreen(int pos) throws Exception {
		ListView devices = deviceList();
		row(devices, 0).findViewById(R.id.bt_check).performClick();
		// deviceList returns only the view, so the device list screen is reached through the
		// view's context.
		Activity detection = start((Activity) devices.getContext(), DetectionListActivity.class);
		ListView positions = loaded((ListView) detection.findViewById(R.id.detectionlist));
		row(positions, pos).findViewById(R.id.bt_takepictrue).performClick();
		return start(detection, DetectionPhotoListActivity.class);
	}

	@Test
	public void deviceListShowsTheServersDevicesToInspect() throws Exception {
		ListView devices = deviceList();
		// D-1 (初检) and D-2 (复检); D-3 in state 4 is not asked for.
		assertEquals(2, devices.getAdapter().getCount());
		// Row 0 carries the first device's project, record, type, inspection kind and site.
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
		// The title joins the record number with the device type in parentheses.
		assertEquals("CQ-TC-0101(塔式起重机)",
				((TextView) locations.findViewById(R.id.locationlisttitle)).getText().toString());
		ListView positions = loaded((ListView) locations.findViewById(R.id.locationlist));
		assertEquals(2, positions.getAdapter().getCount());
		View base = row(positions, 0);
		assertEquals("基础节", text(base, R.id.tv_locationname2));
		// The base position already has one uploaded picture.
		assertEquals("1", text(base, R.id.tv_uploadcount2));

		base.findViewById(R.id.bt_takepictrue).performClick();
		Activity pictures = start(locations, DevicePicturesActivity.class);
		GridView grid = loaded((GridView) pictures.findViewById(R.id.gvPicture));
		assertEquals(1, grid.getAdapter().getCount());
		// Tapping a picture opens the large view, which sets its image later, hence the wait.
		row(grid, 0).performClick();
		Activity large = start(pictures, LargepictureActivity.class);
		final ImageView image = (ImageView) large.findViewById(R.id.large_image);
		waitUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void photoTakenAndUploadedAtAPositionCountsThere() throws Exception {
		ListView devices = deviceList();
		row(devices, 0).findViewById(R.id.bt_check).performClick();
		// The controller is kept rather than using start, so the screen can be paused and resumed
		// after the upload.
		Intent toDetection = shadowOf((Activity) devices.getContext()).getNextStartedActivity();
		ActivityController<DetectionListActivity> detection = Robolectric
				.buildActivity(DetectionListActivity.class, toDetection).setup();
		final ListView positions = loaded((ListView) detection.get().findViewById(R.id.detectionlist));
		// Row 1 has no uploads before the photo is taken.
		assertEquals("0", text(row(positions, 1), R.id.tv_uploadcount2));
		row(positions, 1).findViewById(R.id.bt_takepictrue).performClick();
		Activity photos = start(detection.get(), DetectionPhotoListActivity.class);

		wifi();
		mediaProvider();
		GridView grid = loaded((GridView) photos.findViewById(R.id.grid_view));
		// A new position's grid holds only the camera tile.
		assertEquals(1, grid.getAdapter().getCount()); // only the camera tile
		row(grid, 0).findViewById(R.id.Image_item).performClick();
		shoot(photos);
		// The upload is checked by its MaterialGuiD, DP-2, the position opened at row 1.
		waitUntil(() -> count("select count(*) from ImageInfo where MaterialGuiD='DP-2' and IsSend=1") == 1);

		final ListAdapter before = positions.getAdapter();
		// Resuming reloads the positions; the new counts are read from the replacement adapter.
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
		// Picks the conclusion button with id fit before submitting; the server is expected to
		// store 符合.
		photos.findViewById(R.id.fit).performClick();
		assertEquals("提交成功！", toastAfter(() -> photos.findViewById(R.id.bt_submit).performClick()));
		assertTrue(photos.isFinishing());
		// Reads the stored conclusion of position DP-1 back from the stub server's state.
		assertEquals("符合", ServerState.position(server, "DP-1", "Conclusion"));
	}

	@Test
	public void submittingWithNoConclusionChosenShowsTheMessage() throws Exception {
		Activity photos = photoScreen(0);
		// Cleared so that the toast read below comes from this submit.
		ShadowToast.reset();
		photos.findViewById(R.id.bt_submit).performClick();
		assertEquals("请先选择检验结论！", ShadowToast.getTextOfLatestToast());
		assertFalse(photos.isFinishing());
		// A refused submit leaves the stored conclusion empty.
		assertEquals("", ServerState.position(server, "DP-1", "Conclusion"));
	}
}
