/*
 * Grades HRV values against the alarm ranges that LocalShareInfo saves, read back by key into an
 * HrvChartView and handed to the private getItemGrade of the HRV page through reflection. The hint
 * info is saved first so that the keyed reads find the ranges.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentHrv;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.view.HrvChartView;

/** The rule the HRV page grades risk by. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
	@Test
	public void riskGradeComesFromTheAlarmRangesTheAppShips() throws Exception {
		LocalShareInfo.saveHintInfo(RuntimeEnvironment.getApplication());
		HrvChartView view = new HrvChartView(RuntimeEnvironment.getApplication());
		view.setAlarmsDC(LocalShareInfo.getHintInfo(RuntimeEnvironment.getApplication(), "hrvlfdcAlarmkey"));
		view.setAlarmsSDNN(LocalShareInfo.getHintInfo(RuntimeEnvironment.getApplication(), "hrvlfSDNNAlarmkey"));
		Method grade = DoctorSingleFragmentHrv.class.getDeclaredMethod("getItemGrade", float.class, Alarms.class);
		grade.setAccessible(true);
		DoctorSingleFragmentHrv page = new DoctorSingleFragmentHrv();
		// On the DC scale 2.4 is graded high risk and 2.5 already middle, so the high band ends
		// just below 2.5.
		assertEquals("高风险", grade.invoke(page, 2.4f, view.getAlarmsDc()));
		assertEquals("中风险", grade.invoke(page, 2.5f, view.getAlarmsDc()));
		assertEquals("低风险", grade.invoke(page, 4.5f, view.getAlarmsDc()));
		// The top of the scale is past the last band's end: low risk.
		assertEquals("低风险", grade.invoke(page, 10f, view.getAlarmsDc()));
		// On SDNN 49.9 is graded high, 99.9 middle and 100 low, so the middle band runs up to just
		// under 100.
		assertEquals("高风险", grade.invoke(page, 49.9f, view.getAlarmsSdnn()));
		assertEquals("中风险", grade.invoke(page, 99.9f, view.getAlarmsSdnn()));
		assertEquals("低风险", grade.invoke(page, 100f, view.getAlarmsSdnn()));
	}
}
