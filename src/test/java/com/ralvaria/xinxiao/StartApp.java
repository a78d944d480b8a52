/*
 * Runs as a JUnit test that launches the app for viewing. It starts the backend on the port given
 * by system property port (0 when unset), with reports from property reports, then builds
 * GuidePageActivity under Robolectric with native graphics, draws its decor view into an ARGB
 * bitmap and writes it as a PNG. The server stops in finally, whether or not drawing or writing
 * fails.
 */
package com.ralvaria.xinxiao;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import standin.server.BackendServer;

/**
 * The start command (README): starts the stand-ins, launches the launcher activity under
 * Robolectric and saves a PNG of its screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		String reports = System.getProperty("reports", "src/test/resources/reports");
		BackendServer server = BackendServer.start(Integer.getInteger("port", 0), new File(reports));
		server.useAsProxy();
		try {
			GuidePageActivity activity = Robolectric.setupActivity(GuidePageActivity.class);
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream throws if target
			// does not exist.
			File out = new File("target/start.png");
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			System.out.println("screen saved: " + out.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
