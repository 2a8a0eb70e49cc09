/*
 * Drives 委托登记 against the server. openTabs logs in, taps the menu tile and builds the tab screen
 * from the started intent. tab waits for a page's first list. pickDay taps an earlier day and
 * waits for a new adapter. register taps a row's button and builds the success screen. The tests
 * check both tabs' rows, the detail screen, QR labels decoded while stepping between groups, and
 * the enterprise checks.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.ProjectSample;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Commission registration (委托登记) of received samples, and the registered ones. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommissionRegistrationTest extends ServerTestBase {

	/** Logs in as the lab user and opens the menu tile 委托登记, as ManageActivity starts it. */
	private FragmentActivity openTabs() throws Exception {
		login("wangwu", "123456");
		final Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		// Tiles carry their intents as tags once the menu is built, so a tag on the first slot
		// marks the menu as ready.
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		SampleReceivingTest.tapTile(manage, R.drawable.wtdj);
		waitUntil(() -> shadowOf(manage).peekNextStartedActivity() != null);
		Intent intent = shadowOf(manage).getNextStartedActivity();
		assertEquals(DetectUnitSampleRegTabActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DetectUnitSampleRegTabActivity.class, intent).setup().get();
	}

	/** The tab's fragment once its first day list has arrived (the strip selects today). */
	private ListFragment tab(final FragmentActivity tabs, int pos) throws Exception {
		// The fragment is found by a tag built from the ViewPager id and the page position; page 0
		// is read as the pending tab and page 1 as the registered one.
		final String tag = "android:switcher:" + R.id.vp_detectunitsamplemge + ":" + pos;
		waitUntil(() -> tabs.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((ListFragment) tabs.getSupportFragmentManager().findFragmentByTag(tag)).getListAdapter() != null);
		return (ListFragment) tabs.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the day daysAgo days before today in the strip and returns its rows' 工程部位. */
	private List<String> pickDay(final ListFragment f, int daysAgo) throws Exception {
		LinearLayout days = (LinearLayout) ((ViewGroup) f.getView().findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		final ListAdapter before = f.getListAdapter();
		// The strip's last child is today, so daysAgo counts back from the end: with 7 days,
		// daysAgo 2 taps index 7 - 1 - 2 = 4.
		days.getChildAt(days.getChildCount() - 1 - daysAgo).performClick();
		// A new adapter instance, not a changed one, signals that the chosen day's list has
		// arrived.
		waitUntil(() -> f.getListAdapter() != before);
		return parts(f);
	}

	private static List<String> parts(ListFragment f) {
		ListView lv = f.getListView();
		// Rows are read from the ListView's child views, which exist only after layout, and only
		// rows that fit are counted.
		SampleReceivingTest.layout(lv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(SampleReceivingTest.text(lv.getChildAt(i), R.id.tv_gcbw));
		}
		return out;
	}

	/**
	 * Decodes the QR image in R.id.img back to text. The bitmap's ARGB pixels become a luminance
	 * source, which is then binarized and decoded, so the label's content is checked rather than
	 * its pixels.
	 */
	private static String qr(Activity success) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) success.findViewById(R.id.img)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	static String row(Activity a, int i) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.sampleInfo)).getChildAt(i)).getText().toString();
	}

	/**
	 * Returns null when the tap shows a toast but starts no activity, which is how a blocked
	 * registration appears. Resetting the toast first keeps an old toast from ending the wait.
	 */
	private Activity register(ListFragment f, int row) throws Exception {
		ShadowToast.reset();
		f.getListView().getChildAt(row).findViewById(R.id.bt_wtdj).performClick();
		final Activity host = f.getActivity();
		waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return intent == null ? null : Robolectric.buildActivity(SampleRegisteSuccessActivity.class, intent).setup().get();
	}

	@Test
	public void bothTabsListTheDaysSamplesFromTheServer() throws Exception {
		FragmentActivity tabs = openTabs();
		ListFragment pending = tab(tabs, 0);
		assertEquals(List.of("四层砖砌体"), parts(pending));
		assertEquals(List.of("主体结构"), pickDay(pending, 2));

		ListFragment registered = tab(tabs, 1);
		assertEquals(List.of(), parts(registered));
		assertEquals(List.of("主体结构"), pickDay(registered, 2));
		registered.getListView().getChildAt(0).findViewById(R.id.bt_ckxx).performClick();
		Intent show = shadowOf(tabs).getNextStartedActivity();
		assertEquals("SC-3005", ((ProjectSample) show.getParcelableExtra(SampleInfoShowActivity.SUPERVISECODE)).getCode());
		final Activity info = Robolectric.buildActivity(SampleInfoShowActivity.class, show).setup().get();
		waitUntil(() -> ((ViewGroup) info.findViewById(R.id.sampleInfo)).getChildCount() > 0);
		assertEquals("钢筋原材", SampleReceivingTest.text(info, R.id.sampleTitle));
		assertEquals("工程名称：城南安置房一期工程", row(info, 0));
		assertEquals("规格：16", row(info, 4));
	}

	@Test
	public void registeringShowsTheQrLabelsAndStepsThroughReceivedGroups() throws Exception {
		ListFragment pending = tab(openTabs(), 0);
		pickDay(pending, 2);
		final Activity success = register(pending, 0);
		// The 共 count appears in the title once the groups have loaded, which marks the screen as
		// ready.
		waitUntil(() -> SampleReceivingTest.text(success, R.id.lvTitle).contains("共"));
		assertEquals("钢筋原材(共2组)", SampleReceivingTest.text(success, R.id.lvTitle));
		assertEquals("SC-3006", qr(success));
		assertEquals("规格：20", row(success, 4));
		success.findViewById(R.id.bt_pre).performClick();
		assertEquals("SC-3005", qr(success));
		assertEquals("规格：16", row(success, 4));
		success.findViewById(R.id.bt_next).performClick();
		assertEquals("SC-3006", qr(success));

		// today's group shares its batch with a group not yet received: that one is not shown
		pickDay(pending, 0);
		final Activity today = register(pending, 0);
		waitUntil(() -> SampleReceivingTest.text(today, R.id.lvTitle).contains("共"));
		assertEquals("砂浆(共2组)", SampleReceivingTest.text(today, R.id.lvTitle));
		assertEquals("SC-3003", qr(today));
		ShadowToast.reset();
		today.findViewById(R.id.bt_pre).performClick();
		// Stepping back from the only received group shows 未收样 and leaves the label unchanged.
		assertEquals("未收样", ShadowToast.getTextOfLatestToast());
		assertEquals("SC-3003", qr(today));
		today.findViewById(R.id.bt_next).performClick();
		assertEquals("SC-3003", qr(today));
	}

	@Test
	public void enterpriseCheckBlocksWithTheServersMessageAndWarnsOtherwise() throws Exception {
		ListFragment pending = tab(openTabs(), 0);
		assertEquals(List.of("地下室顶板", "2号段挡墙"), pickDay(pending, 3));
		assertNull(register(pending, 0));
		assertEquals("该标段未办理质量监督手续，不能委托登记！", ShadowToast.getTextOfLatestToast());

		// The second row only warns: its toast appears and the success screen still opens for
		// SC-3008.
		Activity warned = register(pending, 1);
		assertEquals("该工程施工单位存在不良行为记录，请注意核查。", ShadowToast.getTextOfLatestToast());
		assertEquals("SC-3008", ((ProjectSample) warned.getIntent()
				.getParcelableExtra(SampleRegisteSuccessActivity.SUPERVISECODE)).getCode());
	}
}
