package com.ralvaria.xinxiao.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.user.UserAddDevActivity;

import standin.server.DeviceService;

/** "My device": the bound box or none, buying one. */
public class MyDeviceTest extends BoxTestBase {

	@Test
	public void noBoxThenTheBoundBox() throws Exception {
		DeviceService.addBox(server, SN, MAC, true);
		ActivityController<UserAddDevActivity> c = openMyDevice();
		UserAddDevActivity dev = c.get();
		waitUntil(rows(dev, 0));
		assertTrue(((Button) dev.findViewById(R.id.bt_user_adddev_add)).isClickable());

		DeviceService.bind(server, PHONE, MAC);
		c.pause().resume();
		waitUntil(rows(dev, 1));
		assertFalse(((Button) dev.findViewById(R.id.bt_user_adddev_add)).isClickable());
		ListView list = (ListView) dev.findViewById(R.id.lv_user_adddev_list);
		assertTrue(textOf(list.getAdapter().getView(0, null, list)).contains("心晓盒子"));
	}

	@Test
	public void buyingABoxOpensTheShop() throws Exception {
		UserAddDevActivity dev = openMyDevice().get();
		((Button) dev.findViewById(R.id.bt_user_adddev_buy)).performClick();
		clickDialog("京东");
		Intent shop = shadowOf(dev).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://wq.jd.com/item/view?sku=10104143966&ptag=#main", shop.getDataString());
	}
}
