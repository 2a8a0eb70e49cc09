package com.example.textapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.example.classes.AppData;
import com.example.database.DataBase;
import com.example.mytools.UserReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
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
		// Clearing the static singletons has to happen before DataBase.getInstance below.
		// Otherwise the instance bound to the previous test's application would be reused. A
		// renamed field fails here with NoSuchFieldException.
		for (String[] singleton : SINGLETONS) {
			Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Port 0 lets the system choose a free port, and server.port() reports the one chosen.
		server = StubServer.start(0);
		base = "http://127.0.0.1:" + server.port();
		app = (AppData) RuntimeEnvironment.getApplication();
		// Both ConfigInfo address rows point at the stub, so screens that read the addresses from
		// the database also reach it.
		SQLiteDatabase db = DataBase.getInstance(app).getWritableDatabase();
		db.execSQL("update ConfigInfo set ConfigValue=? where id='0FE253B3-FD5C-4A1A-AC60-CEA46FE67270'",
				new Object[] { base });
		db.execSQL("update ConfigInfo set ConfigValue=? where id='B1A63452-671B-47F9-A250-4E103CE415E6'",
				new Object[] { base });
	}

	@After
	public void stopServer() {
		// Stopping the server after each test frees its port and threads before the next test
		// starts its own.
		server.stop();
	}

	/** Logs in as LoginActivity does and keeps the session in AppData and ConfigInfo. */
	protected void login(String user, String password) throws Exception {
		// The password is sent as Base64(MD5("PASSWORD_SALT" + password)). The 16-byte digest
		// always gives a 24-character string ending in "==".
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
				.digest(("PASSWORD_SALT" + password).getBytes("UTF-8")));
		HttpURLConnection conn = (HttpURLConnection) new URL(base
				+ "/Service/MobileDeviceWebSvr.assx/Login?appId=YOUR_APP_ID&loginId="
				+ URLEncoder.encode(user, "UTF-8") + "&passWord=" + URLEncoder.encode(hash, "UTF-8"))
				.openConnection();
		InputStream in = conn.getInputStream();
		// The "\\A" delimiter makes the whole body a single token. An empty body would throw
		// NoSuchElementException.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
				.replace("<string>", "").replace("</string>", "");
		in.close();
		// The reply is "code|name...", and split takes a regex, so the pipe is escaped. A reply
		// with fewer than two fields throws ArrayIndexOutOfBoundsException.
		String[] parts = reply.split("\\|");
		app.setAddress(base);
		app.setPictrueAddress(base);
		// parts[0] is the code that later service calls send as token.
		app.getLoginUser().setCode(parts[0]);
		app.getLoginUser().setUserName(parts[1]);
		// UserReader gets the same user, hash and code, so screens that read the stored user see
		// this session.
		UserReader.Instance(app).save(user, hash, parts[0]);
	}

	/** Runs the main looper until the condition holds (background threads post their results there). */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is checked only after the condition, so a condition that is already true
		// returns even when the limit has passed.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Results posted to the main looper show only after idle(), so idle runs before every
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// The 20 ms pause lets background threads run, which gives about 750 checks before the
			// timeout.
			Thread.sleep(20);
		}
	}

	/** A step of a test: a tap, a scan, a screen's start. */
	protected interface Step {
		void run() throws Exception;
	}

	/**
	 * Takes the step, waits for a toast shown after it began and returns its text: the toasts
	 * shown before the step don't count.
	 */
	protected String toastAfter(Step step) throws Exception {
		// This is the count before the step. If several toasts follow, the latest is returned, not
		// the first.
		final int before = ShadowToast.shownToastCount();
		step.run();
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Local rows counted by a "select count(*)" query. */
	protected int count(String sql) {
		// Only the first column of the first row is read. A query returning no rows fails at
		// getInt.
		Cursor c = DataBase.getInstance(app).getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** GPS on, with a fresh fix at this point (the app reads it through LocationManager). */
	protected void gps(double lng, double lat) {
		// The permission is granted first, so the app's location calls are not refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		// The current time keeps the fix recent for code that checks its age.
		l.setTime(System.currentTimeMillis());
		// The fix is set both as the last known location and as a live update, so the app sees it
		// whether it asks for the last fix or listens for updates.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		lm.simulateLocation(l);
	}

	/** The device is on WiFi (the app uploads photos at once then). */
	protected void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Lets the app start the camera: for a file output and targetSdk 22, Android asks the media
	 * provider to scan the file first; this one answers with the file itself.
	 */
	protected static void mediaProvider() {
		// The provider is registered under MediaStore.AUTHORITY, so calls to the media provider
		// reach NoMediaScan.
		Robolectric.setupContentProvider(NoMediaScan.class, MediaStore.AUTHORITY);
	}

	public static class NoMediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every call is answered with a file Uri of arg, whatever the method. The remaining
			// operations return null or 0.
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
	protected static void shoot(Activity screen) throws Exception {
		// The camera request is taken before draining below, so the draining loop cannot consume
		// it.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// the camera request is also among the started activities; later steps follow the screens after it
		while (shadowOf(screen).peekNextStartedActivity() != null
				&& MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(screen).peekNextStartedActivity().getAction())) {
			shadowOf(screen).getNextStartedActivity();
		}
		// The queued request must be the capture Intent; a different screen would fail here.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT is read as a file Uri, and its path is where the app expects the photo.
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The app's output folder may not exist yet, and ImageIO.write fails if it is missing.
		file.getParentFile().mkdirs();
		// The image is a 64×48 RGB picture with no alpha channel, which the ImageIO JPEG writer
		// does not accept.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The result data is an empty Intent, so the app has to find the photo at the path it
		// named itself.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}
}
