/*
 * Shows quarterly reports for the local user or, when a friend's mobile number arrives in the
 * intent, for that friend, in a three-page pager that scrolls endlessly from quarter to quarter.
 * onCreate posts a delayed message to uiHandle; for a friend the report list is first fetched over
 * HTTP and saved to the local quarter-report table, and on both paths the list is then read from
 * that table, a starting year and quarter are chosen from it, and the pager is built. curYear,
 * curQuarter, rptIdList and listFragments are shared by the quarter tabs, the page listener and
 * the share button, and each of them re-points the three fragments at the reports around the
 * selected quarter. Sharing asks the middle fragment to prepare, waits a second, then opens a
 * dialog whose choices post messages that send one fixed image file through ShareSDK.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.doctor.DBQuarterRptIdList;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogCodeShare.CodeShareClickListener;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.IndexViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 季度报告页面（本人或好友），可按季度切换并分享
 */
public class DoctorQuarterRptActivity extends BaseFragmentActivity {

	/**
	 * Filled from the default display in onCreate before setFactHeight reads heightPixels from it.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Screen height in pixels minus the height DisplayMetricsUtil reports as used; set once by
	 * setFactHeight.
	 */
	private int factHeight = 0;

	private LinearLayout ll_quarterrpt_headbar = null;

	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private LinearLayout ll_list_lay = null;

	private TextView tv_one_quarterrpt = null;
	private TextView tv_two_quarterrpt = null;
	private TextView tv_three_quarterrpt = null;
	private TextView tv_four_quarterrpt = null;

	private IndexViewPager vPager = null;
	/**
	 * Always three fragments once built: index 0 holds the list entry after the current one, index
	 * 1 the current entry and index 2 the entry before it. Stays null until InitViewPager runs, so
	 * the tab and share handlers do nothing before the first load finishes.
	 */
	private List<DoctorQuarterFragmentQuarter> listFragments = null;

	/**
	 * Entries read from the local table for the friend or the local user; entry 0 picks the
	 * starting quarter, and neighbours of the matched entry feed pages 0 and 2.
	 */
	private List<Doctor_RptListModel> rptIdList = null;

	/**
	 * Created lazily by whichever of initReportList or parseFriendRptIdList runs first.
	 */
	private DBQuarterRptIdList quarterIdListDB = null;

	/**
	 * The selected year and quarter (1 to 4). setInitQuarterView overwrites these starting values
	 * before the pager is built, and the tabs and the page listener change them afterwards.
	 */
	private int curYear = 2015;
	private int curQuarter = 1;

	/**
	 * Null when the intent carries no friend number, which selects the local user's reports and
	 * skips the HTTP fetch.
	 */
	private String friendMobile = null;

	/**
	 * When non-blank it replaces the title and is passed to every fragment.
	 */
	private String friendNick = null;

	/**
	 * Message codes for uiHandle; the two loading codes and the share codes are posted with short
	 * delays from onCreate, the HTTP callback and the share dialog.
	 */
	private final int CMD_GET_FRIEND_RPTLIST = 1;
	private final int CMD_GET_FRIEND_FINISH = 2;

	private final int CMD_START_SHARE = 3;

	private final int CMD_SHARE_WEIBO = 4;
	private final int CMD_SHARE_WEIXIN = 5;
	private final int CMD_SHARE_QQ = 6;
	private final int CMD_SHARE_QQ_ZONE = 7;

	private final int CMD_SET_TITLE_SIZE = 8;
	private final int CMD_GET_LOCAL_VIEW = 9;

	/**
	 * The handler is created along with the activity, so its messages run on the main thread; view
	 * and fragment changes triggered from HTTP callbacks and dialog clicks therefore happen there.
	 * Both loading paths end with the same three calls in the same order: load the list, choose
	 * the quarter from it, then build the pager, which looks that quarter up.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_GET_FRIEND_RPTLIST: {
				getReportId_http();
				break;
			}
			case CMD_GET_FRIEND_FINISH: {
				initReportList();
				setInitQuarterView();
				InitViewPager();

				break;
			}
			case CMD_START_SHARE: {
				// Re-enables the share button that the click handler disabled, then opens the
				// share dialog.
				ll_usertitle_rightimg.setEnabled(true);
				doShare();
				break;
			}
			case CMD_SHARE_WEIBO: {
				shareWeibo();
				break;
			}
			case CMD_SHARE_WEIXIN: {
				shareWeixin();
				break;
			}
			case CMD_SHARE_QQ: {
				shareQQ();
				break;
			}
			case CMD_SHARE_QQ_ZONE: {
				shareQQZone();
				break;
			}
			case CMD_SET_TITLE_SIZE: {
				try {
					String title = tv_usertitle_title.getText().toString();
					float size = tv_usertitle_title.getTextSize();
					size = size * 0.35f;

					tv_usertitle_title.setTextSize(size);
					tv_usertitle_title.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

				break;
			}
			// Local path: nothing is fetched; the list comes straight from the table under the
			// stored mobile number.
			case CMD_GET_LOCAL_VIEW: {
				initReportList();
				setInitQuarterView();
				InitViewPager();
				break;
			}
			}
		}
	};

	/**
	 * Returns the selected quarter, 1 to 4, as last set by setInitQuarterView, a tab tap or a page
	 * swipe.
	 */
	public int getCurQuarter() {
		return curQuarter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctor_quarter_report);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Depends on dm being filled by the line above.
		setFactHeight();

		// From API 19 the status and navigation bars are made translucent, so the layout draws
		// beneath them.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ll_quarterrpt_headbar = (LinearLayout) findViewById(R.id.ll_quarterrpt_headbar);

		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);

		ll_list_lay = (LinearLayout) findViewById(R.id.ll_list_lay);

		tv_usertitle_title.setText("季度报告");
		tv_usertitle_btn.setText("分享");

		tv_one_quarterrpt = (TextView) findViewById(R.id.tv_one_quarterrpt);
		tv_two_quarterrpt = (TextView) findViewById(R.id.tv_two_quarterrpt);
		tv_three_quarterrpt = (TextView) findViewById(R.id.tv_three_quarterrpt);
		tv_four_quarterrpt = (TextView) findViewById(R.id.tv_four_quarterrpt);

		vPager = (IndexViewPager) findViewById(R.id.vPager);

		try {
			// getStringExtra yields null when the extra is absent, which leaves friendMobile null
			// and selects the local-user path below.
			friendMobile = getIntent().getStringExtra("friendmobile");
		} catch (Exception e) {
		}

		try {
			friendNick = getIntent().getStringExtra("friendnick");

			if (friendNick != null && !friendNick.trim().equals("")) {
				tv_usertitle_title.setText(friendNick + "的季度报告");
			}
		} catch (Exception e) {
		}

		setViewClick();

		// Posting the load runs it on the main thread after onCreate has returned and all views
		// and click handlers are set.
		if (friendMobile == null) {
			uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL_VIEW, 100);
		} else {
			uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_RPTLIST, 100);
		}
	}

	/**
	 * Each platform choice posts its own message 10 ms later, so the share itself runs from
	 * uiHandle. The delete choice closes the dialog and re-enables the share button.
	 */
	private void doShare() {

		DialogCodeShare dialog = new DialogCodeShare(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.addCodeShareClickListener(new CodeShareClickListener() {
			@Override
			public void doWeixin() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIXIN, 10);
			}

			@Override
			public void doWeiBo() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIBO, 10);
			}

			@Override
			public void doQQKongjian() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ_ZONE, 10);
			}

			@Override
			public void doQQ() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ, 10);
			}

			@Override
			public void doDelete() {
				dialog.cancel();
				ll_usertitle_rightimg.setEnabled(true);
			}
		});
	}

	/**
	 * All four share methods send the same image file from the xinxiao folder on external storage.
	 * They differ only in the platform and in which text, title and site fields are set, and their
	 * listeners only print the outcome to standard output, so the screen shows neither success nor
	 * failure.
	 */
	private void shareWeibo() {
		ShareParams sp = new ShareParams();
		sp.setText("季度报告分享");

		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(fileUrl);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("weibo onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("weibo onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("weibo onCancel");
			}
		});
		weibo.share(sp);
	}

	private void shareWeixin() {
		ShareParams sp = new ShareParams();
		sp.setTitle("季度报告分享");
		// Shared as an image type, so only a title and the image path are given.
		sp.setShareType(Platform.SHARE_IMAGE);

		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(fileUrl);

		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("wx onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("wx onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("wx onCancel");
			}
		});

		weixin.share(sp);
	}

	/**
	 * This platform gets a title, title link, text, site name and site link in addition to the
	 * image.
	 */
	private void shareQQZone() {
		ShareParams sp = new ShareParams();
		sp.setTitle("季度报告分享");
		sp.setTitleUrl("http://www.healthapp.example");
		sp.setText("季度报告分享");
		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(fileUrl);
		sp.setSite("睡眠宝");
		sp.setSiteUrl("http://www.healthapp.example");

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qqzone onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("qqzone onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qqzone onCancel");
			}
		});
		qzone.share(sp);
	}

	/**
	 * Only the image path is set for this platform.
	 */
	private void shareQQ() {
		ShareParams sp = new ShareParams();

		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(fileUrl);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qq onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("qq onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qq onCancel");
			}
		});
		qq.share(sp);
	}

	/**
	 * Converts a report time in seconds to its calendar year in the default time zone; multiplying
	 * by 1000 gives the milliseconds that Date expects. If the conversion throws, TimeUtil's
	 * current year is returned instead.
	 */
	private int getYear(long tick) {
		int ret = TimeUtil.getCurrentYear();

		try {
			Date curT = new Date(tick * 1000);
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(curT);

			ret = c.get(Calendar.YEAR);
		} catch (Exception e) {
			LogPrinter.print("getYear exp:", e);
		}

		return ret;
	}

	/**
	 * Maps the zero-based Calendar.MONTH of a timestamp in seconds to a quarter: months 0-2 give
	 * 1, 3-5 give 2, 6-8 give 3 and 9-11 give 4. For example, month index 4 fails mon < 3 and
	 * passes mon < 6, giving 2. Returns 1 if the conversion throws.
	 */
	private int calcQuarterID(long tick) {
		int ret = 1;

		try {
			Date curT = new Date(tick * 1000);
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(curT);

			int mon = c.get(Calendar.MONTH);
			if (mon < 3) {
				ret = 1;
			} else if (mon < 6) {
				ret = 2;
			} else if (mon < 9) {
				ret = 3;
			} else {
				ret = 4;
			}
		} catch (Exception e) {
			LogPrinter.print("calcQuarterID exp:", e);
		}

		return ret;
	}

	/**
	 * Starts at the quarter of entry 0, or at TimeUtil's current year and quarter when the list is
	 * null or empty, then highlights that tab. Must run after initReportList and before
	 * InitViewPager, which looks this quarter up.
	 */
	private void setInitQuarterView() {
		if (rptIdList != null && rptIdList.size() > 0) {
			long tick = rptIdList.get(0).getRptTime();

			curYear = getYear(tick);
			curQuarter = calcQuarterID(tick);
		} else {
			curYear = TimeUtil.getCurrentYear();
			curQuarter = TimeUtil.getCurrentQuarterId();
		}

		setQuarterBarView(curQuarter);
	}

	/**
	 * Loads the "season" entries for the friend's number, or for the stored local number, from the
	 * local table.
	 */
	private void initReportList() {
		if (quarterIdListDB == null) {
			quarterIdListDB = new DBQuarterRptIdList(this);
		}

		// Creating or clearing the list first means that, if find throws, rptIdList is left empty
		// rather than null or holding old entries, so the later index lookups can still iterate
		// it.
		if (rptIdList == null) {
			rptIdList = new ArrayList<Doctor_RptListModel>();
		} else {
			rptIdList.clear();
		}

		try {
			String mobile = null;
			if (friendMobile != null) {
				mobile = friendMobile;
			} else {
				mobile = LocalShareInfo.getMobile(this);
			}

			rptIdList = quarterIdListDB.find("season", mobile);
		} catch (Exception e) {
			LogPrinter.print("Quarter initReportDayList Exception:", e);
		}
	}

	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}

	/**
	 * Resets all four tabs to a transparent background with white text, then marks only the tab
	 * matching quarterId; a value outside 1 to 4 leaves every tab unmarked.
	 */
	private void setQuarterBarView(int quarterId) {
		tv_one_quarterrpt.setBackgroundColor(Color.TRANSPARENT);
		tv_one_quarterrpt.setTextColor(getResources().getColor(R.color.white));
		tv_two_quarterrpt.setBackgroundColor(Color.TRANSPARENT);
		tv_two_quarterrpt.setTextColor(getResources().getColor(R.color.white));
		tv_three_quarterrpt.setBackgroundColor(Color.TRANSPARENT);
		tv_three_quarterrpt.setTextColor(getResources()
				.getColor(R.color.white));

		tv_four_quarterrpt.setBackgroundColor(Color.TRANSPARENT);
		tv_four_quarterrpt
				.setTextColor(getResources().getColor(R.color.white));

		if (quarterId == 1) {
			tv_one_quarterrpt.setBackgroundColor(Color.WHITE);
			tv_one_quarterrpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));

		} else if (quarterId == 2) {
			tv_two_quarterrpt.setBackgroundColor(Color.WHITE);
			tv_two_quarterrpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));

		} else if (quarterId == 3) {
			tv_three_quarterrpt.setBackgroundColor(Color.WHITE);
			tv_three_quarterrpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		} else if (quarterId == 4) {
			tv_four_quarterrpt.setBackgroundColor(Color.WHITE);
			tv_four_quarterrpt.setTextColor(getResources().getColor(
					R.color.daybar_selected_color));
		}
	}

	/**
	 * The left header closes the activity, the right header starts a share, and the four quarter
	 * tabs jump to a quarter within the current curYear.
	 */
	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ll_usertitle_rightimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Only the middle fragment, the one on screen, prepares the share. The button
				 // stays disabled until CMD_START_SHARE arrives a second later, so taps during
				 // that second are ignored.
				 if (listFragments!=null) {
					 ll_usertitle_rightimg.setEnabled(false);
				 DoctorQuarterFragmentQuarter fragment = listFragments.get(1);
				 fragment.startShare();

				 // wait for the page screenshot before opening the share dialog
				 uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE,1000);
				 }
			}
		});

		// Each tab handler keeps curYear, sets curQuarter, finds that quarter's entry and
		// re-points all three fragments: the matched entry on the middle page, the next list entry
		// on page 0 and the previous list entry on page 2. When the quarter has no entry, all
		// three get null.
		tv_one_quarterrpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listFragments == null) {
					return;
				}
				curQuarter = 1;

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;

				// Example: with three entries and a match at index 1, page 0 gets entry 2, page 1
				// gets entry 1 and page 2 gets entry 0; a match at index 0 leaves page 2 null.
				int idIndex = getRptIdListIndex(curYear, curQuarter);
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0) {
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}

					if (rptIdList.size() > idIndex + 1) {
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}

				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				setQuarterBarView(curQuarter);
			}
		});

		// Same steps as the first tab, for quarter 2.
		tv_two_quarterrpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listFragments == null) {
					return;
				}
				curQuarter = 2;

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;

				int idIndex = getRptIdListIndex(curYear, curQuarter);
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0) {
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}

					if (rptIdList.size() > idIndex + 1) {
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}

				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				setQuarterBarView(curQuarter);
			}
		});

		// Same steps as the first tab, for quarter 3.
		tv_three_quarterrpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listFragments == null) {
					return;
				}
				curQuarter = 3;

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;

				int idIndex = getRptIdListIndex(curYear, curQuarter);
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0) {
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}

					if (rptIdList.size() > idIndex + 1) {
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}

				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				setQuarterBarView(curQuarter);
			}
		});

		// Same steps as the first tab, for quarter 4.
		tv_four_quarterrpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listFragments == null) {
					return;
				}
				curQuarter = 4;

				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;

				int idIndex = getRptIdListIndex(curYear, curQuarter);
				if (idIndex != -1) {
					rptId2 = rptIdList.get(idIndex).getRptId();

					if (idIndex > 0) {
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}

					if (rptIdList.size() > idIndex + 1) {
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}

				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				setQuarterBarView(curQuarter);
			}
		});

	}

	/**
	 * A linear scan that returns the first entry whose timestamp falls in the given year and
	 * quarter, so with duplicates the lowest index wins. Returns -1 for an empty list or no match;
	 * rptIdList must be non-null.
	 */
	private int getRptIdListIndex(int year, int qid) {
		for (int i = 0; i < rptIdList.size(); i++) {
			long tick = rptIdList.get(i).getRptTime();

			int curY = getYear(tick);
			int curQ = calcQuarterID(tick);

			if (curY == year && curQ == qid) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Builds the three fragments around curYear and curQuarter with the same neighbour rule as the
	 * tab handlers and hands them to FragAdapter. Each call replaces listFragments and the
	 * adapter.
	 */
	private void InitViewPager() {
		listFragments = new ArrayList<DoctorQuarterFragmentQuarter>();

		String rptId1 = null;
		String rptId2 = null;
		String rptId3 = null;

		int idIndex = getRptIdListIndex(curYear, curQuarter);
		if (idIndex != -1) {
			rptId2 = rptIdList.get(idIndex).getRptId();

			if (idIndex > 0) {
				rptId3 = rptIdList.get(idIndex - 1).getRptId();
			}

			if (rptIdList.size() > idIndex + 1) {
				rptId1 = rptIdList.get(idIndex + 1).getRptId();
			}
		}

		DoctorQuarterFragmentQuarter frag1 = new DoctorQuarterFragmentQuarter();
		frag1.setRptId(rptId1);
		frag1.setFriendNick(friendNick);
		listFragments.add(frag1);

		DoctorQuarterFragmentQuarter frag2 = new DoctorQuarterFragmentQuarter();
		frag2.setRptId(rptId2);
		frag2.setFriendNick(friendNick);
		listFragments.add(frag2);

		DoctorQuarterFragmentQuarter frag3 = new DoctorQuarterFragmentQuarter();
		frag3.setRptId(rptId3);
		frag3.setFriendNick(friendNick);
		listFragments.add(frag3);

		FragAdapter adapter = new FragAdapter(getSupportFragmentManager(),
				listFragments);

		vPager = (IndexViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(adapter);
		// Opening on page 1 lets the user swipe either way, and it is what lets
		// MyOnPageChangeListener treat pages 0 and 2 as previous and next.
		vPager.setCurrentItem(1);

		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Returns the selected year, as last set by setInitQuarterView or by a swipe across a year
	 * boundary.
	 */
	public int getCurYear() {
		return curYear;
	}

	/**
	 * Asks the server for the friend's "season" reports from time 0 to now, in seconds, posting
	 * the name/value pairs as a JSON body with the session id in a header. Every outcome except a
	 * code 1 response carrying error 1, which calls loginOut, posts CMD_GET_FRIEND_FINISH, so the
	 * page is built from whatever the local table then holds.
	 */
	private void getReportId_http() {
		String sessionId = LocalShareInfo.getSessionId(this);

		List<NameValuePair> paris = new ArrayList<NameValuePair>();

		long time = System.currentTimeMillis() / 1000;

		paris.add(new BasicNameValuePair("starttime", Long.toString(0)));
		paris.add(new BasicNameValuePair("endtime", Long.toString(time)));
		paris.add(new BasicNameValuePair("type", "season"));
		paris.add(new BasicNameValuePair("order", String.valueOf(false)));
		paris.add(new BasicNameValuePair("mobile", friendMobile));

		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");

			// If StringEntity throws, the body is never set, but the request below is still sent.
			StringEntity entity = new StringEntity(postStr);
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getReportId_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRepTable",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogPrinter.print("getReportId_http send onFailure:"
								+ arg1);

						uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH,10);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogPrinter.print("getReportId_http return>>"
								+ arg0.result);

						if (ValueCheck.isNotEmpty(arg0.result)) {
							try {
								JSONTokener jsonParser = new JSONTokener(arg0.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

								int code = jsonObj.getInt("code");

								// Code 0: the entries are stored first, and the page is built 2000
								// ms later.
								if (code == 0) {
									parseFriendRptIdList(arg0.result);

									uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 2000);
								} else if (code == 1) {
									int error = jsonObj.getInt("error");

									LogPrinter.print("authFollowReq_http return error data.error="+ error);
									if (error == 1) {
										UserSettingActivity.loginOut(DoctorQuarterRptActivity.this);
									}else{
										LogPrinter.print("getReportId_http return error data.");

										uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH,10);
									}
								} else {
									LogPrinter.print("getReportId_http return error data.");

									uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH,10);
								}
							}catch(Exception e){
								LogPrinter.print("getReportId_http send onSuccess, return json is error.",e);
								uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
							}
						} else {
							LogPrinter.print("getReportId_http send onSuccess, but response data is empty.");

							uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
						}
					}
				});
	}

	/**
	 * Parses the whole response into entries tagged with friendMobile, converts each one to
	 * ContentValues and saves them in one batch; a null string or an empty result saves nothing.
	 * initReportList later reads the entries back from the table, not from this parse.
	 */
	private void parseFriendRptIdList(String jsonStr) {
		if (jsonStr != null) {

			List<Doctor_RptListModel> allList = Doctor_RptListModel.parseJson(
					jsonStr, friendMobile);

			if (allList != null && allList.size() > 0) {
				if (quarterIdListDB == null) {
					quarterIdListDB = new DBQuarterRptIdList(this);
				}

				List<ContentValues> saveList = new ArrayList<ContentValues>();

				for (int i = 0; i < allList.size(); i++) {
					saveList.add(allList.get(i).getMaps());
				}

				quarterIdListDB.saveData(saveList);
			}
		}
	}

	/**
	 * Turns the three-page pager into an endless quarter scroller by moving the selected quarter
	 * one step and then snapping back to the middle page.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int indexID) {
			// swiping to page 2 / page 0 moves to the next / previous quarter,
			// then the pager is reset to the middle page
			if (indexID == 2) {
				// Example: quarter 4 becomes quarter 1 of the next year, and swiping back from
				// quarter 1 gives quarter 4 of the previous year.
				if (curQuarter >= 4) {
					curYear = curYear + 1;
					curQuarter = 1;
				} else {
					curQuarter = curQuarter + 1;
				}
			} else if (indexID == 0) {
				if (curQuarter <= 1) {
					curQuarter = 4;
					curYear = curYear - 1;
				} else {
					curQuarter = curQuarter - 1;
				}
			}

			String rptId1 = null;
			String rptId2 = null;
			String rptId3 = null;

			int idIndex = getRptIdListIndex(curYear, curQuarter);
			if (idIndex != -1) {
				rptId2 = rptIdList.get(idIndex).getRptId();

				if (idIndex > 0) {
					rptId3 = rptIdList.get(idIndex - 1).getRptId();
				}

				if (rptIdList.size() > idIndex + 1) {
					rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}
			}

			// Fragments are re-pointed only after a real move; selecting page 1 changes nothing.
			if (indexID == 0 || indexID == 2) {
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);

				setQuarterBarView(curQuarter);
			}

			if (indexID != 1) {
				// Jumps back to the middle without animation, so the same three fragments, now
				// holding new ids, keep serving as previous, current and next.
				vPager.setCurrentItem(1, false);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Serves the fixed list of three fragments by position.
	 */
	public class FragAdapter extends FragmentPagerAdapter {

		private List<DoctorQuarterFragmentQuarter> mFragments; // 每个Fragment对应一个Page

		public FragAdapter(FragmentManager fm,
				List<DoctorQuarterFragmentQuarter> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		/**
		 * FragmentPagerAdapter tags each fragment with this id and reuses an existing fragment
		 * with that tag instead of calling getItem again. This is why the listeners change ids on
		 * the existing fragments rather than swapping them out.
		 */
		@Override
		public long getItemId(int position) {

			return position;
		}

	}
}
