/*
 * Checks what a user first sees. launch opens the manifest's launcher activity the way the home
 * screen would, and the other tests reuse it. The test expects LoginActivity with its two fields,
 * the save-password box ticked and both buttons labelled. It also expects the back key to only
 * raise a confirmation dialog, whose negative button closes that dialog without finishing the
 * screen.
 */
package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Opens the activity that the manifest names as the launcher, as the host does. */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the launch intent, so the test follows whichever activity the
		// manifest marks as launcher.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ServerTestBase.idle();
		return activity;
	}

	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(login.findViewById(R.id.user) instanceof EditText);
		assertTrue(login.findViewById(R.id.pswd) instanceof EditText);
		assertTrue(((CheckBox) login.findViewById(R.id.cb_savepswd)).isChecked());
		assertEquals("登录", ((Button) login.findViewById(R.id.bt_login)).getText().toString());
		assertEquals("注册", ((Button) login.findViewById(R.id.bt_regist)).getText().toString());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_setting).getVisibility());

		// the back key only asks; 取消 keeps the login screen
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and the up event are sent, as a real key press would send them.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ServerTestBase.idle();
		assertFalse(ask.isShowing());
		assertFalse(login.isFinishing());
	}
}
