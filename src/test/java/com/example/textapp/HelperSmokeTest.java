package com.example.textapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.Device;
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ModifyRecResult;
import com.example.customControls.DropEditText;
import com.example.qr_codescan.NFCActivity;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelperSmokeTest {
	@Test
	public void dropEdit() {
		DropEditText d = new DropEditText(RuntimeEnvironment.getApplication());
		d.setAdapter(new DropEditTextAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("a", "b")));
		d.setSelection(1);
		assertEquals("b", d.getText());
		d.SetDefaultValue("");
		assertEquals("", d.getText());
		d.prohibitInput(); d.allowInput();
	}

	@Test
	public void modifyRec() throws Exception {
		String xml = "<string>&lt;Message&gt;&lt;Result&gt;OK&lt;/Result&gt;&lt;Data&gt;&lt;ModifyRec&gt;&lt;Xh&gt;1&lt;/Xh&gt;&lt;Xgrxm&gt;张&lt;/Xgrxm&gt;&lt;/ModifyRec&gt;&lt;ModifyRec&gt;&lt;Xh&gt;2&lt;/Xh&gt;&lt;/ModifyRec&gt;&lt;/Data&gt;&lt;/Message&gt;</string>";
		ModifyRecResult r = new ModifyRecResult(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("OK", r.getResult());
		assertEquals(2, r.getData().size());
		assertEquals("张", r.getData().get(0).getXgrxm());
		assertEquals("2", r.getData().get(1).getXh());
	}

	@Test
	public void tabs() {
		DetectUnitSampleRegTabActivity a = Robolectric.buildActivity(DetectUnitSampleRegTabActivity.class).setup().get();
		assertEquals(2, a.getActionBar().getTabCount());
		DetectUnitSampleMgeTabActivity m = Robolectric.buildActivity(DetectUnitSampleMgeTabActivity.class).setup().get();
		Bundle b = new Bundle(); b.putString("compareCode", "X1");
		m.Selected(1, b);
		assertEquals("X1", m.getCompareCode());
		m.Selected(0, null);
		assertEquals("X1", m.getCompareCode());
	}

	@Test
	public void icCode() {
		AppData ad = (AppData) RuntimeEnvironment.getApplication();
		com.example.classes.UserInfo u = new com.example.classes.UserInfo();
		u.setCode("tok");
		ad.setLoginUser(u);
		ad.setAddress("http://127.0.0.1:1");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SupervisionICCodeActivity.class);
		in.putExtra("Number", 2); in.putExtra("projectId", "p"); in.putExtra("MaterialID", "m"); in.putExtra("sampleData", "<样品></样品>");
		SupervisionICCodeActivity a = Robolectric.buildActivity(SupervisionICCodeActivity.class, in).setup().get();
		assertEquals("监管码数量：2个", ((TextView) a.findViewById(R.id.iccodetitle)).getText().toString());
		((Button) a.findViewById(R.id.bt_bindcode)).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NFCActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void detection() {
		AppData ad = (AppData) RuntimeEnvironment.getApplication();
		com.example.classes.UserInfo u = new com.example.classes.UserInfo();
		u.setCode("tok");
		ad.setLoginUser(u);
		ad.setAddress("http://127.0.0.1:1");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DetectionListActivity.class);
		in.putExtra("Device", new Device());
		DetectionListActivity a = Robolectric.buildActivity(DetectionListActivity.class, in).setup().get();
		assertNotNull(a.findViewById(R.id.detectionlist));
	}
}
