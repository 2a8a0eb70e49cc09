package com.example.textapp;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.example.classes.AppData;
import com.example.database.DataBase;
import com.example.mytools.UserReader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the server replacement in-process on a free port, points the app's address settings
 * (ConfigInfo Address and PicAddress, as SettingActivity saves them) at it, and waits for the
 * app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected StubServer server;
	protected String base;
	protected AppData app;

	/** The app's singletons outlive a test's application: each test starts them anew. */
	private static final String[][] SINGLETONS = {
			{ "com.example.database.DataBase", "mInstance" },
			{ "com.example.mytools.ConfigInfoReader", "_Reader" },
			{ "com.example.mytools.UserReader", "_Reader" } };

	@Before
	public void startServer() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		server = StubServer.start(0);
		base = "http://127.0.0.1:" + server.port();
		app = (AppData) RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DataBase.getInstance(app).getWritableDatabase();
		db.execSQL("update ConfigInfo set ConfigValue=? where id='0FE253B3-FD5C-4A1A-AC60-CEA46FE67270'",
				new Object[] { base });
		db.execSQL("update ConfigInfo set ConfigValue=? where id='B1A63452-671B-47F9-A250-4E103CE415E6'",
				new Object[] { base });
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as LoginActivity does and keeps the session in AppData and ConfigInfo. */
	protected void login(String user, String password) throws Exception {
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
				.digest(("PASSWORD_SALT" + password).getBytes("UTF-8")));
		HttpURLConnection conn = (HttpURLConnection) new URL(base
				+ "/Service/MobileDeviceWebSvr.assx/Login?appId=YOUR_APP_ID&loginId="
				+ URLEncoder.encode(user, "UTF-8") + "&passWord=" + URLEncoder.encode(hash, "UTF-8"))
				.openConnection();
		InputStream in = conn.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
				.replace("<string>", "").replace("</string>", "");
		in.close();
		String[] parts = reply.split("\\|");
		app.setAddress(base);
		app.setPictrueAddress(base);
		app.getLoginUser().setCode(parts[0]);
		app.getLoginUser().setUserName(parts[1]);
		UserReader.Instance(app).save(user, hash, parts[0]);
	}

	/** Runs the main looper until the condition holds (background threads post their results there). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for a toast and returns its text. */
	protected String waitForToast() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
