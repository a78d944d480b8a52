package com.ralvaria.xinxiao.report;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.AppTestBase;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.doctor.DoctorListViewItem;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentDay;
import com.ralvaria.xinxiao.view.IndexViewPager;

import standin.server.FriendService;

/**
 * Logs in with the report documents of src/test/resources/reports served and reads the daily
 * report pages of the Report tab.
 */
public abstract class ReportTestBase extends AppTestBase {
	/** Row styles of the daily report list (DoctorSingleFragmentDay.SingleRptListAdapter). */
	protected static final int CIRQUE = 1, OUTRACE = 2, ADVICE = 4, SLEEP = 6, HEALTH = 7, ACTION = 8, VISITS = 9,
			COMMENT_HEAD = 10, COMMENT = 11, REPLY = 12, NODATA = 13;
	protected static final String FRIEND = "13900139000";
	/** The main screen openReportTab opened. */
	protected ActivityController<MainActivity> mainScreen;

	/** The documents' nights are written in UTC: the device shows them in that zone. */
	@Before
	public void showUtc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private TimeZone zone;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Override
	protected File reportsDir() {
		return new File("src/test/resources/reports");
	}

	/** Logs in as the owner of the documents and waits until the Report tab shows the newest night. */
	protected MainActivity openReportTab() throws Exception {
		haveAccount(PHONE, PASSWORD);
		mainScreen = loginToMain(PHONE, PASSWORD);
		MainActivity main = mainScreen.get();
		// All three pages have their night before the user moves on (a late answer would land
		// on the page the night moved away from).
		for (int i = 0; i < 3; i++) {
			waitForPage(main, i);
		}
		settle(300);
		return main;
	}

	/** As openReportTab, the user following FRIEND (the other documents' owner) and one more user. */
	protected MainActivity openReportTabFollowing() throws Exception {
		server.state().addAccount(FRIEND, "x").nick = "小王";
		server.state().addAccount("13700137000", "x");
		FriendService.Friends friends = server.state().area("friends", FriendService.Friends.class);
		friends.follows.add(new FriendService.Follow(PHONE, FRIEND));
		friends.follows.add(new FriendService.Follow(PHONE, "13700137000"));
		return openReportTab();
	}

	/** Taps the special-follow mark of FRIEND in the Friends tab, waits for the Report tab's title and shows that tab. */
	protected static void switchSpecialFollow(final MainActivity main, final String title) throws Exception {
		main.findViewById(R.id.ll_main_friend).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.lv_homefriend_list);
				return list != null && list.getCount() == 2;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.lv_homefriend_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_friend_ti_cittia).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(((TextView) reportTab(main).getView().findViewById(R.id.tv_usertitle_title)).getText().toString());
			}
		});
		main.findViewById(R.id.ll_main_report).performClick();
	}

	protected static ReportFragment_New reportTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ReportFragment_New) {
				return (ReportFragment_New) f;
			}
		}
		throw new AssertionError("no Report tab");
	}

	/** The daily report pages of the tab: 0 older, 1 shown, 2 newer. */
	@SuppressWarnings("unchecked")
	protected static DoctorSingleFragmentDay page(MainActivity main, int index) throws Exception {
		Field f = ReportFragment_New.class.getDeclaredField("listFragments");
		f.setAccessible(true);
		List<DoctorSingleFragmentDay> pages = (List<DoctorSingleFragmentDay>) f.get(reportTab(main));
		return pages == null ? null : pages.get(index);
	}

	protected static ListView list(DoctorSingleFragmentDay page) {
		return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_srpt_list);
	}

	/** The styles of the rows a page shows. */
	protected static List<Integer> styles(DoctorSingleFragmentDay page) {
		List<Integer> ret = new ArrayList<Integer>();
		ListView list = list(page);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ret.add(adapter.getItemViewType(i));
		}
		return ret;
	}

	/** The first row of the style, as the page holds it. */
	protected static DoctorListViewItem row(DoctorSingleFragmentDay page, int style) {
		ListAdapter adapter = list(page).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) == style) {
				return (DoctorListViewItem) adapter.getItem(i);
			}
		}
		return null;
	}

	/** The rows of a style, drawn as the list draws them. */
	protected static List<android.view.View> rowViews(DoctorSingleFragmentDay page, int style) {
		ListView list = list(page);
		ListAdapter adapter = list.getAdapter();
		List<android.view.View> ret = new ArrayList<android.view.View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemViewType(i) == style) {
				ret.add(adapter.getView(i, null, list));
			}
		}
		return ret;
	}

	/** Swipes to the older (0) or newer (2) page and waits for the shown page's rows. */
	protected static void swipe(MainActivity main, int to) throws Exception {
		((IndexViewPager) reportTab(main).getView().findViewById(R.id.vPager)).setCurrentItem(to);
		settle(300);
		for (int i = 0; i < 3; i++) {
			waitForPage(main, i);
		}
	}

	/** Waits until the shown page settles on the total score (-1: the "no data" row). */
	protected static void waitForScore(final MainActivity main, final int score) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<Integer> s = styles(page(main, 1));
				int shown = s.contains(NODATA) ? -1 : s.contains(CIRQUE) ? row(page(main, 1), CIRQUE).getScore() : -2;
				return shown == score;
			}
		});
	}

	/** Waits until the page has its rows from a finished fetch (the report or the "no data" row). */
	protected static void waitForPage(final MainActivity main, final int index) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				DoctorSingleFragmentDay p = page(main, index);
				List<Integer> s = p == null ? null : styles(p);
				return s != null && (s.contains(CIRQUE) || s.contains(NODATA));
			}
		});
	}
}
