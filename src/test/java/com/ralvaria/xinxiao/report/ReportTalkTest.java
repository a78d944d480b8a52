/*
 * Exercises the interactive rows of the daily report page against the server's reports area:
 * comments and replies, the visitors strip, and the self-assessment faces and boxes. Every action
 * goes through the real views and dialogs. Results are checked both in the page's list adapter and
 * in the server's stored comments, visits and userFeel entries, keyed d20261214 for the newest
 * night. Server writes happen later, so most checks poll with waitUntil rather than assert at
 * once.
 */
package com.ralvaria.xinxiao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.doctor.DoctorListViewItem;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentDay;
import com.ralvaria.xinxiao.view.HorizontialListView;

import standin.server.ReportService;

/** Comments and replies, the visitors row and the self-assessment of the shown night. */
public class ReportTalkTest extends ReportTestBase {
	private ReportService.Reports reports() {
		// Looked up again on each call, so every check sees the current stored state.
		return server.state().area("reports", ReportService.Reports.class);
	}

	/** The comment rows in list order: "title|text". */
	private static List<String> comments(DoctorSingleFragmentDay page) {
		List<String> ret = new ArrayList<String>();
		ListAdapter adapter = list(page).getAdapter();
		// Walks every adapter position and keeps only the comment and reply types, so head,
		// visitor and other rows never count.
		for (int i = 0; i < adapter.getCount(); i++) {
			int style = adapter.getItemViewType(i);
			if (style == COMMENT || style == REPLY) {
				DoctorListViewItem item = (DoctorListViewItem) adapter.getItem(i);
				ret.add(item.getTitle() + "|" + item.getSubTitle());
			}
		}
		return ret;
	}

	/** Writes in the comment dialog that the view's tap opened and sends it. */
	private static void write(View tapped, String text) {
		// The tap opens the dialog, which is then the latest dialog; the text box and send button
		// are taken from it.
		tapped.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_detail_comment)).setText(text);
		dialog.findViewById(R.id.btn_detail_comment).performClick();
	}

	private static void waitForComments(final DoctorSingleFragmentDay page, final int count) throws Exception {
		// Polls until the list holds exactly count comment rows, so a test can wait for each send
		// before the next.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments(page).size() == count;
			}
		});
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCommentBoxHasRoomForALineAt1080x1920() throws Exception {
		MainActivity main = openReportTab();
		rowViews(page(main, 1), COMMENT_HEAD).get(0).findViewById(R.id.ll_report_write_te).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		settle(50);
		assertShowsWhole((TextView) dialog.findViewById(R.id.et_detail_comment), dialog.getWindow().getDecorView());
	}

	@Test
	public void commentAndReplyListInThreadOrder() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleFragmentDay shown = page(main, 1);
		// Each send waits for its row before the next, so the server receives the comments in
		// order.
		write(rowViews(shown, COMMENT_HEAD).get(0).findViewById(R.id.ll_report_write_te), "睡得很好");
		waitForComments(shown, 1);
		write(rowViews(shown, COMMENT_HEAD).get(0).findViewById(R.id.ll_report_write_te), "明天早点睡");
		waitForComments(shown, 2);
		// A reply to the first comment goes under it, before the later comment.
		write(rowViews(shown, COMMENT).get(0).findViewById(R.id.bt_report_btn_cittb), "好的");
		waitForComments(shown, 3);
		List<String> expected = new ArrayList<String>();
		expected.add("我：|睡得很好");
		expected.add("我回复我：|好的");
		expected.add("我：|明天早点睡");
		assertEquals(expected, comments(shown));
		// All three, the reply included, are stored under the night's report id.
		assertEquals(3, reports().comments.get("d20261214").size());
	}

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		MainActivity main = openReportTab();
		DoctorSingleFragmentDay shown = page(main, 1);
		// Two spaces only: the dialog stays open, and nothing reaches the server or the list.
		write(rowViews(shown, COMMENT_HEAD).get(0).findViewById(R.id.ll_report_write_te), "  ");
		settle(300);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, reports().comments.get("d20261214").size());
		assertEquals(0, comments(shown).size());
	}

	@Test
	public void visitorsRowShowsWhoLookedAndLeavingRecordsAVisit() throws Exception {
		server.state().addAccount(FRIEND, "x").nick = "小王";
		// Two stored visits by one friend to PHONE with pid 2001 collapse into one strip entry
		// whose trip text shows the count 2.
		for (int i = 0; i < 2; i++) {
			JsonObject visit = new JsonObject();
			visit.addProperty("visitor", FRIEND);
			visit.addProperty("who", PHONE);
			visit.addProperty("pid", "2001");
			reports().visits.add(visit);
		}
		MainActivity main = openReportTab();
		View visitors = rowViews(page(main, 1), VISITS).get(0);
		HorizontialListView strip = (HorizontialListView) visitors.findViewById(R.id.hlv_visit_list);
		View visitor = strip.getAdapter().getView(0, null, strip);
		assertEquals(1, strip.getAdapter().getCount());
		assertEquals("小王", ((TextView) visitor.findViewById(R.id.tv_title_visititem)).getText().toString());
		assertTrue(((TextView) visitor.findViewById(R.id.tv_report_trip_visititem)).getText().toString().contains("2"));

		// Pausing, stopping and destroying the main screen records a visit; the wait needs a third
		// entry, last in the list, with pid 2001 and PHONE as who.
		mainScreen.pause().stop().destroy();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				JsonObject last = reports().visits.get(reports().visits.size() - 1);
				return reports().visits.size() == 3 && "2001".equals(last.get("pid").getAsString())
						&& PHONE.equals(last.get("who").getAsString());
			}
		});
	}

	/** Taps a face and a box of each kind on the page. */
	private static void assess(DoctorSingleFragmentDay shown) {
		// One option per row; for these taps the server later holds sleep 1, status 2 and
		// behaviour 3.
		rowViews(shown, SLEEP).get(0).findViewById(R.id.ll_report_g_sleep).performClick();
		rowViews(shown, HEALTH).get(0).findViewById(R.id.ll_report_h3_health).performClick();
		rowViews(shown, ACTION).get(0).findViewById(R.id.ll_report_h4_sleepaction).performClick();
	}

	@Test
	public void selfAssessmentIsStoredAndComesBack() throws Exception {
		final MainActivity main = openReportTab();
		assess(page(main, 1));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				JsonObject feel = reports().userFeel.get("d20261214");
				return feel != null && "3".equals(feel.get("behavior").getAsString());
			}
		});
		// Once behaviour 3 is stored, the same entry is read for sleep and status.
		JsonObject feel = reports().userFeel.get("d20261214");
		assertEquals(1, feel.get("sleep").getAsInt());
		assertEquals("2", feel.get("status").getAsString());

		// Away to the older night and back: the page fetches the night again.
		swipe(main, 0);
		swipe(main, 2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				DoctorListViewItem s = row(page(main, 1), SLEEP);
				return s != null && s.getFeelSleep() == 1;
			}
		});
		DoctorListViewItem h = row(page(main, 1), HEALTH);
		assertTrue(h.isHeadFeel());
		assertTrue(row(page(main, 1), ACTION).isCoffeBehaior());
	}

	@Test
	public void ratingTheNightWithTheBehaviourRowOffScreenKeepsTheStoredStatusAndBehaviour() throws Exception {
		JsonObject stored = new JsonObject();
		stored.addProperty("sleep", 1);
		stored.addProperty("status", "2");
		stored.addProperty("behavior", "3");
		reports().userFeel.put("d20261214", stored);
		MainActivity main = openReportTab();
		// Scrolled down to the faces: the behaviour row is still below the screen.
		ListView list = list(page(main, 1));
		// setSelection puts the sleep row at the top, so child 0 is that row and the action row
		// stays past the last visible position.
		list.setSelection(styles(page(main, 1)).indexOf(SLEEP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getLastVisiblePosition() < styles(page(main, 1)).indexOf(ACTION));
		// This face sets sleep to 0; status and behaviour must keep the stored 2 and 3 even though
		// their rows are off screen.
		list.getChildAt(0).findViewById(R.id.ll_report_vg_sleep).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reports().userFeel.get("d20261214").get("sleep").getAsInt() == 0;
			}
		});
		JsonObject feel = reports().userFeel.get("d20261214");
		assertEquals("2", feel.get("status").getAsString());
		assertEquals("3", feel.get("behavior").getAsString());
	}

	@Test
	public void theOlderNightShowsNoFaceLitByTheRatingOfTheNightBefore() throws Exception {
		MainActivity main = openReportTab();
		ListView list = list(page(main, 1));
		list.setSelection(styles(page(main, 1)).indexOf(SLEEP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(0).findViewById(R.id.ll_report_vg_sleep).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reports().userFeel.containsKey("d20261214");
			}
		});

		// The older night has no rating; its face row is the same row view, drawn again.
		swipe(main, 0);
		list = list(page(main, 1));
		// -1 is the unrated sleep value; the child index is the row's position minus the first
		// visible one, and its face must show the plain img_face drawable, not the one lit for the
		// newer night.
		assertEquals(-1, row(page(main, 1), SLEEP).getFeelSleep());
		View faces = list.getChildAt(styles(page(main, 1)).indexOf(SLEEP) - list.getFirstVisiblePosition());
		assertEquals(R.drawable.img_face, shadowOf(faces.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
	}

	/** Special follow set in the Friends tab shows the friend's newest night, which takes no rating; cleared, one's own again. */
	@Test
	public void aSpecialFollowsNightShowsAndTakesNoSelfAssessmentClearedOnesOwnDoes() throws Exception {
		MainActivity main = openReportTabFollowing();
		// The friend's night scores 72 and three taps leave nothing stored after 500 ms, while
		// after switching back one's own night stores under d20261214.
		switchSpecialFollow(main, "小王最新报告");
		waitForScore(main, 72);
		assess(page(main, 1));
		settle(500);
		assertTrue(reports().userFeel.isEmpty());
		switchSpecialFollow(main, "最新报告");
		waitForScore(main, 100);
		assess(page(main, 1));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reports().userFeel.containsKey("d20261214");
			}
		});
	}
}
