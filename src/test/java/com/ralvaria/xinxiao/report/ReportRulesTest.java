package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvaria.xinxiao.comm.Alarms;
import com.ralvaria.xinxiao.comm.Clipping;
import com.ralvaria.xinxiao.comm.Const;
import com.ralvaria.xinxiao.comm.Line2D;
import com.ralvaria.xinxiao.comm.Rectangle2D;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentHrv;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.view.HrvChartView;

/** The rules the report screens grade and draw by. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
	@Test
	public void ringColourAngleAndAlertFollowTheShareOfTheFullMark() {
		// Above three quarters: green, no alert.
		assertEquals(Const.COLOR_GOOD, Const.getColor(23, 30));
		assertFalse(Const.isAlert(23, 30));
		// Exactly three quarters down to 65%: yellow, alert.
		assertEquals(Const.COLOR_NORMAL, Const.getColor(15, 20));
		assertEquals(Const.COLOR_NORMAL, Const.getColor(13, 20));
		assertTrue(Const.isAlert(15, 20));
		// Below 65%: purple.
		assertEquals(Const.COLOR_BAD, Const.getColor(12, 20));
		assertEquals(0x00DD78, Const.COLOR_GOOD);
		assertEquals(0xFFD200, Const.COLOR_NORMAL);
		assertEquals(0xA62A87, Const.COLOR_BAD);
		// The ring's end angle in proportion, none for no score, a full ring at or over the mark.
		assertEquals(216, Const.getAngle(21, 35));
		assertEquals(0, Const.getAngle(0, 15));
		assertEquals(360, Const.getAngle(15, 15));
		assertEquals(360, Const.getAngle(40, 35));
	}

	@Test
	public void lineIsClippedToTheBand() {
		Clipping band = new Clipping(new Rectangle2D(10, 20, 100, 50));
		// Built as x1, x2, y1, y2: from (0, 45) to (200, 45) crosses the band from x 10 to 110.
		Line2D across = new Line2D(0, 200, 45, 45);
		assertTrue(band.clip(across));
		assertEquals(10, across.getX1(), 0.001);
		assertEquals(110, across.getX2(), 0.001);
		assertEquals(45, across.getY1(), 0.001);
		// A slanted line enters at the top edge and leaves at the bottom edge.
		Line2D slanted = new Line2D(50, 70, 0, 100);
		assertTrue(band.clip(slanted));
		assertEquals(54, slanted.getX1(), 0.001);
		assertEquals(20, slanted.getY1(), 0.001);
		assertEquals(64, slanted.getX2(), 0.001);
		assertEquals(70, slanted.getY2(), 0.001);
		// Inside stays as it is; outside is not drawn and left untouched.
		Line2D inside = new Line2D(20, 30, 30, 40);
		assertTrue(band.clip(inside));
		assertEquals(20, inside.getX1(), 0.001);
		assertEquals(40, inside.getY2(), 0.001);
		Line2D outside = new Line2D(0, 5, 0, 100);
		assertFalse(band.clip(outside));
		assertEquals(5, outside.getX2(), 0.001);
	}

	@Test
	public void riskGradeComesFromTheAlarmRangesTheAppShips() throws Exception {
		LocalShareInfo.saveHintInfo(RuntimeEnvironment.getApplication());
		HrvChartView view = new HrvChartView(RuntimeEnvironment.getApplication());
		view.setAlarmsDC(LocalShareInfo.getHintInfo(RuntimeEnvironment.getApplication(), "hrvlfdcAlarmkey"));
		view.setAlarmsSDNN(LocalShareInfo.getHintInfo(RuntimeEnvironment.getApplication(), "hrvlfSDNNAlarmkey"));
		Method grade = DoctorSingleFragmentHrv.class.getDeclaredMethod("getItemGrade", float.class, Alarms.class);
		grade.setAccessible(true);
		DoctorSingleFragmentHrv page = new DoctorSingleFragmentHrv();
		assertEquals("高风险", grade.invoke(page, 2.4f, view.getAlarmsDc()));
		assertEquals("中风险", grade.invoke(page, 2.5f, view.getAlarmsDc()));
		assertEquals("低风险", grade.invoke(page, 4.5f, view.getAlarmsDc()));
		// The top of the scale is past the last band's end: low risk.
		assertEquals("低风险", grade.invoke(page, 10f, view.getAlarmsDc()));
		assertEquals("高风险", grade.invoke(page, 49.9f, view.getAlarmsSdnn()));
		assertEquals("中风险", grade.invoke(page, 99.9f, view.getAlarmsSdnn()));
		assertEquals("低风险", grade.invoke(page, 100f, view.getAlarmsSdnn()));
	}
}
