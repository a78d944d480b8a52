/*
 * Covers the About screen reached from settings: showing the version, downloading and installing a
 * newer APK offered by the served update check, sending feedback and calling the service number.
 * One test also checks AppHttp's POST connections against a local HttpServer. The UPDATE_APK
 * system property names the file the served user service offers as an update, and the @After
 * clears it so later tests see no update. Whether the download gets installed is steered by
 * faking, in the shadow PackageManager, the app's own signature and the one read from the
 * downloaded archive.
 */
package com.ralvaria.xinxiao.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.AppHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.server.UserService;

public class UserAboutTest extends UserTestBase {

	@After
	public void noUpdate() {
		System.clearProperty(UserService.UPDATE_APK);
	}

	/**
	 * Opens settings from the Me tab's settings icon, then About from the fourth row (index 3) of
	 * the settings list.
	 */
	private UserAboutActivity openAbout() throws Exception {
		MainActivity main = openMe();
		main.findViewById(R.id.iv_user_setting).performClick();
		UserSettingActivity settings = open(main, UserSettingActivity.class);
		clickRow((ListView) settings.findViewById(R.id.lv_userset_list), 3);
		return open(settings, UserAboutActivity.class);
	}

	/** The package manager reads the downloaded file as this app, signed with the given certificate. */
	private static void apkReadsAs(UserAboutActivity about, byte[] certificate) {
		PackageManager pm = about.getPackageManager();
		// The installed app is given signature {1, 2, 3, 4}; the archive gets the certificate
		// passed in, and only a match leads to an install.
		Signature own = new Signature(new byte[] { 1, 2, 3, 4 });
		shadowOf(pm).getInternalMutablePackageInfo(about.getPackageName()).signatures = new Signature[] { own };
		PackageInfo archive = new PackageInfo();
		archive.packageName = about.getPackageName();
		archive.signatures = new Signature[] { new Signature(certificate) };
		shadowOf(pm).setPackageArchiveInfo(apkPath(), archive);
	}

	private static String apkPath() {
		// Where the app saves the download; the install intent and the byte comparison both point
		// here.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/xinxiao.apk";
	}

	@Test
	public void aboutShowsTheVersionThenDownloadsAndInstallsTheNewerApk() throws Exception {
		haveProfile();
		byte[] content = new byte[20000];
		// Bytes cycle through 0..255, so comparing the whole array catches a truncated, padded or
		// reordered download.
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		File apk = File.createTempFile("xinxiao", ".apk");
		apk.deleteOnExit();
		Files.write(apk.toPath(), content);

		UserAboutActivity about = openAbout();
		waitUntil(textIs(about, R.id.tv_userset_appversion, "1.0"));
		// Without the property the server offers version 1.0 and the update button stays hidden.
		assertEquals(View.GONE, about.findViewById(R.id.tv_userset_softupdate_right).getVisibility());

		System.setProperty(UserService.UPDATE_APK, apk.getPath());
		// A fresh activity is built after the property is set, so its update check sees version
		// 1.1 on offer.
		final UserAboutActivity again = build(UserAboutActivity.class, new Intent(about, UserAboutActivity.class)).setup().get();
		waitUntil(textIs(again, R.id.tv_userset_appversion, "1.1"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_userset_softupdate_right).getVisibility());
		// Same certificate as the installed app, so the download must be offered for install.
		apkReadsAs(again, new byte[] { 1, 2, 3, 4 });
		again.findViewById(R.id.tv_userset_softupdate_right).performClick();
		// The install activity starts only after the download ends, so waiting for it waits for
		// the download.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivity() != null;
			}
		});
		ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progressbar_download);
		// The download dialog's bar must reach 100 by the end.
		assertEquals(100, bar.getProgress());
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.parse("file://" + apkPath()), install.getData());
		assertArrayEquals(content, Files.readAllBytes(new File(apkPath()).toPath()));

		// signed by someone else: not installed
		apkReadsAs(again, new byte[] { 9, 9 });
		again.findViewById(R.id.tv_userset_softupdate_right).performClick();
		waitUntil(dialogShows(R.id.tv_ntf_err_reinput, "最新版本下载失败！"));
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aPostConnectionSendsTheBodyItsCallerWrites() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Port 0 lets the system pick a free port on the loopback address, read back below with
		// getAddress().getPort().
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				received.write(ex.getRequestBody().readAllBytes());
				// A length of -1 sends the status with no response body.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		http.start();
		try {
			HttpURLConnection conn = AppHttp.createHttpConn(new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/"),
					AppHttp.METHOD_POST, Collections.singletonMap("Content-Type", "text/plain"));
			// The body is written through the connection's own output stream, and getResponseCode
			// then sends it and reads the reply.
			conn.getOutputStream().write("睡得不错".getBytes("UTF-8"));
			assertEquals(200, conn.getResponseCode());
			conn.disconnect();
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			http.stop(0);
		}
		assertEquals("睡得不错", received.toString("UTF-8"));
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextRefused() throws Exception {
		haveProfile();
		UserAboutActivity about = openAbout();
		about.findViewById(R.id.ll_userset_suggest_about).performClick();
		clickInDialog(R.id.tv_send_feedback);
		// Sending empty text must leave the feedback dialog open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_detail_feedback)).setText("睡得不错");
		clickInDialog(R.id.tv_send_feedback);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Locks the state while reading the feedback list, which the request handling
				// fills from another thread.
				synchronized (server.state()) {
					return UserService.area(server.state()).feedback.contains(PHONE + ": 睡得不错");
				}
			}
		});
		// Exactly one entry, so the refused empty send stored nothing; entries are kept as "phone:
		// text".
		assertEquals(1, UserService.area(server.state()).feedback.size());
	}

	@Test
	public void theServiceNumberIsCalled() throws Exception {
		haveProfile();
		UserAboutActivity about = openAbout();
		about.findViewById(R.id.tv_intro_conn_1).performClick();
		// The confirm dialog shows the number with dashes, while the call intent's tel: uri
		// carries digits only.
		assertEquals("400-000-0000", dialogText(R.id.tv_title_2btn));
		clickInDialog(R.id.tv_btitle2_2btn);
		settle(50);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}
}
