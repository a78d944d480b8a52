package com.ralvaria.xinxiao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.datepicker.wheelview.WheelView;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.model.user.UserModel;

import standin.server.State;
import standin.server.UserService;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends UserTestBase {

	private static byte[] jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static int centreColour(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean reddish(int c) {
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	@Test
	public void theMeTabShowsNickAndAvatarFromTheServerOrElseFromTheDevice() throws Exception {
		State.Account a = haveProfile();
		UserService.area(server.state()).avatars.put(PHONE, jpeg(Color.RED));
		a.profile.addProperty("icon", "http://203.0.113.10/Services/UserAndValidCodeService/GetUserIcon?userid=" + PHONE);
		final MainActivity main = openMe();
		final ImageView avatar = (ImageView) main.findViewById(R.id.iv_myphoto_img);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reddish(centreColour(avatar));
			}
		});

		// the server is out of reach when the user comes back: the tab shows what the device kept
		System.setProperty("http.proxyPort", "1");
		ContentValues kept = new ContentValues();
		kept.put("nick", "Kept");
		new DBUser(main).getWritableDatabase().update("user_info", kept, "mobile = ?", new String[] { PHONE });
		mainScreen.pause().resume();
		waitUntil(textIs(main, R.id.tv_myphoto_name, "Kept"));
		assertTrue(reddish(centreColour((ImageView) main.findViewById(R.id.iv_myphoto_img))));
	}

	private UserBasicActivity openProfile(MainActivity main, final String nick) throws Exception {
		main.findViewById(R.id.ll_myinfo_lay).performClick();
		final UserBasicActivity basic = open(main, UserBasicActivity.class);
		final ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View row = row(list, 1);
				return row != null && nick.equals(((EditText) row.findViewById(R.id.et_userbasic_te)).getText().toString());
			}
		});
		return basic;
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_userbasic_tta)).getText().toString();
	}

	@Test
	public void editTheProfile() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		final UserBasicActivity basic = openProfile(main, NICK);
		ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		type(row(list, 1), R.id.et_userbasic_te, "晓晓");
		clickRow(list, 2);
		clickInDialog(R.id.tv_top1_userpic);
		assertEquals("男", rowText(list, 2));
		clickRow(list, 3);
		View dates = ShadowDialog.getLatestDialog().findViewById(R.id.year).getRootView();
		WheelView year = (WheelView) dates.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() - 5);
		((WheelView) dates.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) dates.findViewById(R.id.day)).setCurrentItem(9);
		clickInDialog(R.id.tv_bottom1_datepicker);
		clickRow(list, 4);
		((com.ralvaria.datepicker.wheelview2.WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv2_weight_height))
				.setCurrentItem(178 - 100);
		clickInDialog(R.id.tv_bottom1_wh);
		assertEquals("178 cm", rowText(list, 4));
		clickRow(list, 5);
		((com.ralvaria.datepicker.wheelview2.WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv2_weight_height))
				.setCurrentItem(70 - 1);
		clickInDialog(R.id.tv_bottom1_wh);
		row(list, 6).findViewById(R.id.tv_userbasic_addbingshi).performClick();
		clickInDialog(R.id.bt_sickness_none);
		clickInDialog(R.id.bt_sickness_gxy);
		clickInDialog(R.id.bt_sickness_okbtn);
		basic.findViewById(R.id.ll_usertitle_rightimg).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return basic.isFinishing();
			}
		});

		State.Account a = server.state().account(PHONE);
		assertEquals("晓晓", a.nick);
		assertEquals(1, a.profile.get("sex").getAsInt());
		assertEquals("1980-3-10", a.profile.get("birth").getAsString());
		assertEquals(178, a.profile.get("height").getAsInt());
		assertEquals(70, a.profile.get("weight").getAsInt());
		assertEquals("0", a.profile.get("history").getAsString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserModel local = new DBUser(basic).find(PHONE);
				return local != null && "晓晓".equals(local.getNick()) && local.getHeight() == 178;
			}
		});

		UserBasicActivity again = openProfile(main, "晓晓");
		ListView rows = (ListView) again.findViewById(R.id.lv_userbasic_list);
		assertEquals("男", rowText(rows, 2));
		assertEquals("178 cm", rowText(rows, 4));
		assertEquals("70 kg", rowText(rows, 5));
	}

	@Test
	public void changeTheAvatarFromAPickedImage() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		final UserBasicActivity basic = openProfile(main, NICK);
		ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		row(list, 0).findViewById(R.id.ai_myphoto_img).performClick();
		clickInDialog(R.id.tv_top2_userpic);
		Intent pick = shadowOf(basic).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		answer(basic, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(basic).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		answer(basic, android.app.Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(reddish(centreColour((ImageView) row(list, 0).findViewById(R.id.ai_myphoto_img))));

		final State.Account a = server.state().account(PHONE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserModel local = new DBUser(basic).find(PHONE);
				return local != null && a.profile.has("icon") && a.profile.get("icon").getAsString().equals(local.getIcon());
			}
		});
		byte[] served = UserService.area(server.state()).avatars.get(PHONE);
		Bitmap back = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals(180, back.getWidth());
		assertTrue(reddish(back.getPixel(90, 90)));
	}

	@Test
	public void theShopRowOpensItsWebPage() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		main.findViewById(R.id.ll_myshop_lay).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_top2_userpic).getVisibility());
		clickInDialog(R.id.tv_top1_userpic);
		UserMallActivity mall = open(main, UserMallActivity.class);
		WebView web = (WebView) mall.findViewById(R.id.shopDetailWebView);
		assertEquals("https://item.m.jd.com/product/11218011478.html", shadowOf(web).getLastLoadedUrl());
	}
}
