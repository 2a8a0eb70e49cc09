package com.example.textapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.classes.AppData;
import com.example.database.DataBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start for a run by hand (README): starts the server replacement on 127.0.0.1
 * (port from -Dport, 8007 by default), saves it as the service and picture address, opens the
 * manifest's launcher activity and writes a picture of the screen to target/launch.png.
 * Not part of the test run (surefire excludes it unless -Dtest=AppLauncher names it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// A non-numeric -Dport throws NumberFormatException before any server starts.
		StubServer server = StubServer.start(Integer.parseInt(System.getProperty("port", "8007")));
		try {
			String address = "http://127.0.0.1:" + server.port();
			AppData app = (AppData) RuntimeEnvironment.getApplication();
			// Both address rows point at the stub, so the service and picture requests go to the
			// local server. This is done before the launch.
			DataBase.getInstance(app).getWritableDatabase().execSQL(
					"update ConfigInfo set ConfigValue=? where ConfigName in ('Address','PicAddress')",
					new Object[] { address });
			Activity activity = AppStartTest.launch();
			View screen = activity.getWindow().getDecorView();
			// This uses the decor size after setup. A zero width or height would make createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/launch.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Login screen written to " + png.getAbsolutePath() + "; service at " + address);
		} finally {
			// The stub is stopped even when the launch or the picture fails.
			server.stop();
		}
	}
}
