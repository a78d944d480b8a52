/*
 * Drives the Me tab and the profile screen of a logged-in user, checking what ends up in the
 * served account state and in the device's user_info database. Each test sets up an account with
 * haveProfile or haveAccount, opens the Me tab and then the profile list, works its rows and
 * dialogs, and waits for the server state or the local DBUser record to catch up. Avatar checks
 * build or encode solid-red bitmaps and sample the centre pixel of what an ImageView ends up
 * holding. Native graphics mode gives bitmaps real pixels, so JPEG round trips and getPixel carry
 * colour.
 */
package com.ralvaria.xinxiao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvaria.datepicker.wheelview.WheelView;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.model.user.UserModel;

import standin.server.State;
import standin.server.UserService;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends UserTestBase {

	/**
	 * Encodes a 60x60 bitmap of one colour as JPEG at quality 100 and returns the bytes the server
	 * hands out as an avatar. JPEG is lossy, so the colour comes back close but not exact, which
	 * is why reddish tests ranges rather than equality.
	 */
	private static byte[] jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Returns 0 when the view holds no BitmapDrawable, so a waitUntil on reddish keeps polling
	 * instead of failing on a cast while another drawable is still shown. For a 60x60 bitmap the
	 * sample is pixel (30, 30).
	 */
	private static int centreColour(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * A tolerant red test: pure red that comes back from JPEG as, say, (254, 0, 1) passes, while
	 * the 0 that centreColour returns for a missing bitmap fails.
	 */
	private static boolean reddish(int c) {
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	@Test
	public void theMeTabShowsNickAndAvatarFromTheServerOrElseFromTheDevice() throws Exception {
		State.Account a = haveProfile();
		// The served avatar is red and the profile's icon points at the service that returns it,
		// so a red centre proves the tab fetched and drew the server's image.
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
		// Only the device's copy of the nick changes, so seeing "Kept" shows the tab took its data
		// from the local database while the server was unreachable.
		ContentValues kept = new ContentValues();
		kept.put("nick", "Kept");
		new DBUser(main).getWritableDatabase().update("user_info", kept, "mobile = ?", new String[] { PHONE });
		// Pausing and resuming the activity stands in for the user coming back to the screen; the
		// avatar must still be red afterwards.
		mainScreen.pause().resume();
		waitUntil(textIs(main, R.id.tv_myphoto_name, "Kept"));
		assertTrue(reddish(centreColour((ImageView) main.findViewById(R.id.iv_myphoto_img))));
	}

	/** Drags a wheel by whole rows with a slow finger (down: earlier items), then draws the screen twice. */
	private static void drag(View screen, int id, int rows) {
		WheelView wheel = (WheelView) screen.findViewById(id);
		// Rounds 40 dp to whole pixels: at density 1.5 a row is 60 px, at density 1.0 it is 40 px.
		int step = (int) (40 * wheel.getResources().getDisplayMetrics().density + 0.5f); // a row is 40 dp
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Each move lands 100 ms after the last and the up comes 500 ms after the final move,
		// giving the slow finger the javadoc asks for. For rows = -3 the moves reach y - step, y -
		// 2 step and y - 3 step, and the up is at t + 800 ms at y - 3 step.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + Integer.signum(rows) * i * step, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * Math.abs(rows) + 500, MotionEvent.ACTION_UP, x, y + rows * step, 0));
		// The canvas matches the screen's size; its pixels are never read, only the draw passes
		// matter.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		screen.draw(canvas);
		screen.draw(canvas);
	}

	@Test
	public void editTheProfileOfANewAccount() throws Exception {
		haveAccount(PHONE, PASSWORD);
		MainActivity main = openMe("");
		// A new account has no height yet, so the profile screen is awaited on its "0 cm" row.
		final UserBasicActivity basic = openProfile(main, "0 cm");
		ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		type(row(list, 1), R.id.et_userbasic_te, "晓晓");
		clickRow(list, 2);
		// In the sex dialog the second option gives 女, which the server later stores as sex 2.
		clickInDialog(R.id.tv_top2_userpic);
		assertEquals("女", rowText(list, 2));
		clickRow(list, 3);
		// Gives the date dialog time to show before ShadowDialog hands back its window.
		settle(50);
		View dates = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// from the picker's 1996-03-05 to 1990-06-12
		drag(dates, R.id.year, 6);
		drag(dates, R.id.month, -3);
		drag(dates, R.id.day, -7);
		clickInDialog(R.id.tv_bottom1_datepicker);
		Calendar now = Calendar.getInstance(); // full years: one less before June 12
		// Calendar.MONTH counts from 0, so June 12 encodes as 5 * 100 + 12 = 512. On March 5 the
		// value is 2 * 100 + 5 = 205 < 512, so one year is taken off; on June 12 itself it is 512
		// and the full difference stands.
		String age = String.valueOf(now.get(Calendar.YEAR) - 1990 - (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < 512 ? 1 : 0));
		assertEquals(age, rowText(list, 3));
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
		// Picks the "none" illness button, then the other listed one, then confirms; the server's
		// history is asserted as "0" below.
		clickInDialog(R.id.bt_sickness_none);
		clickInDialog(R.id.bt_sickness_gxy);
		clickInDialog(R.id.bt_sickness_okbtn);
		// The title bar's right image saves the profile; the activity finishing marks that the
		// save ran.
		basic.findViewById(R.id.ll_usertitle_rightimg).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return basic.isFinishing();
			}
		});

		State.Account a = server.state().account(PHONE);
		assertEquals("晓晓", a.nick);
		assertEquals(2, a.profile.get("sex").getAsInt());
		// The birth date reaches the server without zero padding.
		assertEquals("1990-6-12", a.profile.get("birth").getAsString());
		assertEquals(178, a.profile.get("height").getAsInt());
		assertEquals(70, a.profile.get("weight").getAsInt());
		assertEquals("0", a.profile.get("history").getAsString());
		// The local record is written after the server reply, so it is polled rather than read
		// once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserModel local = new DBUser(basic).find(PHONE);
				return local != null && "晓晓".equals(local.getNick()) && local.getHeight() == 178;
			}
		});

		// Reopening now waits for "178 cm", so every row below is read from the saved data rather
		// than from the first screen's state.
		UserBasicActivity again = openProfile(main, "178 cm");
		ListView rows = (ListView) again.findViewById(R.id.lv_userbasic_list);
		assertEquals("晓晓", ((EditText) row(rows, 1).findViewById(R.id.et_userbasic_te)).getText().toString());
		assertEquals("女", rowText(rows, 2));
		assertEquals(age, rowText(rows, 3));
		assertEquals("70 kg", rowText(rows, 5));
	}

	@Test
	public void aBirthdayStillToComeThisYearCountsOneYearLess() throws Exception {
		Calendar later = Calendar.getInstance();
		int thisYear = later.get(Calendar.YEAR);
		// Tomorrow's month and day are used as a 1990 birthday that has not yet come this year.
		later.add(Calendar.DAY_OF_MONTH, 1);
		boolean toCome = later.get(Calendar.YEAR) == thisYear; // on Dec 31 the birthday is today instead
		if (!toCome) {
			// On December 31 tomorrow falls in the next year, so today is used instead, a birthday
			// already reached, and no year is taken off.
			later.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Calendar.MONTH counts from 0, hence the + 1; month and day are zero-padded here.
		haveProfile().profile.addProperty("birth", String.format("1990-%02d-%02d", later.get(Calendar.MONTH) + 1, later.get(Calendar.DAY_OF_MONTH)));
		ListView list = (ListView) openProfile(openMe(), "165 cm").findViewById(R.id.lv_userbasic_list);
		// With the birthday tomorrow the age is thisYear - 1991; on December 31 it is thisYear -
		// 1990.
		String age = String.valueOf(thisYear - 1990 - (toCome ? 1 : 0));
		assertEquals(age, rowText(list, 3));
		// the picker opens on that birthday; taking it shows the same age
		clickRow(list, 3);
		settle(50);
		// Confirming the picker unchanged must keep the age, so the picker's start date and the
		// stored one agree.
		clickInDialog(R.id.tv_bottom1_datepicker);
		assertEquals(age, rowText(list, 3));
	}

	@Test
	public void clearingTheOtherIllnessesIsSaved() throws Exception {
		haveProfile().profile.addProperty("other", "哮喘");
		MainActivity main = openMe();
		final UserBasicActivity basic = openProfile(main, "165 cm");
		// The illness list always starts with the "none" button; the stored other illness follows
		// it.
		assertEquals("[无, 哮喘]", illnesses(basic));
		row((ListView) basic.findViewById(R.id.lv_userbasic_list), 6).findViewById(R.id.tv_userbasic_addbingshi).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_detail_sickness)).setText("");
		clickInDialog(R.id.bt_sickness_okbtn);
		basic.findViewById(R.id.ll_usertitle_rightimg).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return basic.isFinishing();
			}
		});
		// The server keeps the key with an empty value instead of dropping it.
		assertEquals("", server.state().account(PHONE).profile.get("other").getAsString());
		assertEquals("[无]", illnesses(openProfile(main, "165 cm")));
	}

	/** The illness buttons the profile shows, in order. */
	private static String illnesses(UserBasicActivity basic) {
		ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		List<String> ret = new ArrayList<String>();
		// Walks every row of the list; rows whose getBingList is null add nothing, and the result
		// uses List.toString, e.g. "[无]" for the none button alone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> buttons = ((UserListViewItem) list.getAdapter().getItem(i)).getBingList();
			if (buttons != null) {
				ret.addAll(buttons);
			}
		}
		return ret.toString();
	}

	@Test
	public void changeTheAvatarFromAPickedImage() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		final UserBasicActivity basic = openProfile(main, "165 cm");
		ListView list = (ListView) basic.findViewById(R.id.lv_userbasic_list);
		row(list, 0).findViewById(R.id.ai_myphoto_img).performClick();
		// The second option of the avatar dialog asks for a picked image; the app must request it
		// with ACTION_GET_CONTENT.
		clickInDialog(R.id.tv_top2_userpic);
		Intent pick = shadowOf(basic).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Hands the picked image back; the app follows with a crop request on the same uri.
		answer(basic, android.app.Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(basic).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result comes back as a 180x180 red bitmap in the "data" extra, which the row
		// must show at once.
		answer(basic, android.app.Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(reddish(centreColour((ImageView) row(list, 0).findViewById(R.id.ai_myphoto_img))));

		final State.Account a = server.state().account(PHONE);
		// Waits until the server's icon and the local icon agree, which happens only after the
		// upload and the local save both finish.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserModel local = new DBUser(basic).find(PHONE);
				return local != null && a.profile.has("icon") && a.profile.get("icon").getAsString().equals(local.getIcon());
			}
		});
		byte[] served = UserService.area(server.state()).avatars.get(PHONE);
		// The uploaded bytes decode to a 180-pixel-wide image that is red at its centre (90, 90),
		// so the upload keeps the cropped size.
		Bitmap back = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals(180, back.getWidth());
		assertTrue(reddish(back.getPixel(90, 90)));
	}

	@Test
	public void theShopRowOpensItsWebPage() throws Exception {
		haveProfile();
		MainActivity main = openMe();
		main.findViewById(R.id.ll_myshop_lay).performClick();
		// The shop dialog hides its second option and offers only the first.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_top2_userpic).getVisibility());
		clickInDialog(R.id.tv_top1_userpic);
		// The first option opens the mall screen, whose web view must have loaded the product
		// page.
		UserMallActivity mall = open(main, UserMallActivity.class);
		WebView web = (WebView) mall.findViewById(R.id.shopDetailWebView);
		assertEquals("https://item.m.jd.com/product/11218011478.html", shadowOf(web).getLastLoadedUrl());
	}
}
