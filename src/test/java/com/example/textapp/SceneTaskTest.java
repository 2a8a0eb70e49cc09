/*
 * Covers on-site detection from the menu tile down to single tasks. clickTaskMenu logs in, taps
 * the xcjc tile and waits for either a started screen or a toast, because the menu's check can go
 * either way. taskList keeps the list's controller in listScreen, and openTask and photoScreen
 * follow a row's camera button in the same started-or-toast way. reload pauses and resumes
 * listScreen and waits for a new adapter, standing in for returning to the list. The tests check
 * rows and counts, the four photo groups being stored and uploaded, refusals carrying the server's
 * message, and completion removing a task.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.PersonTask;
import com.example.database.DataBase;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** On-site detection (现场检测): the tester's tasks, the four photo groups, uploads and counts, gates, completion. */
public class SceneTaskTest extends ServerTestBase {

	/**
	 * Set by taskList; reload, openTask and the expired-token test use it, so taskList must run
	 * first.
	 */
	private ActivityController<SceneTaskListActivity> listScreen;

	/** Logs in and clicks the 现场检测 tile; returns the menu (its gate decides what starts). */
	private Activity clickTaskMenu(String user) throws Exception {
		login(user, "123456");
		final Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		int[] slots = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6 };
		for (int slot : slots) {
			Intent go = (Intent) manage.findViewById(slot).getTag();
			if (go != null && go.getIntExtra("id", 0) == R.drawable.xcjc) {
				// Clearing toasts right before the click means that a toast seen in the wait below
				// came from this click.
				ShadowToast.reset();
				manage.findViewById(slot).performClick();
			}
		}
		// Either outcome ends the wait; callers check which one happened.
		waitUntil(() -> shadowOf(manage).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return manage;
	}

	/** wangwu's task list, reached from the menu. */
	private ListView taskList() throws Exception {
		Intent go = shadowOf(clickTaskMenu("wangwu")).getNextStartedActivity();
		assertEquals(SceneTaskListActivity.class.getName(), go.getComponent().getClassName());
		listScreen = Robolectric.buildActivity(SceneTaskListActivity.class, go).setup();
		final ListView list = (ListView) listScreen.get().findViewById(R.id.scenetasklist);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Reloads the list as coming back to it does. */
	private void reload(final ListView list) throws Exception {
		final ListAdapter before = list.getAdapter();
		// Pausing and resuming the controller mimics coming back to the list; the new list is
		// detected by the adapter being replaced.
		listScreen.pause().resume();
		waitUntil(() -> list.getAdapter() != before);
	}

	private static View row(ListView list, String taskGuid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the PersonTask item's guid, and builds the row with a null convertView,
			// so no layout pass is needed.
			if (((PersonTask) list.getAdapter().getItem(i)).getGuid().equals(taskGuid)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Null when the task is not listed, which is how a completed task is shown to be gone.
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a task's camera button; returns what the per-task gate started (null if refused). */
	private Intent openTask(ListView list, String taskGuid) throws Exception {
		final Activity screen = listScreen.get();
		// Reset here as well, so an old toast cannot end the wait early.
		ShadowToast.reset();
		row(list, taskGuid).findViewById(R.id.bt_detectTaskOperate).performClick();
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		// getNextStartedActivity gives null when only a toast appeared, meaning the task was
		// refused.
		return shadowOf(screen).getNextStartedActivity();
	}

	private SceneTaskTakePhotoActivity photoScreen(ListView list, String taskGuid) throws Exception {
		Intent go = openTask(list, taskGuid);
		assertEquals(SceneTaskTakePhotoActivity.class.getName(), go.getComponent().getClassName());
		final SceneTaskTakePhotoActivity photos = Robolectric.buildActivity(SceneTaskTakePhotoActivity.class, go)
				.setup().get();
		// Only gv4's adapter is awaited before the test goes on to read all four grids.
		waitUntil(() -> ((GridView) photos.findViewById(R.id.gv4)).getAdapter() != null);
		return photos;
	}


	@Test
	public void listShowsTheTestersTasksWithLocalPhotoCounts() throws Exception {
		// A local photo row for TK-2, stored before the list opens, so its local count reads 1
		// while TK-1 reads 0.
		ImageInfo earlier = new ImageInfo();
		earlier.setGuid("IMG-OLD");
		earlier.setOwnerGuid("PT-2");
		earlier.setDataGuid("TK-2");
		earlier.setMaterialType(SceneTaskTakePhotoActivity.BeforeDetect);
		ImageInfoManager.insert(DataBase.getInstance(app), earlier);

		ListView list = taskList();
		// Only this tester's three tasks are listed.
		assertEquals(3, list.getAdapter().getCount()); // TK-1, TK-2, TK-5; not zhaoliu's or admin's
		View second = row(list, "TK-2");
		assertEquals("滨江大道改造工程", text(second, R.id.tv_detectTaskprojectName));
		assertEquals("刘工", text(second, R.id.tv_projectLinkMan2));
		assertEquals("挡墙回弹", text(second, R.id.tv_detectPosition2));
		assertEquals("1", text(second, R.id.tv_detectTaskPictureCount2));
		assertEquals("0", text(row(list, "TK-1"), R.id.tv_detectTaskPictureCount2));
	}

	@Test
	public void photosOfEachGroupAreStoredUploadedAndCountedByTheServer() throws Exception {
		wifi();
		gps(104.18, 30.49);
		mediaProvider();

		ListView list = taskList();
		SceneTaskTakePhotoActivity photos = photoScreen(list, "TK-1");
		int[] grids = { R.id.gv1, R.id.gv2, R.id.gv3, R.id.gv4 };
		for (int i = 0; i < grids.length; i++) {
			final GridView grid = (GridView) photos.findViewById(grids[i]);
			// Each grid starts with only the camera tile.
			assertEquals(1, grid.getAdapter().getCount()); // the camera tile
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_icon).performClick();
			shoot(photos);
			// The lambda needs an effectively final copy of i. After the third grid (i=2), it
			// waits for 3 sent rows and for that grid to hold a photo plus the camera tile.
			final int sent = i + 1;
			waitUntil(() -> count("select count(*) from ImageInfo where DataGuid='TK-1' and IsSend=1") == sent
					&& grid.getAdapter().getCount() == 2);
		}
		Set<String> types = new HashSet<String>();
		// A set collects the distinct material types, so all four groups must have been stored for
		// the TK-1 rows.
		Cursor c = DataBase.getInstance(app).getReadableDatabase()
				.rawQuery("select MaterialType from ImageInfo where DataGuid='TK-1'", null);
		while (c.moveToNext()) {
			types.add(c.getString(0));
		}
		c.close();
		assertEquals(Set.of("进场照片", "检测中照片", "离场照片", "设备照片"), types);

		reload(list);
		// After reloading, both the local picture count and the server's photo count show 4.
		assertEquals("4", text(row(list, "TK-1"), R.id.tv_detectTaskPictureCount2));
		assertEquals("4", text(row(list, "TK-1"), R.id.tv_detectTaskPhotoCount2));

		// TK-1's photos must not show up on another task's screen.
		SceneTaskTakePhotoActivity second = photoScreen(list, "TK-2");
		for (int grid : grids)
			assertEquals(1, ((GridView) second.findViewById(grid)).getAdapter().getCount()); // the camera tile alone
	}

	@Test
	public void listRefusedByTheServerShowsItsMessage() throws Exception {
		taskList();
		// Changing the logged-in user's code makes the next load be refused, with the server's
		// message shown.
		app.getLoginUser().setCode("EXPIRED-TOKEN");
		assertEquals("未找到对应的用户信息", toastAfter(() -> listScreen.pause().resume()));
	}

	@Test
	public void blockedTaskDoesNotOpenAndWarnedTaskDoes() throws Exception {
		ListView list = taskList();
		// The blocked task opens nothing, and the check that refused it shows a toast.
		assertNull(openTask(list, "TK-5"));
		assertEquals("该检测任务对应的检测资质已暂停。", ShadowToast.getTextOfLatestToast());
		// TK-2 is opened after TK-5 because openTask clears toasts first, so each message belongs
		// to its own click.
		Intent warned = openTask(list, "TK-2");
		assertNotNull(warned);
		assertEquals("该检测任务的资质证书将于30天内到期。", ShadowToast.getTextOfLatestToast());
		// The task travels as a Serializable PersonTask under the DetectTaskGuid key.
		assertEquals("TK-2", ((PersonTask) warned.getSerializableExtra(SceneTaskTakePhotoActivity.DetectTaskGuid)).getGuid());
	}

	@Test
	public void forbiddenPersonIsRefusedAtTheMenu() throws Exception {
		Activity manage = clickTaskMenu("zhaoliu");
		assertEquals("您已被列入禁止从业人员名单，不能进行现场检测！", ShadowToast.getTextOfLatestToast());
		// A refused person gets only the toast; no screen is started.
		assertNull(shadowOf(manage).getNextStartedActivity());
	}

	@Test
	public void completionIsStoredAndClosesTheScreen() throws Exception {
		ListView list = taskList();
		SceneTaskTakePhotoActivity photos = photoScreen(list, "TK-1");
		photos.findViewById(R.id.bt_end).performClick();
		// The end button asks for confirmation; the success toast comes from its positive button.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功！", toastAfter(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertTrue(photos.isFinishing());
		reload(list);
		// After the reload TK-1 is gone, leaving 2 of the 3 tasks.
		assertNull(row(list, "TK-1")); // completed tasks are no longer handed out
		assertEquals(2, list.getAdapter().getCount());
	}
}
