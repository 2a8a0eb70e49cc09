/*
 * Tests login and the main menu through the real screens against the server. The addresses saved
 * in SettingActivity become the ones login uses. Logging in, or pressing the settings button,
 * refreshes the form definition tables. Bad input shows its toast and stays on the login screen,
 * and a newer app version holds the login. The menu shows one tile per entry of the user's rights.
 * typeAndLogin taps login without waiting for the outcome.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.database.DataBase;

import stubserver.ServerState;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses, form definitions, log in, registration notes, the menu by rights. */
public class LoginAndMenuTest extends ServerTestBase {

	private Activity typeAndLogin(String user, String password) throws Exception {
		Activity login = AppStartTest.launch();
		((EditText) login.findViewById(R.id.user)).setText(user);
		((EditText) login.findViewById(R.id.pswd)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}


	@Test
	public void addressesSavedInSettingsAreWhatLoginUses() throws Exception {
		// The addresses start on port 1, so the login can only succeed if the values typed in
		// settings replace them.
		DataBase.getInstance(app).getWritableDatabase().execSQL(
				"update ConfigInfo set ConfigValue=? where ConfigName in ('Address','PicAddress')",
				new Object[] { "http://127.0.0.1:1" });
		Activity login = AppStartTest.launch();
		login.findViewById(R.id.tv_setting).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent toSetting = shadowOf(login).getNextStartedActivity();
		Activity setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
		((EditText) setting.findViewById(R.id.et_address)).setText(base);
		((EditText) setting.findViewById(R.id.et_pictrueaddress)).setText(base);
		setting.findViewById(R.id.bt_setting).performClick();
		ShadowActivity shadowSetting = shadowOf(setting);
		assertTrue(setting.isFinishing());
		// receiveResult hands SettingActivity's result code and intent to the login screen, as
		// onActivityResult would deliver them.
		shadowOf(login).receiveResult(toSetting, shadowSetting.getResultCode(), shadowSetting.getResultIntent());

		((EditText) login.findViewById(R.id.user)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(ManageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(base, app.getPictrueAddress());
	}

	@Test
	public void loginRefreshesTheFormDefinitions() throws Exception {
		typeAndLogin("zhangsan", "123456");
		// Waiting until the version reads 5 marks the refresh as finished before the tables are
		// counted.
		waitUntil(() -> "5".equals(app.getVersion()));
		assertTrue(count("select count(*) from FormInfo") > 0);
		assertTrue(count("select count(*) from ElementInfo") > 0);
		assertTrue(count("select count(*) from Optioninfo") > 0);
	}

	@Test
	public void settingsUpdateButtonRefreshesTheFormDefinitions() throws Exception {
		login("zhangsan", "123456");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("更新数据库成功！", toastAfter(() -> setting.findViewById(R.id.bt_updatdb).performClick()));
		assertTrue(count("select count(*) from FormInfo") > 0 && count("select count(*) from ElementInfo") > 0 && count("select count(*) from Optioninfo") > 0);
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsItsMessageAndStays() throws Exception {
		Activity[] login = new Activity[1];
		// The array holds the launched activity because a lambda can only write through an
		// effectively final reference.
		assertEquals("用户名或密码错误", toastAfter(() -> login[0] = typeAndLogin("zhangsan", "wrong")));
		assertNull(shadowOf(login[0]).getNextStartedActivity());

		ShadowToast.reset();
		typeAndLogin("zhangsan", "");
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerAppVersionOffersTheUpdateAndHoldsTheLogin() throws Exception {
		ServerState.setAppVersion(server, "2");
		Activity login = AppStartTest.launch();
		waitUntil(() -> app.getHaveNewVersion());
		assertEquals("检测到新版本，立即更新吗？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) login.findViewById(R.id.user)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// A held login gives nothing to wait for, so a fixed pause and idle let any started
		// activity show up before the test checks that none did.
		Thread.sleep(500);
		idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registButtonOpensTheRegistrationNotes() throws Exception {
		Activity login = AppStartTest.launch();
		login.findViewById(R.id.bt_regist).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		Activity regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
		regist.findViewById(R.id.bt_registback).performClick();
		assertTrue(regist.isFinishing());
	}

	private Set<Integer> menuEntries(String user) throws Exception {
		login(user, "123456");
		Activity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		int[] slots = { R.id.img_i1, R.id.img_i2, R.id.img_i3, R.id.img_i4, R.id.img_i5, R.id.img_i6,
				R.id.img_i7, R.id.img_i8, R.id.img_i9, R.id.img_i10, R.id.img_i11, R.id.img_i12 };
		waitUntil(() -> manage.findViewById(R.id.img_i1).getTag() != null);
		Set<Integer> entries = new HashSet<Integer>();
		for (int slot : slots) {
			// Each filled tile holds its Intent as a tag, and the tag's id extra is the entry's
			// drawable; slots without a tag are skipped.
			Intent go = (Intent) ((ImageButton) manage.findViewById(slot)).getTag();
			if (go != null) {
				entries.add(go.getIntExtra("id", 0));
			}
		}
		return entries;
	}

	@Test
	public void menuShowsExactlyTheEntriesOfTheUsersRights() throws Exception {
		// zhangsan holds 10260001-10260003; 10260003 has no entry.
		assertEquals(Set.of(R.drawable.jzqy, R.drawable.sys), menuEntries("zhangsan"));
	}

}
