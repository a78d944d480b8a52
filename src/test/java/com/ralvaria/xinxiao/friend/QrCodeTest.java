/*
 * Tests the QR code screens and scanning. One test fetches the user's own code from the server,
 * decodes it from the shown bitmap with zxing, checks the cached file and shares it through
 * ShareSDK. The others hold a generated code picture before the SceneCamera shadow so the scanner
 * reads it. Native graphics mode makes bitmaps hold real pixels for decoding. Each scan's result
 * is passed back to My follows by hand, and that screen then shows a confirm screen or a message.
 */
package com.ralvaria.xinxiao.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvaria.xinxiao.R;

import standin.camera.SceneCamera;
import standin.server.FriendService;

/** My QR code from the server, and following someone by scanning theirs with the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SceneCamera.class)
public class QrCodeTest extends FriendTestBase {
	/** The text of the QR code in a picture the app shows. */
	private static String decode(Bitmap b) throws Exception {
		// Copies the bitmap's ARGB pixels row by row for the luminance source. zxing throws if it
		// finds no code.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void myQrCodeComesFromTheServerIsCachedHoldsMyMobileAndIsShared() throws Exception {
		haveTwoAccounts();
		openFriendsTab();
		tap(main, R.id.ll_homefriend_fans);
		FriendMyFansActivity myFans = follow(main, FriendMyFansActivity.class).get();
		tap(myFans, R.id.ll_myfans_code);
		final FriendMyCodeActivity code = follow(myFans, FriendMyCodeActivity.class).get();
		final ImageView image = (ImageView) code.findViewById(R.id.iv_image_friendmycode);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return image.getVisibility() == ImageView.VISIBLE;
			}
		});
		String text = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
		// The code's text ends in "id=" followed by the mobile number.
		assertEquals(PHONE, text.substring(text.indexOf("id=") + 3));
		// The picture is cached under external storage, in a file named after the mobile number.
		File cached = new File(Environment.getExternalStorageDirectory(), "xinxiao/mecode" + PHONE + ".png");
		assertTrue(cached.length() > 0);

		// Clears earlier shares, so the last recorded share belongs to this tap.
		ShareSDK.clearShares();
		tap(code, R.id.bt_sharebtn_friendmycode);
		settle(100);
		tap(lastDialog(), R.id.ll_codedg_weixin);
		settle(100);
		List<ShareSDK.Share> shares = ShareSDK.getShares();
		// The last share goes to Wechat, with an image file that is not empty.
		assertEquals(Wechat.NAME, shares.get(shares.size() - 1).platform);
		assertTrue(new File(shares.get(shares.size() - 1).params.getImagePath()).length() > 0);

		tap(code, R.id.ll_usertitle_leftimg);
		tap(myFans, R.id.ll_myfans_code);
		// the second visit shows the cached picture at once, before any answer could arrive
		FriendMyCodeActivity again = follow(myFans, FriendMyCodeActivity.class).get();
		assertEquals(ImageView.VISIBLE, again.findViewById(R.id.iv_image_friendmycode).getVisibility());
	}

	/**
	 * The latest dialog Robolectric has seen, for the share choices.
	 */
	private static android.app.Dialog lastDialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	private static void tap(android.app.Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** The picture of a user's QR code as the server makes it. */
	private BufferedImage codeOf(String mobile) throws Exception {
		// Fetches the server's PNG for that user over plain HTTP, bypassing any proxy. Scanning it
		// therefore tests the same format the app produces.
		URL url = new URL("http://127.0.0.1:" + server.getPort() + "/QRCode.ashx?type=user&id=" + mobile + "&size=4");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		InputStream in = conn.getInputStream();
		BufferedImage img = ImageIO.read(in);
		in.close();
		return img;
	}

	private static BufferedImage codeOfText(String text) throws Exception {
		// Renders any text as a 200x200 code: black modules are 0, everything else white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		return img;
	}

	/** Opens the scanner from My follows, holds the picture before the camera; returns the follows screen with the result delivered. */
	private FriendMyFollowActivity scan(FriendMyFollowActivity myFollows, BufferedImage picture) throws Exception {
		tap(myFollows, R.id.ll_myfollow_code);
		final FriendCodeScanActivity scanner = follow(myFollows, FriendCodeScanActivity.class).get();
		// Tells the shadow camera the preview surface exists, so the scanner can start. hold must
		// succeed for the picture to reach the decoder.
		SceneCamera.surfaceReady((SurfaceView) scanner.findViewById(R.id.preview_view));
		assertTrue(SceneCamera.hold(picture));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		// The scanner finishes with result code 1. Robolectric does not deliver that result, so
		// receiveResult passes it to My follows, and settle lets that screen act on it.
		assertEquals(1, shadowOf(scanner).getResultCode());
		shadowOf(myFollows).receiveResult(shadowOf(myFollows).getNextStartedActivityForResult().intent, 1,
				shadowOf(scanner).getResultIntent());
		settle(50);
		return myFollows;
	}

	private FriendMyFollowActivity openMyFollows() throws Exception {
		openFriendsTab();
		tap(main, R.id.ll_homefriend_follow);
		final FriendMyFollowActivity myFollows = follow(main, FriendMyFollowActivity.class).get();
		// Lets the follow list finish loading before the scanner is opened.
		settle(200);
		return myFollows;
	}

	@Test
	public void followByScanningAnotherUsersQrCode() throws Exception {
		haveTwoAccounts();
		// FRIEND needs a box entry before it can be followed; an empty object serves here.
		server.state().account(FRIEND).boxes.add(new com.google.gson.JsonObject());
		FriendMyFollowActivity myFollows = scan(openMyFollows(), codeOf(FRIEND));
		final FriendSendScanFollowActivity confirm = follow(myFollows, FriendSendScanFollowActivity.class).get();
		// The OK button turns enabled once the scanned user's details have arrived.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.findViewById(R.id.bt_okbtn_sendfollowconf).isEnabled();
			}
		});
		assertEquals("您已关注" + FRIEND_NICK, text(confirm, R.id.tv_gzname_sendfollowconf));
		((EditText) confirm.findViewById(R.id.et_remark_sendfollowconf)).setText("Lil");
		tap(confirm, R.id.bt_okbtn_sendfollowconf);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
		FriendService.FollowRequest req = friends().requests.get(0);
		// The typed remark becomes the request's nickname, with a fixed scan-request message.
		assertEquals(PHONE + ">" + FRIEND + " type 0 Lil 扫码关注请求",
				req.from + ">" + req.to + " type " + req.type + " " + req.nickname + " " + req.message);
	}

	@Test
	public void myOwnCodeACodeOfSomeoneFollowedAndAForeignCodeGetTheirMessages() throws Exception {
		haveTwoAccounts();
		follows(PHONE, FRIEND, "");
		FriendMyFollowActivity myFollows = openMyFollows();
		// The three scans reuse one My follows screen. The own code and a code from outside the
		// app both get error dialogs, an already-followed user gets a notice, and none of them
		// stores a request.
		scan(myFollows, codeOf(PHONE));
		assertEquals("不能自己关注自己", dialogText(R.id.tv_ntf_err_reinput));
		scan(myFollows, codeOf(FRIEND));
		assertEquals("该用户已在您的关注列表中。", dialogText(R.id.dialog_title_trip));
		scan(myFollows, codeOfText("http://www.example.com/menu?table=12"));
		assertEquals("非心晓用户二维码", dialogText(R.id.tv_ntf_err_reinput));
		assertEquals(0, friends().requests.size());
	}
}
