/*
 * Taps the report tab's share button, checks the picture written to external storage, and then
 * checks the share dialog and the one share it sends. The file is deleted first so that the read
 * checks a freshly written picture. The share list is cleared so that only this tap's share is
 * counted.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;

/** Sharing the daily report as a picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportShareTest extends ReportTestBase {
	@Test
	public void shareWritesTheReportPictureAndSendsIt() throws Exception {
		MainActivity main = openReportTab();
		ShareSDK.clearShares();
		File png = new File(Environment.getExternalStorageDirectory(), "xinxiao/singlereportshare.png");
		png.delete();
		reportTab(main).getView().findViewById(R.id.ll_topright_homereport).performClick();
		settle(300);
		BufferedImage shot = ImageIO.read(png);
		// The logo band of 200 px, then the report's rows: more than one colour.
		assertTrue(shot.getWidth() > 0 && shot.getHeight() > 1000);
		Set<Integer> colours = new HashSet<Integer>();
		// Samples the middle column every 7 px below the logo band; a blank or single-colour
		// picture gives too few colours and fails.
		for (int y = 200; y < shot.getHeight(); y += 7) {
			colours.add(shot.getRGB(shot.getWidth() / 2, y));
		}
		assertTrue(colours.size() > 3);
		// The share dialog opens when the picture had its time to be written.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.ll_codedg_weixin).performClick();
		// A short idle lets the click's posted work reach the share list before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		assertEquals(1, shares.size());
		assertEquals(WechatMoments.NAME, shares.get(0).platform);
		// The share must carry the same file the report picture was written to.
		assertEquals(png.getPath(), shares.get(0).params.getImagePath());
	}
}
