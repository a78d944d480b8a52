package fay.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvaria.xinxiao.R;

import fay.frame.service.S;
import fay.frame.tools.Bean;
import fay.frame.tools.Debug;
import fay.frame.tools.Page;
import fay.frame.ui.U;

/** fay.frame.tools (Bean, Page, Debug) and U's lookup by name, called as a user app calls them. */
@RunWith(RobolectricTestRunner.class)
public class FayToolsTest {

	/** A bean as a user app declares one: public fields named as the JSON keys. */
	public static class Sleeper extends Bean {
		public String name;
		public int age;
		public boolean vip;
		public float[] temps;
		public double weight = 60;
	}

	private static int[] range(Page p) {
		return new int[] { p.curPage, p.startIndex, p.endIndex };
	}

	@Test
	public void pageStepsThroughTheIndexRanges() {
		Page page = new Page(25, 10);
		page.toPage(1);
		assertArrayEquals(new int[] { 1, 1, 10 }, range(page));
		page.nextPage();
		assertArrayEquals(new int[] { 2, 11, 20 }, range(page));
		page.nextPage();
		page.nextPage();
		// the last page stays put and shows the last perPageNum entries
		assertArrayEquals(new int[] { 3, 16, 25 }, range(page));
		page.prePage();
		page.prePage();
		page.prePage();
		assertArrayEquals(new int[] { 1, 1, 10 }, range(page));
	}

	@Test
	public void pageKeepsMaxPageAndStartIndexRightAfterChanges() {
		Page page = new Page();
		page.setTotal(35);
		page.toPage(99);
		assertArrayEquals(new int[] { 4, 26, 35 }, range(page));
		page.setPerPageNum(20);
		page.toPage(99);
		assertArrayEquals(new int[] { 2, 16, 35 }, range(page));
		Page shortList = new Page(5, 10);
		shortList.toPage(1);
		assertArrayEquals(new int[] { 1, 1, 5 }, range(shortList));
	}

	@Test
	public void beanMapsJsonToFieldsAndBack() throws Exception {
		Sleeper s = new Sleeper();
		s.setData(new JSONObject("{\"name\":\"Li\",\"age\":31,\"vip\":true,\"temps\":[36.5,37]}"));
		assertEquals("Li", s.name);
		assertEquals(31, s.age);
		assertTrue(s.vip);
		assertArrayEquals(new float[] { 36.5f, 37f }, s.temps, 0f);
		JSONObject back = new JSONObject(s.toString());
		assertEquals("Li", back.getString("name"));
		assertEquals(31, back.getInt("age"));

		ArrayList<?> list = new Sleeper().jsonArray2List(new JSONArray("[{\"name\":\"A\"},{\"name\":\"B\",\"age\":2}]"));
		assertEquals(2, list.size());
		assertEquals("B", ((Sleeper) list.get(1)).name);
		assertEquals(2, ((Sleeper) list.get(1)).age);
	}

	@Test
	public void beanSkipsNullBlankUnknownAndUnmappedValues() throws Exception {
		Sleeper s = new Sleeper();
		s.name = "kept";
		s.age = 7;
		s.setData(new JSONObject("{\"name\":\"NULL\",\"age\":\" \",\"weight\":80,\"nothere\":1,\"vip\":true}"));
		assertEquals("kept", s.name);
		assertEquals(7, s.age);
		assertEquals(60, s.weight, 0);
		assertTrue(s.vip);
		assertNull(s.jsonArray2List(null));
	}

	@Test
	public void beanTableListsTheRowsAsBeans() {
		Context context = RuntimeEnvironment.getApplication();
		S.AppService.init(context);
		Sleeper bean = new Sleeper();
		bean.createTable();
		SQLiteDatabase db = context.openOrCreateDatabase(S.DBService.DB_NAME, Context.MODE_PRIVATE, null);
		ContentValues row = new ContentValues();
		row.put("name", "Wang");
		row.put("age", 40);
		row.put("vip", 1);
		row.put("temps", "[36.1,36.9]");
		db.insert("Sleeper", null, row);

		ArrayList<?> list = bean.getList();
		assertEquals(1, list.size());
		Sleeper got = (Sleeper) list.get(0);
		assertEquals("Wang", got.name);
		assertEquals(40, got.age);
		assertTrue(got.vip);
		assertArrayEquals(new float[] { 36.1f, 36.9f }, got.temps, 0f);
		assertEquals("1", got.cocoID);
	}

	@Test
	public void debugLogsOnlyInDebugMode() {
		S.AppService.ifDebug = false;
		Debug.out("quiet");
		assertTrue(ShadowLog.getLogsForTag("my").isEmpty());
		S.AppService.ifDebug = true;
		try {
			Debug.out("loud");
			Debug.out(42);
		} finally {
			S.AppService.ifDebug = false;
		}
		assertEquals(2, ShadowLog.getLogsForTag("my").size());
		assertEquals("loud", ShadowLog.getLogsForTag("my").get(0).msg);
	}

	@Test
	public void rLooksUpTheAppsResourceIdsByName() {
		assertEquals(R.id.coco_TopView_txt_title, U.R("coco_TopView_txt_title", "id"));
		assertEquals(R.anim.push_left_in, U.R("push_left_in", "anim"));
		assertEquals(-1, U.R("no_such_name", "id"));
		assertArrayEquals(new int[] { R.id.word, R.id.phonetic, R.id.explain }, U.R(new String[] { "word", "phonetic", "explain" }, "id"));
	}
}
