/*
 * Checks how the app takes GPS fixes, shows and saves the user's location and address, lets the
 * address be edited by hand, and ties the push service to the main screen. Fixes are injected
 * through the shadow LocationManager; accepted ones land in shared preferences as latitude and
 * longitude strings. Address lookups are answered by the shadow geocoder for points registered
 * with know. Address tests open the map from the Me tab, may go through the hand-edit screen, and
 * save with the title bar's right button. The served profile then holds province (key "provice"),
 * city, district and street as separate fields.
 */
package com.ralvaria.xinxiao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.push.PushManageService;

import standin.geo.StandinGeocoder;
import standin.server.State;

@Config(shadows = StandinGeocoder.class)
public class MyLocationTest extends UserTestBase {
	private static final double LAT = 22.5405;
	private static final double LON = 113.9347;

	/** A fix from the device's GPS, as its location provider reports it. */
	private static void gpsFix(double latitude, double longitude, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		// The fix is stamped with the current wall time and elapsed realtime, so it reads as
		// complete and current rather than stale.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
	}

	private static Callable<Boolean> storedFix(final double latitude) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares string forms, e.g. String.valueOf(22.5405) is "22.5405", so the
				// preferences must hold exactly the double's text; a missing key gives null and
				// keeps waitUntil polling.
				return String.valueOf(latitude).equals(prefs().getString("latitude", null));
			}
		};
	}

	@Test
	public void anAccurateFixIsStoredAndAnInaccurateOneDropped() throws Exception {
		haveAccount(PHONE, PASSWORD);
		loginToMain(PHONE, PASSWORD);
		// A fix with 30 m accuracy must be stored, both latitude and longitude.
		gpsFix(LAT, LON, 30f);
		waitUntil(storedFix(LAT));
		assertEquals(String.valueOf(LON), prefs().getString("longitude", null));

		// An 800 m fix is dropped: after 300 ms the stored latitude must still be the first fix's.
		gpsFix(23.1, 114.1, 800f);
		settle(300);
		assertEquals(String.valueOf(LAT), prefs().getString("latitude", null));
	}

	private UserLocMapActivity openMap(MainActivity main) {
		main.findViewById(R.id.ll_mylocation_lay).performClick();
		return open(main, UserLocMapActivity.class);
	}

	private Callable<Boolean> finished(final android.app.Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void myLocationCentresTheMapAndSavesItsAddressForANewAccount() throws Exception {
		// The address is registered 0.0003 degrees of latitude off the fix, and the map must still
		// show it for a fix at LAT.
		StandinGeocoder.know(LAT + 0.0003, LON, "广东省深圳市南山区科技园路1号");
		haveAccount(PHONE, PASSWORD);
		// A new account, so the saved address is its only profile data besides the defaults
		// checked at the end.
		MainActivity main = openMe("");
		gpsFix(LAT, LON, 20f);
		// The map reads the stored fix, so the test waits for it before opening the map.
		waitUntil(storedFix(LAT));
		final UserLocMapActivity map = openMap(main);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The map centres on the fix to within 1e-9 degrees, and its first overlay is a marker on
		// the same point.
		assertEquals(LAT, baidu.getMapStatus().target.latitude, 1e-9);
		assertEquals(LON, baidu.getMapStatus().target.longitude, 1e-9);
		OverlayOptions marker = baidu.getOverlays().get(0);
		assertEquals(LAT, ((MarkerOptions) marker).getPosition().latitude, 1e-9);
		waitUntil(textIs(map, R.id.userloc_address_txt, "广东省深圳市南山区科技园路1号"));

		map.findViewById(R.id.ll_usertitle_rightimg).performClick();
		waitUntil(finished(map));
		State.Account a = server.state().account(PHONE);
		// Saving splits the geocoded text 广东省深圳市南山区科技园路1号 into 广东省, 深圳市, 南山区 and 科技园路1号.
		assertEquals("广东省", a.profile.get("provice").getAsString());
		assertEquals("深圳市", a.profile.get("city").getAsString());
		assertEquals("南山区", a.profile.get("district").getAsString());
		assertEquals("科技园路1号", a.profile.get("address").getAsString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserModel local = new DBUser(map).find(PHONE);
				return local != null && "南山区".equals(local.getDistrict());
			}
		});
		// Saving the address leaves the other fields at their defaults: sex 男, "0 cm" and "0 kg".
		ListView rows = (ListView) openProfile(main, "0 cm").findViewById(R.id.lv_userbasic_list);
		assertEquals("男", rowText(rows, 2));
		assertEquals("0 kg", rowText(rows, 5));
	}

	@Test
	public void editTheAddressByHand() throws Exception {
		State.Account a = haveProfile();
		a.profile.addProperty("provice", "广东省");
		a.profile.addProperty("city", "深圳市");
		a.profile.addProperty("district", "南山区");
		a.profile.addProperty("address", "科技园路1号");
		MainActivity main = openMe();
		final UserLocMapActivity map = openMap(main);
		waitUntil(textIs(map, R.id.userloc_address_txt, "广东省深圳市南山区科技园路1号"));
		map.findViewById(R.id.userloc_address_txt).performClick();
		final UserAddrEditActivity edit = open(map, UserAddrEditActivity.class);
		// The edit screen splits the address into one field for province plus city and one for
		// district plus street.
		assertEquals("广东省深圳市", ((TextView) edit.findViewById(R.id.tv_useraddr_ss_detail)).getText().toString());
		assertEquals("南山区科技园路1号", ((TextView) edit.findViewById(R.id.et_useraddr_detail)).getText().toString());
		type(edit.getWindow().getDecorView(), R.id.tv_useraddr_ss_detail, "浙江省杭州市");
		type(edit.getWindow().getDecorView(), R.id.et_useraddr_detail, "西湖区文三路5号");
		edit.findViewById(R.id.ll_usertitle_rightimg).performClick();
		// Saving on the edit screen shows a confirmation dialog; only after it is dismissed does
		// the screen finish.
		assertEquals("地址更新完成！", dialogText(R.id.dialog_title_trip));
		ShadowDialog.getLatestDialog().dismiss();
		settle(50);
		assertTrue(edit.isFinishing());
		// Passes the edit screen's result back to the map, which then saves and finishes; the
		// profile fields are read after that.
		returnResult(edit, map);
		waitUntil(finished(map));
		assertEquals("浙江省", a.profile.get("provice").getAsString());
		assertEquals("杭州市", a.profile.get("city").getAsString());
		assertEquals("西湖区", a.profile.get("district").getAsString());
		assertEquals("文三路5号", a.profile.get("address").getAsString());
	}

	/** Saves a hand-typed address over a profile in 广东省深圳市南山区; returns the server's account. */
	private State.Account saveAddressByHand(String provinceCity, String detail) throws Exception {
		State.Account a = haveProfile();
		a.profile.addProperty("provice", "广东省");
		a.profile.addProperty("city", "深圳市");
		a.profile.addProperty("district", "南山区");
		a.profile.addProperty("address", "科技园路1号");
		final UserLocMapActivity map = openMap(openMe());
		waitUntil(textIs(map, R.id.userloc_address_txt, "广东省深圳市南山区科技园路1号"));
		map.findViewById(R.id.userloc_address_txt).performClick();
		final UserAddrEditActivity edit = open(map, UserAddrEditActivity.class);
		type(edit.getWindow().getDecorView(), R.id.tv_useraddr_ss_detail, provinceCity);
		type(edit.getWindow().getDecorView(), R.id.et_useraddr_detail, detail);
		edit.findViewById(R.id.ll_usertitle_rightimg).performClick();
		// The confirmation dialog is dismissed unread, as editTheAddressByHand already checks its
		// text.
		ShadowDialog.getLatestDialog().dismiss();
		settle(50);
		returnResult(edit, map);
		waitUntil(finished(map));
		return a;
	}

	@Test
	public void aMunicipalityAddressHasNoProvince() throws Exception {
		// The first field holds only a city, so province is saved empty and the district is taken
		// from the start of the detail text.
		State.Account a = saveAddressByHand("上海市", "浦东新区世纪大道1号");
		assertEquals("", a.profile.get("provice").getAsString());
		assertEquals("上海市", a.profile.get("city").getAsString());
		assertEquals("浦东新区", a.profile.get("district").getAsString());
		assertEquals("世纪大道1号", a.profile.get("address").getAsString());
	}

	@Test
	public void anAddressWithoutADistrictHasNone() throws Exception {
		// No district can be taken from the detail, so district is saved empty and the whole
		// detail becomes the address.
		State.Account a = saveAddressByHand("广东省东莞市", "长安镇振安路1号");
		assertEquals("东莞市", a.profile.get("city").getAsString());
		assertEquals("", a.profile.get("district").getAsString());
		assertEquals("长安镇振安路1号", a.profile.get("address").getAsString());
	}

	@Test
	public void pushRegistersWhileTheMainScreenIsOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		haveAccount(PHONE, PASSWORD);
		ActivityController<MainActivity> main = loginToMain(PHONE, PASSWORD);
		boolean bound = false;
		// The main screen must have started PushManageService among its services.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			bound |= PushManageService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(bound);
		int connections = shadowOf(app).getBoundServiceConnections().size();
		main.destroy();
		// Destroying the main screen must unbind as many connections as it had bound.
		assertEquals(connections, shadowOf(app).getUnboundServiceConnections().size());

		// the system's part: the service's first bind starts push work, its last unbind stops it
		ServiceController<PushManageService> service = Robolectric.buildService(PushManageService.class).create().bind();
		assertTrue(PushManager.isPushEnabled(app));
		service.unbind();
		assertFalse(PushManager.isPushEnabled(app));
	}
}
