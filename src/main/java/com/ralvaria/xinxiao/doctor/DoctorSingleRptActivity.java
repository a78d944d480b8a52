/*
 * Shows single-type reports one day at a time, either for the signed-in user or, when a friend's
 * mobile arrives in the intent, for that friend. For a friend, the report list is first fetched
 * from the server and saved to the local database. All navigation reads rptIdList, which the code
 * walks as newest-first (a lower index is a later report), plus a three-page pager whose fragments
 * are never replaced. Swipes, weekday taps and calendar picks only hand new report ids to the
 * older, current and newer pages, and after a swipe the pager snaps back to its middle page.
 * Loading runs through uiHandle in a fixed order: initReportDayList fills the lists,
 * setInitDayView sets the date bar, then InitViewPager builds the pages. The fields year, mon and
 * day hold the displayed date, curRptID the middle report (which gates sharing), and startInTime
 * decides whether a visit statistic is posted on exit.
 */
package com.ralvaria.xinxiao.doctor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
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
import com.ralvaria.xinxiao.comm.ReportDayInfo;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.dialog.DialogCalendar;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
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
import java.text.SimpleDateFormat;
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
 * 单次报告详细信息页
 * <p/>
 * 页面包括:
 * 0,头部:
 * 1,返回键
 * 2,页面标题
 * 3,分享按钮
 * 4,查看报告时间
 * 5,更改查看报告时间按钮
 * 6,一周7天标签
 * <p/>
 * 1,单次报告呈现部分（左右滑动切换日期）
 * <p/>
 * 分享：微博，微信，QQ空间，QQ
 */
public class DoctorSingleRptActivity extends BaseFragmentActivity {
    /**
     * Filled from the default display in onCreate; only its heightPixels is read, by
     * setFactHeight.
     */
    private DisplayMetrics dm = null;    //整个手机的窗口
    /**
     * Screen height in pixels minus DisplayMetricsUtil.getUsedHeight(this), computed once in
     * onCreate right after dm is filled.
     */
    private int factHeight = 0;            //实际有效的显示区域高度
    private LinearLayout ll_singlerpt_headbar = null;
    private LinearLayout ll_usertitle_head = null;
    private LinearLayout ll_usertitle_leftimg = null;
    private LinearLayout ll_usertitle_rightimg = null;
    private TextView iv_usertitle_returnback = null;    //返回
    private TextView tv_usertitle_title = null;        //标题
    private TextView tv_usertitle_btn = null;        //分享

    /**
     * Tapping this row opens DialogCalendar so any date can be picked directly.
     */
    private LinearLayout ll_triplay_singlerpt = null;    //日历行
    private LinearLayout ll_list_lay = null;            //分享时需要长截图的view
    /**
     * Its text is more than display: every weekday handler reads it back to work out how many days
     * the tapped label lies from the shown day.
     */
    private TextView tv_date_singlerpt = null;        //日历：日期
    private TextView tv_sun_singlerpt = null;        //日历：周日
    private TextView tv_mon_singlerpt = null;        //日历：周1
    private TextView tv_tue_singlerpt = null;        //日历：周2
    private TextView tv_wed_singlerpt = null;        //日历：周3
    private TextView tv_thu_singlerpt = null;        //日历：周4
    private TextView tv_fri_singlerpt = null;        //日历：周5
    private TextView tv_sta_singlerpt = null;        //日历：周6
    /**
     * Local store of report-list rows; created lazily by initReportDayList or
     * parseFriendRptIdList, whichever runs first.
     */
    private DBRptIdList rptListDB = null;

    private IndexViewPager vPager = null;
    /**
     * Exactly three pages, built in InitViewPager: index 0 shows the older neighbour, 1 the
     * current report, 2 the newer neighbour. Null until then; the share and calendar handlers
     * check for that.
     */
    private List<DoctorSingleFragmentDay> listFragments;
    /**
     * One entry per calendar day that has at least one report, with level 1 when any of that day's
     * reports has an alert above zero; it is what DialogCalendar receives to mark days.
     */
    private List<ReportDayInfo> rptList = null;
    /**
     * Every single-type report row for the mobile in use, in the order the database returns it.
     * Navigation treats index i-1 as the next newer report and i+1 as the next older one, so index
     * 0 is taken as the newest.
     */
    private List<Doctor_RptListModel> rptIdList = null;
    /**
     * Id on the middle page, or null when the displayed date has no report; the share button
     * ignores taps while it is null, and getCurrentRptIdListIndex looks it up to know where a
     * swipe starts.
     */
    private String curRptID = null;
    /**
     * Entry time in epoch seconds for the visit statistic; -1 means nothing to send, either
     * because no report was ever shown or because the statistic was already posted.
     */
    private long startInTime = -1;
    private ProgressDialog mProgressDialog;
    /**
     * Displayed date as plain numbers; mon is 1-based (January is 1), matching getMonth and the +1
     * applied to Calendar.MONTH wherever these fields are reset.
     */
    private int year;    //日历-年
    private int mon;    //日历-月
    private int day;    //日历-日

    /**
     * Null selects the user's own reports; otherwise reports are fetched from the server for this
     * mobile, read back from the database with it, and the visit statistic names it instead of the
     * local mobile.
     */
    private String friendMobile = null;
    /**
     * Used only for the title and handed to each page fragment.
     */
    private String friendNick = null;

    /**
     * Message codes for uiHandle; the delayed and network-driven steps of the page go through
     * these instead of being called inline.
     */
    private final int CMD_GET_FRIEND_RPTLIST = 1;
    private final int CMD_GET_FRIEND_FINISH = 2;
    private final int CMD_START_SHARE = 3;
    private final int CMD_SHARE_WEIBO = 4;
    private final int CMD_SHARE_WEIXIN = 5;
    private final int CMD_SHARE_QQ = 6;
    private final int CMD_SHARE_QQ_ZONE = 7;
    private final int CMD_SET_TITLE_SIZE = 8;
    private final int CMD_GET_LOCAL_VIEW = 9;            //获取本地的报告

    /**
     * Finds the views, reads the optional friend extras and wires listeners; loading data is left
     * to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.doctor_single_report);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must come after getMetrics, since setFactHeight subtracts from dm.heightPixels.
        this.setFactHeight();    //初始化 实际可用显示高度

        // The translucent status and navigation flags exist only from API 19, so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        ll_singlerpt_headbar = (LinearLayout) this.findViewById(R.id.ll_singlerpt_headbar);
        ll_usertitle_head = (LinearLayout) this.findViewById(R.id.ll_usertitle_head);        //头部
        ll_usertitle_leftimg = (LinearLayout) this.findViewById(R.id.ll_usertitle_leftimg);            //标题左侧容器
        ll_usertitle_rightimg = (LinearLayout) this.findViewById(R.id.ll_usertitle_rightimg);            //标题右侧容器
        iv_usertitle_returnback = (TextView) this.findViewById(R.id.iv_usertitle_returnback);            //标题返回
        tv_usertitle_title = (TextView) this.findViewById(R.id.tv_usertitle_title);                    //标题标题
        tv_usertitle_btn = (TextView) this.findViewById(R.id.tv_usertitle_btn);                        //标题编辑

        ll_triplay_singlerpt = (LinearLayout) this.findViewById(R.id.ll_triplay_singlerpt);            //日历行
        ll_list_lay = (LinearLayout) this.findViewById(R.id.ll_list_lay);                                //分享时需要长截图的view
        tv_date_singlerpt = (TextView) this.findViewById(R.id.tv_date_singlerpt);                //日历：日期

        tv_usertitle_title.setText("单次报告");
        tv_usertitle_btn.setText("分享");
        tv_sun_singlerpt = (TextView) this.findViewById(R.id.tv_sun_singlerpt);        //日历：周日
        tv_mon_singlerpt = (TextView) this.findViewById(R.id.tv_mon_singlerpt);        //日历：周1
        tv_tue_singlerpt = (TextView) this.findViewById(R.id.tv_tue_singlerpt);        //日历：周2
        tv_wed_singlerpt = (TextView) this.findViewById(R.id.tv_wed_singlerpt);        //日历：周3
        tv_thu_singlerpt = (TextView) this.findViewById(R.id.tv_thu_singlerpt);        //日历：周4
        tv_fri_singlerpt = (TextView) this.findViewById(R.id.tv_fri_singlerpt);        //日历：周5
        tv_sta_singlerpt = (TextView) this.findViewById(R.id.tv_sta_singlerpt);        //日历：周6
        vPager = (IndexViewPager) findViewById(R.id.vPager);

        // A missing extra gives null, which selects the user's own reports.
        try {
            friendMobile = this.getIntent().getStringExtra("friendmobile");
        } catch (Exception e) {
        }

        try {
            friendNick = this.getIntent().getStringExtra("friendnick");        //获取昵称
            // A blank or missing nickname keeps the default title set above.
            if (friendNick != null && !friendNick.trim().equals("")) {
                tv_usertitle_title.setText(friendNick + "的单次报告");
            }
        } catch (Exception e) {
        }

        // Listeners are attached before any data exists; the handlers that touch listFragments or
        // rptIdList either check for null or run inside a try.
        this.setViewClick();        //设置点击响应

        // Paired with onResume: only the first resume after creation triggers a load, so returning
        // from another screen does not rebuild the pages.
        isFirstShow = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirstShow) {
            isFirstShow = false;
            // Without a friend mobile the pages come straight from the local database; with one,
            // the server list is fetched first and CMD_GET_FRIEND_FINISH builds the pages
            // afterwards.
            if (friendMobile == null) {
                // The 100 ms delay queues the load behind the current resume work rather than
                // running it inside onResume.
                uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL_VIEW, 100);
            } else {
                uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_RPTLIST, 100);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts the visit statistic if one is pending; sendVisitStat_http clears startInTime when
        // it sends, so the back button and this call do not both post it.
        this.sendVisitStat_http();
    }

    /**
     * 界面消息处理：加载报告列表、初始化页面、分享
     */
    private Handler uiHandle = new Handler() {
        // Created on the main thread with the activity, so each case may touch views directly,
        // including cases posted from network callbacks.
        public void handleMessage(Message msg) {
            int cmd = msg.what;
            switch (cmd) {
                case CMD_GET_FRIEND_RPTLIST:
                    DoctorSingleRptActivity.this.getReportId_http();
                    break;
                // Reached after the friend request ends in any way except a forced logout, so
                // pages are built from whatever the database holds even when the request failed.
                case CMD_GET_FRIEND_FINISH:
                    DoctorSingleRptActivity.this.initReportDayList(-1);
                    // Order matters: InitViewPager overwrites this date when a report exists, but
                    // setInitDayView is what sets the date when the list is empty.
                    DoctorSingleRptActivity.this.setInitDayView();
                    DoctorSingleRptActivity.this.InitViewPager();
                    break;
                // Fires 5000 ms after the share tap started the middle page's startShare; it
                // closes the progress dialog, re-enables the share area and opens the platform
                // chooser.
                case CMD_START_SHARE:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.cancel();
                    }
                    ll_usertitle_rightimg.setEnabled(true);
                    DoctorSingleRptActivity.this.doShare();    //开始分享
                    break;
                // Each platform case is posted by the share dialog 10 ms after its button is
                // tapped.
                case CMD_SHARE_WEIBO:
                    DoctorSingleRptActivity.this.shareWeibo();
                    break;
                case CMD_SHARE_WEIXIN:
                    DoctorSingleRptActivity.this.shareWeixin();
                    break;
                case CMD_SHARE_QQ:
                    DoctorSingleRptActivity.this.shareQQ();
                    break;
                case CMD_SHARE_QQ_ZONE:
                    DoctorSingleRptActivity.this.shareQQZone();
                    break;
                // Multiplies the current title size by 0.35 and applies it with setTextSize, then
                // makes the title visible; any exception is swallowed.
                case CMD_SET_TITLE_SIZE:
                    try {
                        String title = DoctorSingleRptActivity.this.tv_usertitle_title.getText().toString();
                        float mSize = DoctorSingleRptActivity.this.tv_usertitle_title.getTextSize() * 0.35f;
                        DoctorSingleRptActivity.this.tv_usertitle_title.setTextSize(mSize);
                        DoctorSingleRptActivity.this.tv_usertitle_title.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    break;
                // Same three-step build as CMD_GET_FRIEND_FINISH, used when the user views their
                // own reports.
                case CMD_GET_LOCAL_VIEW:
                    DoctorSingleRptActivity.this.initReportDayList(-1);
                    DoctorSingleRptActivity.this.setInitDayView();
                    DoctorSingleRptActivity.this.InitViewPager();
                    break;
            }
        }
    };

    /**
     * Declared true and set true again in onCreate; onResume clears it on the first pass.
     */
    private boolean isFirstShow = true;    //首次显示时才加载报告

    /**
     * Opens the platform chooser; each platform button only posts its share code, and the delete
     * option closes the dialog and enables the share area.
     */
    private void doShare() {
        final DialogCodeShare dialog = new DialogCodeShare(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.addCodeShareClickListener(new DialogCodeShare.CodeShareClickListener() {
            // The 10 ms delay hands the share to uiHandle, where the matching share method runs.
            @Override
            public void doWeixin() {
                DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIXIN, 10);
            }

            @Override
            public void doWeiBo() {
                DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIBO, 10);
            }

            @Override
            public void doQQKongjian() {
                DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ_ZONE, 10);
            }

            @Override
            public void doQQ() {
                DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ, 10);
            }

            @Override
            public void doDelete() {
                dialog.cancel();
                DoctorSingleRptActivity.this.ll_usertitle_rightimg.setEnabled(true);
            }
        });
    }

    //开始新浪分享
    private void shareWeibo() {
        // Posts the text plus the image file at a fixed external-storage path; the listener only
        // prints the outcome, so the user sees no message on success, error or cancel.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("单次报告分享");
        // All four share methods point at this same path, and none of them creates the file.
        String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/singlereportshare.png";
        sp.setImagePath(fileUrl);

        // ShareSDK.getPlatform looks the platform up by its NAME constant; the listener is set
        // before share so the result reaches it.
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                System.out.println("weibo onError");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                System.out.println("weibo onComplete");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                System.out.println("weibo onCancel");
            }
        });
        weibo.share(sp);
    }

    //开始微信分享
    private void shareWeixin() {
        // The WechatMoments share is an image share (SHARE_IMAGE), so only the title and the image
        // path are set.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("单次报告分享");
        sp.setShareType(Platform.SHARE_IMAGE);
        String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/singlereportshare.png";
        sp.setImagePath(fileUrl);

        Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
        weixin.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                System.out.println("wx onError");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                System.out.println("wx onComplete");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                System.out.println("wx onCancel");
            }
        });
        weixin.share(sp);
    }

    //开始QQ空间分享
    private void shareQQZone() {
        // The QZone share carries a title link, text, site name and site link in addition to the
        // image.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("单次报告分享");
        sp.setTitleUrl("http://www.sleep-report.example");
        sp.setText("单次报告分享");
        String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/singlereportshare.png";
        sp.setImagePath(fileUrl);
        sp.setSite("心晓");
        sp.setSiteUrl("http://www.sleep-report.example");
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                System.out.println("qqzone onError");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                System.out.println("qqzone onComplete");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                System.out.println("qqzone onCancel");
            }
        });
        qzone.share(sp);
    }

    //开始QQ分享
    private void shareQQ() {
        // The QQ share sets only the image path.
        Platform.ShareParams sp = new Platform.ShareParams();
        String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/singlereportshare.png";
        sp.setImagePath(fileUrl);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                System.out.println("qq onError");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                System.out.println("qq onComplete");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                System.out.println("qq onCancel");
            }
        });
        qq.share(sp);
    }

    //获取实际高度值
    private void setFactHeight() {
        // Depends on dm having been filled by getMetrics first.
        DisplayMetricsUtil util = new DisplayMetricsUtil();
        this.factHeight = dm.heightPixels - util.getUsedHeight(this);
    }

    /**
     * getMonth, getDay and getYear convert epoch seconds using the device's default time zone, and
     * fall back to today's value from TimeUtil if an exception occurs. Example: in a UTC+8 zone,
     * tick 0 is local 08:00, so month 1, day 1, year 1970.
     */
    private int getMonth(long tick) {
        int ret = TimeUtil.getCurrentMonth();
        try {
            // tick is in seconds, so it is scaled to milliseconds for Date.
            Date curT = new Date(tick * 1000);

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(curT);//把当前时间赋给日历
            // Calendar.MONTH is 0-based, so +1 gives the 1-based month kept in mon.
            ret = calendar.get(GregorianCalendar.MONTH) + 1;

        } catch (Exception e) {
            LogPrinter.print("getCurrentDate exp:", e);
        }
        return ret;
    }

    private int getDay(long tick) {
        int ret = TimeUtil.getCurrentDay();
        try {
            Date curT = new Date(tick * 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(curT);
            ret = calendar.get(GregorianCalendar.DAY_OF_MONTH);    //日:一个月中的某天
        } catch (Exception e) {
            LogPrinter.print("getDay exp:", e);
        }
        return ret;
    }

    private int getYear(long tick) {
        int ret = TimeUtil.getCurrentYear();
        try {
            Date curT = new Date(tick * 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(curT);

            ret = calendar.get(GregorianCalendar.YEAR);        //年
        } catch (Exception e) {
            LogPrinter.print("getYear exp:", e);
        }
        return ret;
    }

    /**
     * Returns null when formatting fails, unlike the numeric getters, which fall back to today.
     */
    private String getTime(long tick) {
        String dateT = null;
        try {
            Date curT = new Date(tick * 1000);
            // Produces the long form shown on the date bar when a report exists, e.g. tick 0 in a
            // UTC+8 zone gives "1970-01-01 08:00"; dates without a report use formatTime's shorter
            // yyyy-MM-dd form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            dateT = format.format(curT);
        } catch (Exception e) {
            LogPrinter.print("getCurrentDateTime exp:", e);
        }
        return dateT;
    }

    /**
     * Linear scan for curRptID; -1 when curRptID is null or not in the list, which onPageSelected
     * treats as "the shown date has no report". rptIdList must already exist.
     */
    private int getCurrentRptIdListIndex() {
        int ret = -1;
        for (int i = 0; i < rptIdList.size(); i++) {
            String id = rptIdList.get(i).getRptId();
            if (curRptID != null && curRptID.equals(id)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取给定日期后一天内最接近的一个报告的index，没有则返回-1
     */
    private int getLatestMatchRptIdForTime(int year, int mon, int day) {
        // Looks at the day after the given date and returns the earliest report on it. With the
        // list newest-first, that is the in-window entry whose next (older) entry falls before the
        // window, while the last list entry only needs to be inside the window. Example: entries
        // at D+1 09:00, D+1 03:00 and D 22:00, with D given, return the D+1 03:00 index.
        int ret = -1;
        try {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, mon - 1);    //月份

            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, 0);    //小时
            c.set(Calendar.MINUTE, 0);
            // Adding 86400 s moves the window start to the day after the given date; endSec closes
            // it 86400 s later, so the window covers one whole day.
            long startSec = c.getTimeInMillis() / 1000 + 24 * 60 * 60;
            long endSec = startSec + 24 * 60 * 60;

            for (int i = 0; i < rptIdList.size(); i++) {
                long rptTime = rptIdList.get(i).getRptTime();
                if (i + 1 < rptIdList.size()) {
                    long nextTime = rptIdList.get(i + 1).getRptTime();
                    if (rptTime >= startSec && rptTime < endSec && nextTime < startSec) {
                        ret = i;
                        break;
                    }
                } else {
                    if (rptTime >= startSec && rptTime < endSec) {
                        ret = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogPrinter.print("getLatestMatchRptIdForTime exp:", e);
        }
        return ret;
    }

    /**
     * Returns the first index whose local date equals year/mon/day; with the newest-first order
     * this is the latest report of that day. Returns -1 when the list is null or nothing matches.
     */
    private int getRptIdListIndex(int year, int mon, int day) {
        if (rptIdList != null) {
            for (int i = 0; i < rptIdList.size(); i++) {
                long tick = rptIdList.get(i).getRptTime();
                int curY = this.getYear(tick);
                int curM = this.getMonth(tick);
                int curD = this.getDay(tick);
                if (curY == year && curM == mon && curD == day) {
                    System.out.println("SingleRptActivity getRptIdListIndex:" + i + " " + year + "-" + mon + "-" + day);
                    return i;
                }
            }
        } else {
            return -1;
        }
        System.out.println("SingleRptActivity getRptIdListIndex:-1 " + year + "-" + mon + "-" + day);
        return -1;
    }

    /**
     * 显示时间
     */
    private void setInitDayView() {
        // Points the date bar and year/mon/day at the newest report, or at the current time when
        // there are none, so navigation has a starting date even with an empty list.
        String dateT = null;
        if (rptIdList != null && rptIdList.size() > 0) {
            long tick = rptIdList.get(0).getRptTime();
            // Same long yyyy-MM-dd HH:mm form the bar uses elsewhere when a report exists.
            dateT = getTime(tick);
            this.setDayBarView(dateT);        //显示日历
            this.year = getYear(tick);
            this.mon = getMonth(tick);
            this.day = getDay(tick);
        } else {
            // With no reports, the bar shows TimeUtil's current date-time string and the fields
            // take today's numbers.
            dateT = TimeUtil.getCurrentDateTime();
            this.setDayBarView(dateT);        //显示日历
            this.year = TimeUtil.getCurrentYear();
            this.mon = TimeUtil.getCurrentMonth();
            this.day = TimeUtil.getCurrentDay();
        }
    }

    /**
     * Rebuilds rptIdList and rptList from the database. Existing lists are cleared rather than
     * replaced, so the same list objects stay in use.
     */
    private void initReportDayList(int month) {
        if (rptListDB == null) {
            rptListDB = new DBRptIdList(this);
        }

        if (rptList == null) {
            rptList = new ArrayList<ReportDayInfo>();
        } else {
            rptList.clear();
        }

        if (rptIdList == null) {
            rptIdList = new ArrayList<Doctor_RptListModel>();
        } else {
            rptIdList.clear();
        }
        try {
            String mobile = null;
            // A friend's reports are read with the friend's mobile; otherwise the signed-in mobile
            // from LocalShareInfo is used.
            if (friendMobile != null) {
                mobile = friendMobile;
            } else {
                mobile = LocalShareInfo.getMobile(this);
            }
            // Rows with type "single" for this mobile; the loop below keeps their order.
            List<Doctor_RptListModel> allList = rptListDB.find("single", mobile);
            for (int i = 0; i < allList.size(); i++) {
                int curMon = this.getMonth(allList.get(i).getRptTime());
                if (month == -1 && i == 0) {
                    month = curMon;
                }

                // Every row goes into rptIdList in database order, independent of the day grouping
                // below.
                rptIdList.add(allList.get(i));

                // Groups rows by calendar day. A row on a day already in rptList can only raise
                // that day's level to 1, when its alert is above zero, and never lowers it.
                // Example: reports with alert 0 and then 2 on one day leave a single entry with
                // level 1.
                boolean isFind = false;
                int curDay = this.getDay(allList.get(i).getRptTime());
                for (int j = 0; j < rptList.size(); j++) {
                    if (rptList.get(j).getDay() == curDay && rptList.get(j).getMonth() == curMon
                            && rptList.get(j).getYear() == this.getYear(allList.get(i).getRptTime())) {
                        isFind = true;
                        if (allList.get(i).getAlert() > 0) {
                            rptList.get(j).setLevel(1);
                        }
                        break;
                    }
                }

                // The first row seen for a day creates its entry, with the level taken from that
                // row's alert.
                if (isFind == false) {
                    ReportDayInfo info = new ReportDayInfo();
                    info.setYear(this.getYear(allList.get(i).getRptTime()));
                    info.setMonth(curMon);
                    info.setDay(curDay);
                    if (allList.get(i).getAlert() > 0) {
                        info.setLevel(1);
                    } else {
                        info.setLevel(0);
                    }
                    rptList.add(info);
                }
            }
        } catch (Exception e) {
            LogPrinter.print("Single initReportDayList Exception:", e);
        }
    }

    /**
     * 设置日历显示
     */
    private void setDayBarView(String dateT) {
        // Clears every weekday label to a transparent background (color 0) with white text, then
        // highlights the one TimeUtil.getWeekIndex picks for dateT: 1 for Sunday through 7 for
        // Saturday, as mapped below. Any other index leaves no day highlighted. dateT arrives
        // either in the long yyyy-MM-dd HH:mm form or the short yyyy-MM-dd form.
        tv_date_singlerpt.setText(dateT);

        this.tv_sun_singlerpt.setBackgroundColor(0);
        this.tv_sun_singlerpt.setTextColor(getResources().getColor(R.color.white));

        this.tv_mon_singlerpt.setBackgroundColor(0);
        this.tv_mon_singlerpt.setTextColor(getResources().getColor(R.color.white));

        this.tv_tue_singlerpt.setBackgroundColor(0);
        this.tv_tue_singlerpt.setTextColor(getResources().getColor(R.color.white));

        this.tv_wed_singlerpt.setBackgroundColor(0);
        this.tv_wed_singlerpt.setTextColor(getResources().getColor(R.color.white));

        this.tv_thu_singlerpt.setBackgroundColor(0);
        this.tv_thu_singlerpt.setTextColor(getResources().getColor(R.color.white));

        this.tv_fri_singlerpt.setBackgroundColor(0);
        this.tv_fri_singlerpt.setTextColor(getResources().getColor(R.color.white));

        this.tv_sta_singlerpt.setBackgroundColor(0);
        this.tv_sta_singlerpt.setTextColor(getResources().getColor(R.color.white));

        int weekInd = TimeUtil.getWeekIndex(dateT);
        if (weekInd == 1) {
            this.tv_sun_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_sun_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        } else if (weekInd == 2) {
            this.tv_mon_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_mon_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        } else if (weekInd == 3) {
            this.tv_tue_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_tue_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        } else if (weekInd == 4) {
            this.tv_wed_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_wed_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        } else if (weekInd == 5) {
            this.tv_thu_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_thu_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        } else if (weekInd == 6) {
            this.tv_fri_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_fri_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        } else if (weekInd == 7) {
            this.tv_sta_singlerpt.setBackgroundColor(0xffffffff);
            this.tv_sta_singlerpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
        }
    }

    /**
     * Wires the back area, share area, calendar row and seven weekday labels. Every date-changing
     * handler ends the same way: older neighbour id to page 0, chosen id to page 1, newer
     * neighbour id to page 2, and curRptID set to the middle id.
     */
    private void setViewClick() {
        // Back only sends the visit statistic; sendVisitStat_http finishes the activity itself,
        // either at once or when its request returns.
        this.ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoctorSingleRptActivity.this.sendVisitStat_http();
            }
        });

        this.ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a report on the middle page and built pages; otherwise the tap is
                // ignored.
                if (curRptID != null && listFragments != null) {
                    mProgressDialog = new ProgressDialog(DoctorSingleRptActivity.this);//提示
                    // Not cancelable, so the user waits out the fixed delay; the share area stays
                    // disabled until CMD_START_SHARE enables it.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage("正在处理。。。");
                    mProgressDialog.show();
                    ll_usertitle_rightimg.setEnabled(false);
                    // Index 1 is the page on screen. The chooser opens after a fixed 5000 ms, and
                    // nothing here waits for startShare to report completion.
                    listFragments.get(1).startShare();
                    DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 5000);
                }
            }
        });

        this.ll_triplay_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogCalendar dialog;
                try {
                    dialog = new DialogCalendar(DoctorSingleRptActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.addReportList(rptList);
                    dialog.show();
                    dialog.addDateChangeClickListener(new DialogCalendar.DateChangeClickListener() {
                        @Override
                        public int selectedDate(int myear, int mmon, int mday) {    //年.月.日
                            // Closes the dialog first; if the pages are not built yet the pick is
                            // dropped and the date stays as it was.
                            dialog.cancel();
                            if (listFragments == null) {
                                return 0;
                            }
                            DoctorSingleRptActivity.this.year = myear;
                            DoctorSingleRptActivity.this.mon = mmon;
                            DoctorSingleRptActivity.this.day = mday;

                            // Finds the latest report on the picked day. When there is none, the
                            // bar shows only yyyy-MM-dd built from the picked numbers, the same
                            // string formatTime would return.
                            int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(myear, mmon, mday);
                            String dateT = null;
                            if (idIndex != -1) {
                                dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                            } else {
                                // Here year, mon and day are the activity's fields, already set to
                                // the picked date above.
                                dateT = String.valueOf(year);
                                if (mon < 10) {
                                    dateT += "-0" + mon;
                                } else {
                                    dateT += "-" + mon;
                                }

                                if (day < 10) {
                                    dateT += "-0" + day;
                                } else {
                                    dateT += "-" + day;
                                }
                            }
                            DoctorSingleRptActivity.this.setDayBarView(dateT);
                            String rptId1 = null;
                            String rptId2 = null;
                            String rptId3 = null;
                            // idIndex+1 is the next older report and idIndex-1 the next newer one,
                            // possibly on other days; with no report on the picked day all three
                            // pages get null ids.
                            if (idIndex != -1) {
                                rptId2 = rptIdList.get(idIndex).getRptId();
                                if (idIndex > 0) {
                                    rptId3 = rptIdList.get(idIndex - 1).getRptId();
                                }

                                if (rptIdList.size() > idIndex + 1) {
                                    rptId1 = rptIdList.get(idIndex + 1).getRptId();
                                }
                            }
                            // curRptID follows the middle page, so sharing becomes possible only
                            // when the picked day has a report.
                            curRptID = rptId2;
                            listFragments.get(0).setRptId(rptId1);
                            listFragments.get(1).setRptId(rptId2);
                            listFragments.get(2).setRptId(rptId3);
                            System.out.println("singlerptactivity 日历选择 " + rptId1 + " " + rptId2 + " " + rptId3);
                            return 0;
                        }

                        @Override
                        public void dateChanged(int year, int mon) {
                            // Runs when the dialog moves to another month; the lists are reloaded
                            // from the database and handed back so its day markers refresh. The
                            // parameters shadow the year and mon fields, which stay unchanged.
                            System.out.println("DoctorSingleRptActivity dateChanged>>" + year + "-" + mon);
                            DoctorSingleRptActivity.this.initReportDayList(mon);
                            dialog.addReportList(rptList);
                        }

                        @Override
                        public void cancel() {
                            dialog.cancel();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        this.tv_sun_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Offset from the shown day to the tapped day is target index minus shown
                    // index, here 1 - preWeekInd, so the result stays inside the shown
                    // Sunday-to-Saturday week. Example: a shown Wednesday (4) tapped on Sunday
                    // moves -3 days. The shown date is read back from the bar text.
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 1 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    // From here the steps match the calendar pick: find the latest report of that
                    // day, label the bar, then give the older, chosen and newer ids to the three
                    // pages.
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }

                    DoctorSingleRptActivity.this.setDayBarView(dateT);

                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    // Before InitViewPager has run, listFragments is null; the exception raised
                    // here lands in the catch below after the date bar and fields have already
                    // moved.
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周日click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.tv_mon_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    // Target index 2 (Monday): a shown Saturday (7) moves -5 days, a shown Sunday
                    // (1) moves +1.
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 2 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周1click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.tv_tue_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    // Target index 3 (Tuesday): a shown Friday (6) moves -3 days, a shown Monday
                    // (2) moves +1.
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 3 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周2click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        this.tv_wed_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    // Target index 4 (Wednesday): a shown Sunday (1) moves +3 days, a shown
                    // Saturday (7) moves -3.
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 4 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周3click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.tv_thu_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    // Target index 5 (Thursday): a shown Saturday (7) moves -2 days, a shown
                    // Sunday (1) moves +4.
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 5 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周4click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        this.tv_fri_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    // Target index 6 (Friday): a shown Tuesday (3) moves +3 days, a shown Saturday
                    // (7) moves -1.
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 6 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周5click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        this.tv_sta_singlerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int preWeekInd = TimeUtil.getWeekIndex(tv_date_singlerpt.getText().toString());    //当前周节点
                    // Target index 7 (Saturday): a shown Sunday (1) moves +6 days, the widest step
                    // inside one week.
                    String dateT = TimeUtil.getMatchDate(tv_date_singlerpt.getText().toString(), 7 - preWeekInd);
                    DoctorSingleRptActivity.this.year = TimeUtil.getYear(dateT);
                    DoctorSingleRptActivity.this.mon = TimeUtil.getMonth(dateT);
                    DoctorSingleRptActivity.this.day = TimeUtil.getDay(dateT);
                    int idIndex = DoctorSingleRptActivity.this.getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                    } else {
                        dateT = String.valueOf(year);
                        if (mon < 10) {
                            dateT += "-0" + mon;
                        } else {
                            dateT += "-" + mon;
                        }

                        if (day < 10) {
                            dateT += "-0" + day;
                        } else {
                            dateT += "-" + day;
                        }
                    }

                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                    String rptId1 = null;
                    String rptId2 = null;
                    String rptId3 = null;
                    if (idIndex != -1) {
                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (idIndex > 0) {
                            rptId3 = rptIdList.get(idIndex - 1).getRptId();
                        }

                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    }
                    curRptID = rptId2;
                    listFragments.get(0).setRptId(rptId1);
                    listFragments.get(1).setRptId(rptId2);
                    listFragments.get(2).setRptId(rptId3);
                    System.out.println("singlerptactivity 周六click " + rptId1 + " " + rptId2 + " " + rptId3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化ViewPager及三个报告页
     */
    private void InitViewPager() {
        // Starts on the newest report: it goes on the middle page, the next older one on page 0,
        // and page 2 stays empty because nothing is newer. Each call builds a new fragment list
        // and adapter and resets the pager to the middle page.
        listFragments = new ArrayList<DoctorSingleFragmentDay>();
        String rptId1 = null;    //第0个
        String rptId2 = null;    //第1个
        String rptId3 = null;    //第2个
        if (rptIdList != null && rptIdList.size() > 0) {
            // Index 0 is taken as the newest report.
            rptId2 = rptIdList.get(0).getRptId();
            long tick = rptIdList.get(0).getRptTime();
            String dateT = this.getTime(tick);
            this.year = getYear(tick);
            this.mon = getMonth(tick);
            this.day = getDay(tick);
            this.setDayBarView(dateT);        //设置日历显示

            if (rptIdList.size() > 1) {
                // The next older report is loaded on the left page, so a backward swipe has
                // content at once.
                rptId1 = rptIdList.get(1).getRptId();
            }
        }
        curRptID = rptId2;

        DoctorSingleFragmentDay frag1 = new DoctorSingleFragmentDay();        //第0个
        frag1.setRptId(rptId1);    //设置报告ID
        // Each page gets the nickname, which is null for the user's own reports.
        frag1.setFriendNick(friendNick);
        listFragments.add(frag1);
        DoctorSingleFragmentDay frag2 = new DoctorSingleFragmentDay();        //第1个
        frag2.setRptId(rptId2);    //设置报告ID
        frag2.setFriendNick(friendNick);
        listFragments.add(frag2);
        DoctorSingleFragmentDay frag3 = new DoctorSingleFragmentDay();        //第2个
        frag3.setRptId(rptId3);    //设置报告ID
        frag3.setFriendNick(friendNick);
        listFragments.add(frag3);
        // The visit clock starts only when a report is actually shown; otherwise startInTime stays
        // -1 and leaving sends no statistic.
        if (rptId2 != null) {
            this.startInTime = System.currentTimeMillis() / 1000;
        }
        System.out.println("singlerptactivity InitViewPager " + rptId1 + " " + rptId2 + " " + rptId3);

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), listFragments);
        vPager = (IndexViewPager) findViewById(R.id.vPager);
        vPager.setAdapter(adapter);
        // Page 1 is the resting position; onPageSelected returns to it after every swipe, so each
        // side always has a page to swipe to.
        vPager.setCurrentItem(1);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());    //滑动切换日期
    }

    /**
     * 判断是否在前一天
     */
    private boolean isInYestday(long preTick, int year, int mon, int day) {
        // Truncates both dates to local midnight and returns true when the given date is at most
        // one day after the report's day. Example: a report on the day before gives 86,400,000 ms
        // and true; two days before gives 172,800,000 ms and false. A same-day report gives 0 and
        // also true, so swiping back steps through several reports of one day one by one.
        boolean ret = false;
        try {
            Date curT = new Date(preTick * 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(curT);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long preMSec = calendar.getTimeInMillis();    //毫秒

            GregorianCalendar newcalendar = new GregorianCalendar();
            newcalendar.set(Calendar.YEAR, year);
            newcalendar.set(Calendar.MONTH, mon - 1);
            newcalendar.set(Calendar.DAY_OF_MONTH, day);
            newcalendar.set(Calendar.HOUR_OF_DAY, 0);
            newcalendar.set(Calendar.MINUTE, 0);
            newcalendar.set(Calendar.SECOND, 0);
            newcalendar.set(Calendar.MILLISECOND, 0);
            long curMSec = newcalendar.getTimeInMillis();    //毫秒

            // 86,400,000 fits in an int, so this int product does not overflow before it is
            // widened to long.
            long divMSec = 24 * 60 * 60 * 1000;
            if (curMSec - preMSec <= divMSec) {
                ret = true;
            }
        } catch (Exception e) {
            LogPrinter.print("isInYestday exp:", e);
        }
        return ret;
    }

    /**
     * Zero-pads month and day: formatTime(y, 3, 7) ends in "-03-07", formatTime(y, 11, 25) in
     * "-11-25". It is used when the date has no report, so the bar shows no time.
     */
    private String formatTime(int year, int mon, int day) {
        String dateT = String.valueOf(year);
        if (mon < 10) {
            dateT += "-0" + mon;
        } else {
            dateT += "-" + mon;
        }

        if (day < 10) {
            dateT += "-0" + day;
        } else {
            dateT += "-" + day;
        }
        return dateT;
    }

    //获取id_list以及日历
    private void getReportId_http() {
        // Asks the server for the friend's single-type reports from epoch 0 up to now, sent as a
        // JSON body with a sessionId header. Every outcome except a forced logout posts
        // CMD_GET_FRIEND_FINISH, so after a failure the pages are still built from the local
        // database; only a successful parse waits 2000 ms instead of 10.
        String sessionId = LocalShareInfo.getSessionId(this);
        List<NameValuePair> paris = new ArrayList<NameValuePair>();
        long time = System.currentTimeMillis() / 1000;
        paris.add(new BasicNameValuePair("starttime", Long.toString(0)));
        paris.add(new BasicNameValuePair("endtime", Long.toString(time)));
        paris.add(new BasicNameValuePair("type", "single"));
        paris.add(new BasicNameValuePair("order", String.valueOf(false)));
        paris.add(new BasicNameValuePair("mobile", friendMobile));

        String postStr = SendJsonUtil.getJsonString(paris);        //获取拼接好的字符串
        RequestParams params = new RequestParams();
        try {
            // The session id travels as a header; SendJsonUtil turns the name-value pairs into the
            // JSON body.
            params.setHeader("sessionId", sessionId);
            params.setContentType("application/json");
            // If building the entity throws, the request is still sent, with the header but no
            // body.
            StringEntity stringEntity = new StringEntity(postStr);
            params.setBodyEntity(stringEntity);

        } catch (UnsupportedEncodingException e) {
            LogPrinter.print("getReportId_http exception:", e);
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/HealthRep/GetHealthRepTable", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogPrinter.print("getReportId_http send onFailure:" + msg);

                // A network failure still builds the pages from the database after 10 ms.
                DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
            }

            @Override
            public void onSuccess(ResponseInfo<String> rspInfo) {
                LogPrinter.print("getReportId_http return>>" + rspInfo.result);

                if (!ValueCheck.isNotEmpty(rspInfo.result)) {
                    LogPrinter.print("getReportId_http send onSuccess, but response data is empty.");
                    DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
                } else {
                    try {
                        JSONTokener jsonParser = new JSONTokener(rspInfo.result);
                        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                        // code 0 means success; code 1 with error 1 logs the user out and returns
                        // without posting CMD_GET_FRIEND_FINISH, so no pages are built on that
                        // path. Any other code falls through to the 10 ms finish.
                        int code = jsonObj.getInt("code");
                        if (code == 0) {
                            // The reply is parsed and stored before the finish message is posted,
                            // because initReportDayList reads the database, not this reply.
                            DoctorSingleRptActivity.this.parseFriendRptIdList(rspInfo.result);    //解析
                            DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 2000);
                        } else {
                            if (code == 1) {//错误
                                int error = jsonObj.getInt("error");
                                LogPrinter.print("authFollowReq_http return error data.error=" + error);
                                if (error == 1) {
                                    //跳入登陆界面
                                    UserSettingActivity.loginOut(DoctorSingleRptActivity.this);
                                    return;
                                }
                            }
                            LogPrinter.print("getReportId_http return error data.");
                            DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
                        }
                    } catch (Exception e) {
                        LogPrinter.print("getReportId_http send onSuccess, return json is error.", e);
                        DoctorSingleRptActivity.this.uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
                    }
                }
            }
        });
    }

    /**
     * 解析id-list并存入数据库
     */
    private void parseFriendRptIdList(String jsonStr) {
        // Turns the reply into Doctor_RptListModel rows tied to friendMobile and writes their
        // getMaps() values in a single saveData call; a null or empty parse writes nothing.
        if (jsonStr != null) {
            List<Doctor_RptListModel> allList = Doctor_RptListModel.parseJson(jsonStr, friendMobile);
            if (allList != null && allList.size() > 0) {
                if (rptListDB == null) {
                    rptListDB = new DBRptIdList(DoctorSingleRptActivity.this);
                }
                List<ContentValues> saveList = new ArrayList<ContentValues>();
                for (int i = 0; i < allList.size(); i++) {
                    // getMaps() supplies each model's ContentValues for the insert.
                    saveList.add(allList.get(i).getMaps());
                }
                rptListDB.saveData(saveList);
            }
        }
    }

    /**
     * Serves the fixed three-fragment list. Because getItemId returns the position,
     * FragmentPagerAdapter keeps one fragment per slot, and pages change content through setRptId
     * rather than through new fragments.
     */
    public class FragAdapter extends FragmentPagerAdapter {
        private List<DoctorSingleFragmentDay> mFragments;

        public FragAdapter(FragmentManager fm, List<DoctorSingleFragmentDay> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map directly to listFragments indices.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * 滑动监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Position 2 means a swipe one step newer and position 0 one step older; afterwards ids
         * are reassigned to all three pages and the pager jumps back to page 1 without animation.
         * posId is the list index of the report that was in the middle, or -1 when the shown date
         * had none.
         */
        @Override
        public void onPageSelected(int position) {
            int posId = DoctorSingleRptActivity.this.getCurrentRptIdListIndex();
            System.out.println("SingleRptActivity onPageSelected:" + posId + " position>>" + position);
            String rptId1 = null;
            String rptId2 = null;
            String rptId3 = null;
            if (position == 2) {
                //到后一天
                if (posId > 0) {
                    rptId2 = rptIdList.get(posId - 1).getRptId();
                    if (posId > 1) {
                        rptId3 = rptIdList.get(posId - 2).getRptId();
                    }
                    rptId1 = rptIdList.get(posId).getRptId();

                    long tick = rptIdList.get(posId - 1).getRptTime();        //设置当前时间显示
                    DoctorSingleRptActivity.this.year = getYear(tick);
                    DoctorSingleRptActivity.this.mon = getMonth(tick);
                    DoctorSingleRptActivity.this.day = getDay(tick);
                    String dateT = DoctorSingleRptActivity.this.getTime(tick);
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                }
                else if (posId == -1) {        //当前日期没有报告，查找后一天的报告
                    // getLatestMatchRptIdForTime searches the day after year/mon/day, so a hit
                    // lands on that following day's earliest report.
                    posId = getLatestMatchRptIdForTime(year, mon, day);
                    if (posId == -1) {
                        // The fields are reset from the calendar TimeUtil.getNextDay returns,
                        // adding 1 to its 0-based MONTH.
                        GregorianCalendar c = TimeUtil.getNextDay(year, mon, day, 1);    //得到年.月.日
                        DoctorSingleRptActivity.this.year = c.get(Calendar.YEAR);
                        DoctorSingleRptActivity.this.mon = c.get(Calendar.MONTH) + 1;
                        DoctorSingleRptActivity.this.day = c.get(Calendar.DAY_OF_MONTH);
                        String dateT = formatTime(year, mon, day);
                        DoctorSingleRptActivity.this.setDayBarView(dateT);
                    } else {
                        rptId2 = rptIdList.get(posId).getRptId();
                        if (posId >= 1) {
                            rptId3 = rptIdList.get(posId - 1).getRptId();
                        }
                        if (posId + 1 < rptIdList.size()) {
                            rptId1 = rptIdList.get(posId + 1).getRptId();
                        }

                        long tick = rptIdList.get(posId).getRptTime();
                        DoctorSingleRptActivity.this.year = getYear(tick);
                        DoctorSingleRptActivity.this.mon = getMonth(tick);
                        DoctorSingleRptActivity.this.day = getDay(tick);
                        String dateT = DoctorSingleRptActivity.this.getTime(tick);
                        DoctorSingleRptActivity.this.setDayBarView(dateT);
                    }
                } else {
                    // Case: the newest report (posId 0) was shown. Only the date moves forward;
                    // the old report goes to the left page and the middle stays empty.
                    if (posId == 0) {
                        rptId1 = rptIdList.get(posId).getRptId();
                    }
                    GregorianCalendar c = TimeUtil.getNextDay(year, mon, day, 1);    //得到年.月.日
                    DoctorSingleRptActivity.this.year = c.get(Calendar.YEAR);
                    DoctorSingleRptActivity.this.mon = c.get(Calendar.MONTH) + 1;
                    DoctorSingleRptActivity.this.day = c.get(Calendar.DAY_OF_MONTH);
                    String dateT = formatTime(year, mon, day);
                    DoctorSingleRptActivity.this.setDayBarView(dateT);
                }
                System.out.println("singlerptactivity rptid1:" + rptId1 + " rptid2:" + rptId2 + " rptid3:" + rptId3);
                curRptID = rptId2;
                listFragments.get(0).setRptId(rptId1);
                listFragments.get(1).setRptId(rptId2);
                listFragments.get(2).setRptId(rptId3);
                System.out.println("singlerptactivity onPageSelected pos2 " + rptId1 + " " + rptId2 + " " + rptId3);
            }
            //到前一天
            else if (position == 0) {
                // Case: no report on the shown date. The date steps back one calendar day and
                // shows that day's latest report if there is one, with its older neighbour on the
                // left; the right page stays empty.
                if (posId < 0) {
                    GregorianCalendar c = TimeUtil.getPreDay(year, mon, day, 1);    //得到年.月.日
                    DoctorSingleRptActivity.this.year = c.get(Calendar.YEAR);
                    DoctorSingleRptActivity.this.mon = c.get(Calendar.MONTH) + 1;
                    DoctorSingleRptActivity.this.day = c.get(Calendar.DAY_OF_MONTH);
                    int idIndex = getRptIdListIndex(year, mon, day);
                    if (idIndex != -1) {
                        String dateT = DoctorSingleRptActivity.this.getTime(rptIdList.get(idIndex).getRptTime());
                        DoctorSingleRptActivity.this.setDayBarView(dateT);

                        rptId2 = rptIdList.get(idIndex).getRptId();
                        if (rptIdList.size() > idIndex + 1) {
                            rptId1 = rptIdList.get(idIndex + 1).getRptId();
                        }
                    } else {
                        String dateT = formatTime(year, mon, day);
                        DoctorSingleRptActivity.this.setDayBarView(dateT);
                    }
                } else {
                    // Case: a report was shown. It moves to the right page, and the next older
                    // entry becomes the middle only if isInYestday accepts it; otherwise the date
                    // steps back one day with an empty middle. Example: shown on day D with the
                    // older entry on D-1 shows that entry; with the older entry on D-3 the bar
                    // shows D-1 with no report.
                    boolean isExistRpt = false;
                    rptId3 = rptIdList.get(posId).getRptId();
                    if (posId + 1 < rptIdList.size()) {
                        long preTick = rptIdList.get(posId + 1).getRptTime();
                        if (isInYestday(preTick, year, mon, day)) {
                            isExistRpt = true;
                            rptId2 = rptIdList.get(posId + 1).getRptId();
                        } else {
                            rptId2 = null;
                        }
                    }

                    if (isExistRpt) {
                        if (posId + 2 < rptIdList.size()) {
                            rptId1 = rptIdList.get(posId + 2).getRptId();
                        }
                        long tick = rptIdList.get(posId + 1).getRptTime();
                        DoctorSingleRptActivity.this.year = getYear(tick);
                        DoctorSingleRptActivity.this.mon = getMonth(tick);
                        DoctorSingleRptActivity.this.day = getDay(tick);
                        String dateT = DoctorSingleRptActivity.this.getTime(tick);
                        DoctorSingleRptActivity.this.setDayBarView(dateT);
                    } else {
                        GregorianCalendar c = TimeUtil.getPreDay(year, mon, day, 1);    //得到年.月.日
                        DoctorSingleRptActivity.this.year = c.get(Calendar.YEAR);
                        DoctorSingleRptActivity.this.mon = c.get(Calendar.MONTH) + 1;
                        DoctorSingleRptActivity.this.day = c.get(Calendar.DAY_OF_MONTH);
                        String dateT = formatTime(year, mon, day);
                        DoctorSingleRptActivity.this.setDayBarView(dateT);
                    }
                }
                System.out.println("singlerptactivity rptid1:" + rptId1 + " rptid2:" + rptId2 + " rptid3:" + rptId3);
                curRptID = rptId2;
                listFragments.get(0).setRptId(rptId1);
                listFragments.get(1).setRptId(rptId2);
                listFragments.get(2).setRptId(rptId3);
            }

            // Snapping back to page 1 without animation keeps a page on each side; the resulting
            // onPageSelected(1) matches neither branch above and changes no state.
            if (position != 1) {
                vPager.setCurrentItem(1, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Posts one visit record (pid 2001, entry and exit seconds, network type, viewed mobile, Os 1)
     * and finishes the activity once the request returns, whether it succeeds or fails. With
     * startInTime at -1 it finishes at once without posting.
     */
    private void sendVisitStat_http() {
        // Default channel value, kept when LocalShareInfo.getNetworkType throws.
        String networktype = "101";
        try {
            networktype = LocalShareInfo.getNetworkType(this);
        } catch (Exception e) {
        }
        try {
            if (startInTime == -1) {
                this.finish();
                return;
            }

            // Uses the friend's mobile when viewing a friend, otherwise the signed-in user's.
            String sessionId = LocalShareInfo.getSessionId(this);
            String mobile = LocalShareInfo.getMobile(this);
            if (friendMobile != null) {
                mobile = friendMobile;
            }
            List<NameValuePair> paris = new ArrayList<NameValuePair>();
            // Exit time is taken at send time, so In and Out span the whole visit in seconds.
            long time = System.currentTimeMillis() / 1000;
            paris.add(new BasicNameValuePair("pid", String.valueOf(2001)));    //单次报告
            paris.add(new BasicNameValuePair("In", Long.toString(startInTime)));
            startInTime = -1;        //只统计一次（返回键后onDestroy不再重复发送）
            paris.add(new BasicNameValuePair("Out", Long.toString(time)));
            paris.add(new BasicNameValuePair("Channel", networktype));
            paris.add(new BasicNameValuePair("Who", mobile));
            paris.add(new BasicNameValuePair("Os", String.valueOf(1)));

            String postStr = SendJsonUtil.getJsonString(paris);        //获取拼接好的字符串
            RequestParams params = new RequestParams();
            try {
                params.setHeader("sessionId", sessionId);
                params.setContentType("application/json");
                StringEntity stringEntity = new StringEntity(postStr);
                params.setBodyEntity(stringEntity);

            } catch (UnsupportedEncodingException e) {
                LogPrinter.print("sendVisitStat_http exception:", e);
            }

            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/BrowseRecordForApp", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    LogPrinter.print("sendVisitStat_http send onFailure:" + msg);
                    // Finishing in both callbacks means a back tap closes the screen only after
                    // the request returns.
                    DoctorSingleRptActivity.this.finish();
                }

                @Override
                public void onSuccess(ResponseInfo<String> rspInfo) {
                    LogPrinter.print("sendVisitStat_http return>>" + rspInfo.result);
                    DoctorSingleRptActivity.this.finish();
                }
            });
        } catch (Exception e) {
        }
    }
}
