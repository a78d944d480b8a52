package com.ralvaria.xinxiao.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;

public class DoctorTabTest extends DoctorTestBase {
	@Test
	public void lightsTheKindsTheUserHasWithBadgesForNewAlerts() throws Exception {
		MainActivity main = openDoctorTab();
		assertTrue(view(main, R.id.iv_doctor_pic_single).isEnabled());
		assertTrue(view(main, R.id.iv_doctor_pic_week).isEnabled());
		assertTrue(view(main, R.id.iv_doctor_pic_quarter).isEnabled());
		assertEquals(View.VISIBLE, view(main, R.id.iv_doctor_alert_single).getVisibility());
		assertEquals(View.VISIBLE, view(main, R.id.iv_doctor_alert_week).getVisibility());
		// Only an older quarter has an alert: no badge on the quarterly and the yearly report.
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_quarter).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_mine).getVisibility());
	}

	@Test
	public void leavesEveryKindOffForAUserWithoutReports() throws Exception {
		MainActivity main = openDoctorTab("13900139000", R.id.iv_doctor_pic_mine);
		settle(500);
		assertFalse(view(main, R.id.iv_doctor_pic_single).isEnabled());
		assertFalse(view(main, R.id.iv_doctor_pic_week).isEnabled());
		assertFalse(view(main, R.id.iv_doctor_pic_quarter).isEnabled());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_single).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_week).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.iv_doctor_alert_quarter).getVisibility());
	}
}
