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
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 6-8: a project routed by role, a new sample on the dynamic form, the sampler's own samples. */
public class SamplerSamplesTest extends ServerTestBase {

	/** From the menu tile 见证取样 to the project list, as ManageActivity starts it. */
	private Activity openProjects(String user) throws Exception {
		login(user, "123456");
		Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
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
		waitUntil(() -> list.getExpandableListAdapter() != null);
		layout(list);
		return projects;
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 4000);
	}

	/** Taps the 'next' button of the first tender row and returns the screen it starts. */
	private Intent tapFirstTender(Activity projects) {
		ExpandableListView list = (ExpandableListView) projects.findViewById(R.id.projectslist);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		View row = list.getChildAt(flat - list.getFirstVisiblePosition());
		row.findViewById(R.id.imgbt_next).performClick();
		return shadowOf(projects).getNextStartedActivity();
	}

	@Test
	public void samplersProjectOpensSampleTabsAndWitnessesTheWitnessTabs() throws Exception {
		Intent sampler = tapFirstTender(openProjects("zhangsan"));
		assertEquals(SampleTabActivity.class.getName(), sampler.getComponent().getClassName());
		assertEquals("T-1-1", sampler.getStringExtra("projectId"));
		assertEquals("一标段", sampler.getStringExtra("projectName"));
		Activity tabs = Robolectric.buildActivity(SampleTabActivity.class, sampler).setup().get();
		assertNotNull(tabs.getActionBar().getTabAt(1));

		Intent witness = tapFirstTender(openProjects("lisi"));
		assertEquals(WitnessTabActivity.class.getName(), witness.getComponent().getClassName());
		assertEquals("T-1-1", witness.getStringExtra("projectId"));
	}
}
