/*
 * Robolectric tests that take the sampler (zhangsan) and the witness (lisi) from the 见证取样 tile,
 * through the project list, into their tab screens, and then create, edit, delete and copy samples
 * on the dynamic form. Each test builds its activities in order: login and ManageActivity, then
 * the ProjectsListActivity the tile starts, then the screen a row button starts, then
 * DynamicActivity from the intent a tab screen starts for a result. Results are checked in two
 * places: in a rebuilt sample list, and in what the test server returns from GetSampleInfo,
 * fetched over HTTP with the login token.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A project routed by role, a new sample on the dynamic form, the sampler's own samples. */
public class SamplerSamplesTest extends ServerTestBase {

	/** From the menu tile 见证取样 to the project list, as ManageActivity starts it. */
	private Activity openProjects(String user) throws Exception {
		login(user, "123456");
		Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		// The tiles get their intents only after setup, so this wait keeps the loop below from
		// reading empty tags.
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		// Only the tile whose intent carries the jzqy drawable as its "id" extra is clicked; if no
		// tile matches, nothing is started and the class check below fails on a null intent.
		int[] slots = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6, R.id.img_i7, R.id.img_i8 };
		for (int slot : slots) {
			Intent go = (Intent) manage.findViewById(slot).getTag();
			if (go != null && go.getIntExtra("id", 0) == R.drawable.jzqy) {
				manage.findViewById(slot).performClick();
				break;
			}
		}
		Intent intent = shadowOf(manage).getNextStartedActivity();
		assertEquals(ProjectsListActivity.class.getName(), intent.getComponent().getClassName());
		final Activity projects = Robolectric.buildActivity(ProjectsListActivity.class, intent).setup().get();
		final ExpandableListView list = (ExpandableListView) projects.findViewById(R.id.projectslist);
		// The adapter is set only once the projects have arrived; the forced layout then creates
		// the row views that tapNext reads.
		waitUntil(() -> list.getExpandableListAdapter() != null);
		layout(list);
		return projects;
	}

	/**
	 * Measures and lays out at a fixed 720 by 4000 pixels, so that adapter views create child
	 * views for their rows; the tall height lets rows past a normal screenful exist too.
	 */
	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 4000);
	}

	/** Taps the 'next' button of the first tender row and returns the screen it starts. */
	private Intent tapFirstTender(Activity projects) {
		// The packed position of child 0 in group 0 is the first tender of the first project.
		return tapNext(projects, ExpandableListView.getPackedPositionForChild(0, 0));
	}

	/** Taps the 'next' button of a row (packed position of a project or a tender) and returns the screen it starts. */
	private Intent tapNext(Activity projects, long packed) {
		ExpandableListView list = (ExpandableListView) projects.findViewById(R.id.projectslist);
		// The packed position becomes a flat row, and subtracting the first visible position turns
		// that into a child index, since getChildAt counts only the views that exist.
		int flat = list.getFlatListPosition(packed);
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		row.findViewById(R.id.imgbt_next).performClick();
		return shadowOf(projects).getNextStartedActivity();
	}

	@Test
	public void samplersProjectOpensSampleTabsAndWitnessesTheWitnessTabs() throws Exception {
		// The same first tender row leads zhangsan to the sample tabs and lisi to the witness
		// tabs, and both intents carry the tender id T-1-1.
		Intent sampler = tapFirstTender(openProjects("zhangsan"));
		assertEquals(SampleTabActivity.class.getName(), sampler.getComponent().getClassName());
		assertEquals("T-1-1", sampler.getStringExtra("projectId"));
		assertEquals("一标段", sampler.getStringExtra("projectName"));
		Activity tabs = Robolectric.buildActivity(SampleTabActivity.class, sampler).setup().get();
		// Tab index 1 must exist, so the sample screen has at least two tabs.
		assertNotNull(tabs.getActionBar().getTabAt(1));

		Intent witness = tapFirstTender(openProjects("lisi"));
		assertEquals(WitnessTabActivity.class.getName(), witness.getComponent().getClassName());
		assertEquals("T-1-1", witness.getStringExtra("projectId"));
	}

	@Test
	public void projectsOwnButtonListsTheSamplesOfAllItsTenders() throws Exception {
		// The group row's own button passes the project id P-1 rather than a tender id, and the
		// list then holds samples from both of its tenders.
		Intent sampler = tapNext(openProjects("zhangsan"), ExpandableListView.getPackedPositionForGroup(0));
		assertEquals("P-1", sampler.getStringExtra("projectId"));
		ListView list = sampleList(Robolectric.buildActivity(SampleTabActivity.class, sampler).setup().get());
		rowOf(list, "S-0001"); // tender T-1-1
		rowOf(list, "S-0006"); // tender T-1-2
	}

	/** The sampler's tabs of tender T-1-1, with the form definitions refreshed as Settings does. */
	private Activity openSampleTabs() throws Exception {
		// Opening the project list also logs in, so the Settings refresh runs as zhangsan; the
		// toast is cleared afterwards so that later toast checks cannot see it.
		Activity projects = openProjects("zhangsan");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("更新数据库成功！", toastAfter(() -> setting.findViewById(R.id.bt_updatdb).performClick()));
		ShadowToast.reset();
		return Robolectric.buildActivity(SampleTabActivity.class, tapFirstTender(projects)).setup().get();
	}

	/**
	 * Gathers every view under v that is an instance of type, in pre-order.
	 */
	private static void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	/**
	 * Returns the first view of the given type in the decor view whose text equals text, or null;
	 * type must be TextView or a subclass, because each match is cast.
	 */
	private static TextView withText(Activity a, Class<?> type, String text) {
		List<View> all = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), type, all);
		for (View v : all) if (text.equals(((TextView) v).getText().toString())) return (TextView) v;
		return null;
	}

	/** Taps a material category of tab 1 and opens the dynamic form it asks for. */
	private Activity newSampleForm(final Activity tabs, final String category) throws Exception {
		// The category texts appear only after tab 1 has loaded its data; laying the window out on
		// every poll creates the adapter rows that hold them.
		waitUntil(() -> {
			layout(tabs.getWindow().getDecorView());
			return withText(tabs, TextView.class, category) != null;
		});
		withText(tabs, TextView.class, category).performClick();
		// A category opens the form for a result, so its intent is taken from the for-result
		// queue.
		Intent form = shadowOf(tabs).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DynamicActivity.class, form).setup().get();
	}

	/**
	 * Form fields carry their field name, such as 工程部位, as their view tag.
	 */
	private static View field(Activity form, String tag) {
		return form.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Picks today in the date dialog of a DateTime field. */
	private static void pickDate(Activity form, String tag) {
		// A touch-down at (1,1) on the field opens its date dialog, the positive button accepts
		// the date the dialog shows, and idle lets that date reach the field.
		field(form, tag).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void submit(Activity form) {
		// The submit button is found by its caption 提交.
		withText(form, Button.class, "提交").performClick();
	}

	/** The sample list of tab 2, once its first page is shown. */
	private ListView sampleList(final Activity tabs) throws Exception {
		// Tab 2's list has the id android.R.id.list; the wait needs at least one row, so an empty
		// first page would never satisfy it.
		final ListView list = (ListView) tabs.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		layout(list);
		return list;
	}

	private static String rowText(ListView list, int row, int id) {
		// row is a child index, which equals the adapter position only while the list sits at its
		// top.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** What the server holds for a sample (its GetSampleInfo reply). */
	private String held(String guid) throws Exception {
		// Asks the server directly, with the logged-in user's code as the token, so the check does
		// not depend on how the app reads the reply.
		InputStream in = new URL(base + "/Service/MobileDeviceWebSvr.assx/GetSampleInfo?token="
				+ app.getLoginUser().getCode() + "&sampleGuid=" + guid).openStream();
		// The \A delimiter makes next() return the whole body as one token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	@Test
	public void newSampleSavedOnTheDynamicFormAppearsInTheList() throws Exception {
		Activity tabs = openSampleTabs();
		// Item 2 of this form's 强度等级 spinner is what the server later holds as C35.
		Activity form = newSampleForm(tabs, "混凝土抗压(标养)");
		((EditText) field(form, "工程部位")).setText("三层柱");
		((Spinner) field(form, "强度等级")).setSelection(2);
		pickDate(form, "取样日期");
		// The date text is read after picking so that the list row can be compared with the exact
		// string the form produced.
		String date = ((EditText) field(form, "取样日期")).getText().toString();
		assertEquals("提交成功！", toastAfter(() -> submit(form)));
		// Submitting finishes the form and starts the sample tabs again for the same tender; the
		// test builds that screen to see the new row.
		assertTrue(form.isFinishing());
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals("T-1-1", back.getStringExtra("projectId"));

		ListView list = sampleList(Robolectric.buildActivity(SampleTabActivity.class, back).setup().get());
		// The new sample is row 0, and its name starts with the category followed by a generated
		// HNT- number.
		assertTrue(rowText(list, 0, R.id.tv_samplename2).startsWith("混凝土抗压(HNT-"));
		assertEquals("张三", rowText(list, 0, R.id.tv_sampler2));
		assertEquals(date, rowText(list, 0, R.id.tv_time2));
		assertEquals("绑定监管码", rowText(list, 0, R.id.tv_state2));
		// The 工程部位 line is split over two text views whose texts join to the full label and value.
		assertEquals("工程部位：三层柱", rowText(list, 0, R.id.tv_work) + rowText(list, 0, R.id.tv_work2));
		// The row's sample id is the guid the server stores the sample under, so held can fetch
		// its stored fields.
		String guid = ((com.example.classes.Sample) list.getAdapter().getItem(0)).getSampleId();
		String held = held(guid);
		assertTrue(held, held.contains("<工程部位>三层柱</工程部位>") && held.contains("<强度等级>C35</强度等级>"));
	}

	@Test
	public void emptyRequiredFieldOrCountBelowOneIsRefused() throws Exception {
		// The form is submitted with the date set but 工程部位 empty, so the first refusal names that
		// field.
		Activity form = newSampleForm(openSampleTabs(), "砂浆立方体抗压");
		pickDate(form, "取样日期");
		submit(form);
		assertEquals("工程部位不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) field(form, "工程部位")).setText("一层砖砌体");
		Spinner count = (Spinner) field(form, "数量");
		// Selects the spinner entry whose text is "0"; if there is no such entry, the selection
		// stays as it was.
		for (int i = 0; i < count.getCount(); i++)
			if ("0".equals(count.getItemAtPosition(i).toString())) count.setSelection(i);
		submit(form);
		assertEquals("监管码数量不能少于1个!", ShadowToast.getTextOfLatestToast());
		// Neither refusal finishes the form.
		assertEquals(false, form.isFinishing());
	}

	/**
	 * Finds the adapter position of a sample id and fails the test when no row has it; callers
	 * also use that position as a child index, which holds because the list is laid out from its
	 * top.
	 */
	private static int rowOf(ListView list, String guid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (guid.equals(((com.example.classes.Sample) list.getAdapter().getItem(i)).getSampleId())) return i;
		throw new AssertionError("no row for " + guid);
	}

	/** Long-presses a sample row and returns the entries of the menu it opens. */
	private static AlertDialog menu(ListView list, String guid) {
		// A long press on the row opens the action menu as an alert dialog, and idle lets the
		// posted work show it.
		list.getChildAt(rowOf(list, guid)).performLongClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Joins the menu items with single spaces, so "编辑 删除 复制" means three entries in that order.
	 */
	private static String entries(AlertDialog menu) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			b.append(menu.getListView().getAdapter().getItem(i)).append(' ');
		return b.toString().trim();
	}

	/** Chooses a menu entry that opens the dynamic form and returns the form once its data has loaded. */
	private Activity chooseForm(Activity tabs, ListView list, String guid, int entry) throws Exception {
		// entry is an item index within that sample's menu, so its meaning depends on the sample:
		// 0 is 编辑 on an own sample but 复制 when that is the only entry.
		shadowOf(menu(list, guid)).clickOnItem(entry);
		idle();
		final Activity form = Robolectric.buildActivity(DynamicActivity.class,
				shadowOf(tabs).getNextStartedActivityForResult().intent).setup().get();
		// The form adds its fields only after its data has loaded, so the presence of the 工程部位
		// field marks it as ready.
		waitUntil(() -> field(form, "工程部位") != null);
		return form;
	}

	@Test
	public void onlyOwnSamplesInStateOneOfferEditAndDelete() throws Exception {
		ListView list = sampleList(openSampleTabs());
		// S-0001 gets edit, delete and copy, while S-0002 gets only copy.
		assertEquals("编辑 删除 复制", entries(menu(list, "S-0001")));
		assertEquals("复制", entries(menu(list, "S-0002")));
	}

	@Test
	public void editingAndDeletingChangeWhatTheServerHolds() throws Exception {
		Activity tabs = openSampleTabs();
		ListView list = sampleList(tabs);
		Activity form = chooseForm(tabs, list, "S-0001", 0);
		EditText part = (EditText) field(form, "工程部位");
		assertEquals("一层砖砌体", part.getText().toString());
		// The angle brackets typed here come back from the server as the full-width characters ＜
		// and ＞ inside the stored XML.
		part.setText("一层墙体<东>");
		assertEquals("提交成功！", toastAfter(() -> submit(form)));
		assertTrue(held("S-0001").contains("<工程部位>一层墙体＜东＞</工程部位>"));

		// Entry 1 of the own-sample menu is 删除; the same adapter shrinks by exactly one row, and
		// the server then answers 未找到样品 for that id.
		int rows = list.getAdapter().getCount();
		assertEquals("删除数据成功！", toastAfter(() -> shadowOf(menu(list, "S-0001")).clickOnItem(1)));
		assertEquals(rows - 1, list.getAdapter().getCount());
		assertTrue(held("S-0001").contains("未找到样品"));
	}

	@Test
	public void copyOpensANewSampleWithTheOldValues() throws Exception {
		Activity tabs = openSampleTabs();
		ListView list = sampleList(tabs);
		int rows = list.getAdapter().getCount();
		// S-0002's menu holds only 复制, so entry 0 copies it, and the form opens filled with the
		// old values.
		Activity form = chooseForm(tabs, list, "S-0002", 0);
		assertEquals("二层砖砌体", ((EditText) field(form, "工程部位")).getText().toString());
		assertEquals("提交成功！", toastAfter(() -> submit(form)));

		list = sampleList(Robolectric.buildActivity(SampleTabActivity.class, shadowOf(form).getNextStartedActivity()).setup().get());
		assertEquals(rows + 1, list.getAdapter().getCount());
		rowOf(list, "S-0002");
		String copy = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String id = ((com.example.classes.Sample) list.getAdapter().getItem(i)).getSampleId();
			// The seeded ids all start with S-, so the copy is the row whose id does not; if
			// several such rows exist, the loop keeps the last one.
			if (!id.startsWith("S-")) copy = id;
		}
		String held = held(copy);
		// The copy holds the old 工程部位 and the 强度等级 M10.
		assertTrue(held, held.contains("<工程部位>二层砖砌体</工程部位>") && held.contains("<强度等级>M10</强度等级>"));
	}
}
