/*
 * Shows a doctor's weekly reports, either for the signed-in user or, when a friend's mobile comes
 * in the intent, for that friend. For a friend, the report list is first fetched from the server
 * and saved to the local database. Both paths then read the database into two lists, choose a
 * starting week, and build a three-page ViewPager whose middle page shows that week. Week tabs, a
 * calendar dialog and swiping change which report ids the pages hold. The back control and
 * onDestroy send a one-time visit record before the activity finishes, and the share button
 * captures the middle page and offers four social platforms through ShareSDK.
 */
package com.ralvaria.xinxiao.doctor;

import android.app.ProgressDialog;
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
import com.ralvaria.xinxiao.db.doctor.DBWeekRptIdList;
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

public class DoctorWeekRptActivity extends BaseFragmentActivity {
	private DisplayMetrics dm = null;
	private int factHeight = 0;
	private LinearLayout ll_weekrpt_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private TextView tv_one_weekrpt = null;
	private TextView tv_two_weekrpt = null;
	private TextView tv_three_weekrpt = null;
	private TextView tv_four_weekrpt = null;
	private TextView tv_five_weekrpt = null;
	private TextView tv_six_weekrpt = null;
	private TextView tv_fiveline_weekrpt = null;
	private TextView tv_sixline_weekrpt = null;
	private LinearLayout ll_triplay_weekrpt = null;
	private LinearLayout ll_list_lay = null;
	private TextView tv_date_weekrpt = null;
	
	private IndexViewPager vPager = null;
	private List<DoctorWeekFragmentWeek> listFragments;
	
	/**
	 * One entry per calendar day that has a report, handed to the calendar dialog so it can mark
	 * those days. Level 1 means at least one report that day had an alert above zero. The list is
	 * cleared and refilled rather than replaced, so a dialog that already holds it sees the new
	 * contents.
	 */
	private List<ReportDayInfo> rptList = null;
	/**
	 * Every week report record for the shown mobile, in the order the database query returns them.
	 * The pager treats the entry at index i as the middle page, i+1 as page 0 and i-1 as page 2.
	 */
	private List<Doctor_RptListModel> rptIdList = null;
	private DBWeekRptIdList weekIdListDB = null;
	
	/**
	 * Unix seconds at which a week with a report was first shown. It stays -1 when the opening
	 * week had no report; then sendVisitStat_http only finishes the activity. It is reset to -1
	 * once the record is sent.
	 */
	private long startInTime = -1;
	/**
	 * The displayed week: month is 1-12 and the week index follows Calendar.WEEK_OF_MONTH. These
	 * starting values are overwritten by setInitDayView before any lookup uses them.
	 */
	private int curYear = 2015;
	private int curMonth = 1;
	private int curWeekIndex = 1;
	
	/**
	 * Null selects the signed-in user's own reports from the local database. Otherwise the list
	 * for this number is fetched from the server first, and it is also sent as the visitor in the
	 * visit record.
	 */
	private String friendMobile = null;
	private String friendNick = null;
	
	/***
	 * 消息命令
	 */
	private final int CMD_GET_FRIEND_RPTLIST = 1;
	/**
	 * Message codes for uiHandle; each value must stay distinct because handleMessage switches on
	 * msg.what.
	 */
	private final int CMD_GET_FRIEND_FINISH = 2;
	private final int CMD_START_SHARE = 3;
	private final int CMD_SHARE_WEIBO = 4;
	private final int CMD_SHARE_WEIXIN = 5;
	private final int CMD_SHARE_QQ = 6;
	private final int CMD_SHARE_QQ_ZONE = 7;
	private final int CMD_SET_TITLE_SIZE = 8;
	private final int CMD_GET_LOCAL_VIEW = 9;
	/**
	 * Shown while the share capture runs and cancelled when CMD_START_SHARE arrives.
	 */
	private ProgressDialog mProgressDialog;
	//创建消息处理器对象 
	private Handler uiHandle = new Handler(){ 
		//覆写handleMessage()方法，此方法在UI线程运行 
		@Override 
	    public void handleMessage(Message msg) { 
			// The handler is created with the activity on the main thread, so network callbacks
			// and dialog listeners post here to touch views and lists safely.
			switch(msg.what){
			case CMD_GET_FRIEND_RPTLIST:
				getReportId_http();
				break;
			case CMD_GET_FRIEND_FINISH:
				// The order matters: setInitDayView reads rptIdList, which initReportDayList
				// fills, and InitViewPager looks up the record for the cur* fields that
				// setInitDayView sets.
				initReportDayList(-1);
				setInitDayView();
				InitViewPager();
				break;
			case CMD_START_SHARE:
				// The dialog exists only if the share button started the capture, hence the null
				// check.
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.cancel();
				}
				ll_usertitle_rightimg.setEnabled(true);
				doShare();
				break;
			case CMD_SHARE_WEIBO:
				shareWeibo();
				break;
			case CMD_SHARE_WEIXIN:
				shareWeixin();
				break;
			case CMD_SHARE_QQ:
				shareQQ();
				break;
			case CMD_SHARE_QQ_ZONE:
				shareQQZone();
				break;
			case CMD_SET_TITLE_SIZE:
				try{
					String showStr = tv_usertitle_title.getText().toString();
					// getTextSize returns pixels while setTextSize(float) takes scaled pixels, so
					// this scales the pixel size by 0.35 and applies it as sp.
					float titlesize = tv_usertitle_title.getTextSize() * (float)0.35;
					tv_usertitle_title.setTextSize(titlesize);
					tv_usertitle_title.setVisibility(View.VISIBLE);
				}
				catch(Exception ex){}
				break;
			case CMD_GET_LOCAL_VIEW:
				// Local mode builds the views straight from the database with no network request.
				initReportDayList(-1);
				setInitDayView();
				InitViewPager();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //去除titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.doctor_week_report);
		
        //获取屏幕分辨率
        dm = new DisplayMetrics();
        // dm must be filled before setFactHeight reads heightPixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取有效高度（屏幕高度-底部虚拟按键高度）
        setFactHeight();
		//适配沉浸模式
    	if(Build.VERSION.SDK_INT >= 19){  
			// On API 19 and later the status and navigation bars become translucent, so the layout
			// draws beneath them.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		}
    	
        ll_weekrpt_headbar = (LinearLayout)this.findViewById(R.id.ll_weekrpt_headbar);
        ll_usertitle_head = (LinearLayout)this.findViewById(R.id.ll_usertitle_head);
        ll_usertitle_leftimg = (LinearLayout)this.findViewById(R.id.ll_usertitle_leftimg);
        ll_usertitle_rightimg = (LinearLayout)this.findViewById(R.id.ll_usertitle_rightimg);
        iv_usertitle_returnback = (TextView)this.findViewById(R.id.iv_usertitle_returnback);
        tv_usertitle_title = (TextView)this.findViewById(R.id.tv_usertitle_title);
        tv_usertitle_btn = (TextView)this.findViewById(R.id.tv_usertitle_btn);
        ll_triplay_weekrpt = (LinearLayout)this.findViewById(R.id.ll_triplay_weekrpt);
        ll_list_lay = (LinearLayout)this.findViewById(R.id.ll_list_lay);
        tv_date_weekrpt = (TextView)this.findViewById(R.id.tv_date_weekrpt);
        
        tv_usertitle_title.setText("周报告");
        tv_usertitle_btn.setText("分享");
        
        tv_one_weekrpt = (TextView)this.findViewById(R.id.tv_one_weekrpt);
        tv_two_weekrpt = (TextView)this.findViewById(R.id.tv_two_weekrpt);
        tv_three_weekrpt = (TextView)this.findViewById(R.id.tv_three_weekrpt);
        tv_four_weekrpt = (TextView)this.findViewById(R.id.tv_four_weekrpt);
        tv_five_weekrpt = (TextView)this.findViewById(R.id.tv_five_weekrpt);
        tv_fiveline_weekrpt = (TextView)this.findViewById(R.id.tv_fiveline_weekrpt);
        tv_six_weekrpt = (TextView)this.findViewById(R.id.tv_six_weekrpt);
        tv_sixline_weekrpt = (TextView)this.findViewById(R.id.tv_sixline_weekrpt);
        vPager = (IndexViewPager)findViewById(R.id.vPager);
        
        // A missing extra leaves friendMobile null, which selects local mode below.
        try{
        	friendMobile = getIntent().getStringExtra("friendmobile");
        }
        catch(Exception ex){}
        
        
        try{
        	friendNick = getIntent().getStringExtra("friendnick");
			// A null or blank nickname keeps the default title.
			if(friendNick != null && !friendNick.trim().equals("")){
				tv_usertitle_title.setText(friendNick + "的周报告");
			}
        }
        catch(Exception ex){}
        
        //操作按键
        setViewClick();
		
        // The 100 ms delay runs the loading after onCreate returns, once the views and click
        // listeners are in place.
        if(friendMobile == null){
        	uiHandle.sendEmptyMessageDelayed(CMD_GET_LOCAL_VIEW, 100);
        }
        else{
        	uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_RPTLIST, 100);
        }
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// This also covers leaving without the back control. If the visit was already sent,
		// startInTime is -1 and only finish() runs.
		sendVisitStat_http();
	}
	
	/**
	 * 分享
	 */
	private void doShare(){
		// Opens the platform chooser. Each choice posts its own message 10 ms later, and the
		// handler then calls the matching share method on the main thread. The share button is
		// re-enabled both by CMD_START_SHARE and by the delete choice.
		final DialogCodeShare dialog = new DialogCodeShare(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addCodeShareClickListener(new DialogCodeShare.CodeShareClickListener(){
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
				// Closing the chooser re-enables the share button that the capture step disabled.
				dialog.cancel();
				ll_usertitle_rightimg.setEnabled(true);
			}});
	}
	/**
	 * 分享到微博
	 */
	private void shareWeibo() {
		// Shares a fixed text plus the image file at the same external-storage path used by all
		// four share methods. The listener only prints the outcome.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("周报告分享");
		
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileUrl += "/xinxiao/weekreportshare.png"; 
		sp.setImagePath(fileUrl);
		
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("weibo onError");
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("weibo onComplete");
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("weibo onCancel");
			}});
		weibo.share(sp);
	}
	/**
	 * 分享到微信
	 */
	private void shareWeixin() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("周报告分享");
		// SHARE_IMAGE makes Moments post the file as a picture rather than as a link.
		sp.setShareType(Platform.SHARE_IMAGE);
		
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileUrl += "/xinxiao/weekreportshare.png"; 
		sp.setImagePath(fileUrl);
		
		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("wx onError");
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("wx onComplete");
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("wx onCancel");
			}});
		weixin.share(sp);
	}
	/**
	 * 分享到QQ空间
	 */
	private void shareQQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("周报告分享");
		// QZone receives a title, link, text, image and site fields, while QQ below receives only
		// the image path.
		sp.setTitleUrl("http://www.sleepreport.example");
		sp.setText("周报告分享");
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileUrl += "/xinxiao/weekreportshare.png"; 
		sp.setImagePath(fileUrl);
		sp.setSite("示例健康");
		sp.setSiteUrl("http://www.sleepreport.example");
		
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qqzone onError");
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("qqzone onComplete");
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qqzone onCancel");
			}});
		qzone.share(sp);
	}
	/**
	 * 分享到QQ
	 */
	private void shareQQ() {
		Platform.ShareParams sp = new Platform.ShareParams();
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileUrl += "/xinxiao/weekreportshare.png"; 
		sp.setImagePath(fileUrl);
		// Only the image path is set for QQ; the listener prints the result and nothing else.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qq onError");
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("qq onComplete");
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qq onCancel");
			}});
		qq.share(sp);
	}
	
	
	
	
	/***********************
	 * 内部方法（LOCAL）
	 **************************/
    /**
     * 获取有效高度（屏幕高度dm.heightPixels-顶部状态栏高度-虚拟按键高度）
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void setFactHeight(){
    	DisplayMetricsUtil util = new DisplayMetricsUtil();
    	factHeight = dm.heightPixels - util.getUsedHeight(this);
    }
	/**
	 * 根据年月设置Bar
	 */
	private void setWeekBarView(int year, int month, int weekInd, long rptTime){
		//生成周位置
		Calendar c = Calendar.getInstance();
		// The day is set to 1 before the month, so a current day such as 31 cannot roll a short
		// month like February over into the next month.
		c.set(Calendar.DATE, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		// For a Sunday-first week, a 31-day month starting on a Saturday spans six weeks (1 / 2-8
		// / 9-15 / 16-22 / 23-29 / 30-31), while a 28-day February starting on a Sunday spans only
		// four.
		int maxWeekC = c.getActualMaximum(Calendar.WEEK_OF_MONTH); 
		// Below five weeks, tabs five and six and their separators are hidden; above five, both
		// show; at exactly five, only tab five shows.
		if(maxWeekC < 5){
			tv_five_weekrpt.setVisibility(View.GONE);
			tv_fiveline_weekrpt.setVisibility(View.GONE);
			tv_six_weekrpt.setVisibility(View.GONE);
			tv_sixline_weekrpt.setVisibility(View.GONE);
		}
		else if(maxWeekC > 5){
			tv_five_weekrpt.setVisibility(View.VISIBLE);
			tv_fiveline_weekrpt.setVisibility(View.VISIBLE);
			tv_six_weekrpt.setVisibility(View.VISIBLE);
			tv_sixline_weekrpt.setVisibility(View.VISIBLE);
		}
		else{
			tv_five_weekrpt.setVisibility(View.VISIBLE);
			tv_fiveline_weekrpt.setVisibility(View.VISIBLE);
			tv_six_weekrpt.setVisibility(View.GONE);
			tv_sixline_weekrpt.setVisibility(View.GONE);
		}
		
		
		//设置bar默认属性
		tv_one_weekrpt.setBackgroundColor(Color.alpha(0x00));
		tv_one_weekrpt.setTextColor(getResources().getColor(R.color.white));
		tv_two_weekrpt.setBackgroundColor(Color.alpha(0x00));
		tv_two_weekrpt.setTextColor(getResources().getColor(R.color.white));
		tv_three_weekrpt.setBackgroundColor(Color.alpha(0x00));
		tv_three_weekrpt.setTextColor(getResources().getColor(R.color.white));
		tv_four_weekrpt.setBackgroundColor(Color.alpha(0x00));
		tv_four_weekrpt.setTextColor(getResources().getColor(R.color.white));
		tv_five_weekrpt.setBackgroundColor(Color.alpha(0x00));
		tv_five_weekrpt.setTextColor(getResources().getColor(R.color.white));
		tv_six_weekrpt.setBackgroundColor(Color.alpha(0x00));
		tv_six_weekrpt.setTextColor(getResources().getColor(R.color.white));

		
		//设置选中
		if(weekInd == 1){
			tv_one_weekrpt.setBackgroundColor(Color.WHITE);
			tv_one_weekrpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
		}
		else if(weekInd == 2){
			tv_two_weekrpt.setBackgroundColor(Color.WHITE);
			tv_two_weekrpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
		}
		else if(weekInd == 3){
			tv_three_weekrpt.setBackgroundColor(Color.WHITE);
			tv_three_weekrpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
		}
		else if(weekInd == 4){
			tv_four_weekrpt.setBackgroundColor(Color.WHITE);
			tv_four_weekrpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
		}
		else if(weekInd == 5){
			tv_five_weekrpt.setBackgroundColor(Color.WHITE);
			tv_five_weekrpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
		}
		else if(weekInd == 6){
			tv_six_weekrpt.setBackgroundColor(Color.WHITE);
			tv_six_weekrpt.setTextColor(getResources().getColor(R.color.daybar_selected_color));
		}
		
		c.set(Calendar.DATE, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so startTick is the Sunday on or before the 1st,
		// and endTick is six days after the start of week weekInd. Example: if the 1st is a
		// Wednesday (ind 4), the start is three days earlier, and weekInd 2 gives start + 7 + 6
		// days = the 11th, a Saturday.
		int ind = c.get(Calendar.DAY_OF_WEEK);
		//获取每周的开始天数
		long startTick = c.getTimeInMillis() + (1 - ind) * 24L * 3600L * 1000L;
		//获取每周的结束天数
		long endTick = startTick + (weekInd - 1) * 7L * 24L * 3600L * 1000L + (6 * 24 * 3600 * 1000L);
		// rptTime is in Unix seconds; when a record exists, the label shows that report's own date
		// instead of the week's last day.
		if(rptTime != -1){
			endTick = rptTime * 1000;
		}
		
		// onPageSelected parses this yyyy-MM-dd label back through TimeUtil, so the label is also
		// the base date for swiping.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");                
		Date curT = new Date(endTick);                
		String dateT = format.format(curT);
		tv_date_weekrpt.setText(dateT);
		
	}
	
	/**
	 * 获取月份
	 * @param tick
	 * @return
	 */
	private int getMonth(long tick){
		// tick is Unix seconds, hence the ×1000. The result is 1-12 in the default time zone, and
		// the current month is returned if conversion throws.
		int ret = TimeUtil.getCurrentMonth();
		try{
			Date curT = new Date(tick * 1000);
		    GregorianCalendar calendar = new GregorianCalendar();
		    calendar.setTime(curT);
		    ret = calendar.get(Calendar.MONTH) + 1;
		}
		catch(Exception ex){
			LogPrinter.print("getCurrentDate exp:", ex);
		}
		return ret;
	}
	/**
	 * 获取天
	 * @param tick
	 * @return
	 */
	private int getDay(long tick){
		// Gives the day of month of a Unix-seconds tick, falling back to today's day on an
		// exception.
		int ret = TimeUtil.getCurrentDay();
		try{
			Date curT = new Date(tick * 1000);
		    GregorianCalendar calendar = new GregorianCalendar();
		    calendar.setTime(curT);
		    ret = calendar.get(Calendar.DAY_OF_MONTH);
		}
		catch(Exception ex){
			LogPrinter.print("getDay exp:", ex);
		}
		return ret;
	}
	/**
	 * 获取年
	 * @param tick
	 * @return
	 */
	private int getYear(long tick){
		// Gives the year of a Unix-seconds tick, falling back to the current year on an exception.
		int ret = TimeUtil.getCurrentYear();
		try{
			Date curT = new Date(tick * 1000);
		    GregorianCalendar calendar = new GregorianCalendar();
		    calendar.setTime(curT);
		    ret = calendar.get(Calendar.YEAR);
		}
		catch(Exception ex){
			LogPrinter.print("getYear exp:", ex);
		}
		return ret;
	}
	
	/**
     * 取该时间是本月的第几周
     * @param tick
     * @return
     */
    public int getWeekIndex(long tick){
    	// Defaults to week 1. WEEK_OF_MONTH follows the default locale's first day of week, the
    	// same rule setWeekBarView uses, so tab numbers and lookups agree.
    	int ret = 1;
		try{
			Date curT = new Date(tick * 1000);
		    GregorianCalendar calendar = new GregorianCalendar();
		    calendar.setTime(curT);
		    ret = calendar.get(Calendar.WEEK_OF_MONTH);
		}
		catch(Exception ex){
			LogPrinter.print("getWeekIndex exp:", ex);
		}
		return ret;
    }
    /**
     * 从rptIdList中查找对应的记录
     * @param year
     * @param mon
     * @param weekindex
     * @return
     */
    private int getRptIdListIndex(int year, int mon, int weekindex){
    	int i = 0;
    	int curY = 0;
    	int curM = 0;
    	int curW = 0;
    	long tick = 0;
    	
    	// Linear scan that returns the first record whose year, month and week all match, or -1
    	// when none does. It needs rptIdList to be non-null, which initReportDayList ensures
    	// before any caller can run.
    	for(i = 0; i < rptIdList.size(); i++){
    		tick = rptIdList.get(i).getRptTime();
    		curY = getYear(tick);
    		curM = getMonth(tick);
    		curW = getWeekIndex(tick);
    		
    		if(curY == year && curM == mon && curW == weekindex){
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * 设置初始化显示视图
     */
    private void setInitDayView(){
    	//取列表第一条记录所在的周
		if(rptIdList != null && rptIdList.size() > 0){
			// Starts on the week of the list's first record and passes its time so the label shows
			// that report's date. With no records, it uses the current week and a computed
			// end-of-week date.
			long tick = rptIdList.get(0).getRptTime();
			curYear = getYear(tick);
			curMonth = getMonth(tick);
			curWeekIndex = getWeekIndex(tick);
			setWeekBarView(curYear, curMonth, curWeekIndex, tick);
		}
		else{
			curYear = TimeUtil.getCurrentYear();
			curMonth = TimeUtil.getCurrentMonth();
			curWeekIndex = TimeUtil.getCurrentWeekIndex();
			setWeekBarView(curYear, curMonth, curWeekIndex, -1);
		}
    }
    /**
     * 取周报告列表（记录列表及RptId列表）
     * @param month
     */
    private void initReportDayList(int month){
    	// The database helper is created once and reused by parseFriendRptIdList as well.
    	if(weekIdListDB == null){
    		weekIdListDB = new DBWeekRptIdList(this);
    	}
    	// Clearing instead of reassigning keeps the same list objects that the dialog and lookups
    	// already hold.
    	if(rptList == null){
    		rptList = new ArrayList<ReportDayInfo>();
    	}
    	else{
    		rptList.clear();
    	}
    	if(rptIdList == null){
    		rptIdList = new ArrayList<Doctor_RptListModel>();
    	}
    	else{
    		rptIdList.clear();
    	}
    	
    	try{
    		String mobile;
    		// The friend's number takes precedence; otherwise the records of the locally stored
    		// mobile are read.
    		if(friendMobile != null){
    			mobile = friendMobile;
    		}
    		else{
    			mobile = LocalShareInfo.getMobile(this);
    		}
    		
    		// The order of this result becomes rptIdList's order, which defines the pager's
    		// neighbour pages.
    		List<Doctor_RptListModel> allList = weekIdListDB.find("week", mobile);
			for(int i = 0; i < allList.size(); i++){
				int curMon = getMonth(allList.get(i).getRptTime());
				if(month == -1 && i == 0){
					month = curMon;
				}
				rptIdList.add(allList.get(i));
				
				//取时间记录
				boolean isFind = false;
				int curDay = getDay(allList.get(i).getRptTime());
				// Reports are collapsed per calendar day. For example, two reports on the same
				// day, the first with alert 0 and the second with alert 2, give one entry whose
				// level is first 0 and then 1. A later report with alert 0 does not lower it
				// again.
				for(int j = 0; j < rptList.size(); j++){
					if(rptList.get(j).getDay() == curDay && 
							rptList.get(j).getMonth() == curMon &&
							rptList.get(j).getYear() == getYear(allList.get(i).getRptTime())){
						isFind = true;
						
						if(allList.get(i).getAlert() > 0){
							rptList.get(j).setLevel(1);
						}
						break;
					}
				}
				if(!isFind){
					ReportDayInfo info = new ReportDayInfo();
					info.setYear(getYear(allList.get(i).getRptTime()));
					info.setMonth(curMon);
					info.setDay(curDay);
					if(allList.get(i).getAlert() > 0){
						info.setLevel(1);
					}
					else{
						info.setLevel(0);
					}
					
					rptList.add(info);
				}
			}
    	}
    	catch(Exception ex){
    		// On an exception the lists keep whatever entries were added before the failure.
    		LogPrinter.print("Week initReportDayList Exception:", ex);
    	}
    }
    
	private void setViewClick(){
		//返回
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back does not finish directly; sendVisitStat_http finishes the activity,
				// immediately or from its request callbacks.
				sendVisitStat_http();
			}});
		//分享
		ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing happens until the pager exists, because the capture runs on its middle
				// fragment.
				if(listFragments != null){
					mProgressDialog = new ProgressDialog(DoctorWeekRptActivity.this);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage("正在处理。。。");
					mProgressDialog.show();
					
					// The button stays disabled while the middle fragment's startShare runs. The
					// chooser then opens after a fixed 5000 ms delay through CMD_START_SHARE,
					// without waiting for any completion signal.
					ll_usertitle_rightimg.setEnabled(false);
					
					//启动截图
					listFragments.get(1).startShare();
					//延时命令
					uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 5000);
				}
			}});
		//弹出选择日期界面
		ll_triplay_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final DialogCalendar dialog = new DialogCalendar(DoctorWeekRptActivity.this);
				dialog.setCanceledOnTouchOutside(true);
				// Passing rptList lets the calendar mark the days that have reports.
				dialog.addReportList(rptList);
				
				dialog.show();
				dialog.addDateChangeClickListener(new DialogCalendar.DateChangeClickListener(){
					@Override
					public int selectedDate(int year, int mon, int day) {
						// The picked date replaces the shown year and month; the return value is
						// always 0.
						dialog.cancel();
						if(listFragments == null){
							return 0;
						}
						curYear = year;
						curMonth = mon;
						// The calendar comes from TimeUtil.getNextDay with an offset of 0, and its
						// WEEK_OF_MONTH becomes the selected week.
						GregorianCalendar c = TimeUtil.getNextDay(year, mon, day, 0);
						curWeekIndex = c.get(Calendar.WEEK_OF_MONTH); 
						
						String rptId1 = null;
						String rptId2 = null;
						String rptId3 = null;
						long rptTime = -1;
						// The middle page gets the matching record and the side pages get its list
						// neighbours. When nothing matches, all three receive null and the label
						// falls back to the computed week end.
						int idIndex = getRptIdListIndex(year, mon, curWeekIndex);
						if(idIndex != -1){
							rptId2 = rptIdList.get(idIndex).getRptId();
							rptTime = rptIdList.get(idIndex).getRptTime();
							if(idIndex > 0){
								rptId3 = rptIdList.get(idIndex - 1).getRptId();
							}
							if(rptIdList.size() > idIndex + 1){
								rptId1 = rptIdList.get(idIndex + 1).getRptId();
							}
						}
						setWeekBarView(curYear, curMonth, curWeekIndex, rptTime);
						listFragments.get(0).setRptId(rptId1);
						listFragments.get(1).setRptId(rptId2);
						listFragments.get(2).setRptId(rptId3);
						
						return 0;
					}
					@Override
					public void dateChanged(int year, int mon) {
						System.out.println("DoctorSingleRptActivity dateChanged>>" + year + "-" + mon);
						// The reload uses the same database query regardless of the month, and the
						// dialog is then handed the refilled list.
						initReportDayList(mon);
						dialog.addReportList(rptList);
					}
					@Override
					public void cancel() {
						dialog.cancel();
					}});
			}});
		//第一周
		tv_one_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listFragments == null){
					return;
				}
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				long rptTime = -1;
				// Each week tab repeats this lookup with its own fixed week number in the
				// currently shown year and month, then redraws the bar and re-points all three
				// pages.
				int idIndex = getRptIdListIndex(curYear, curMonth, 1);
				if(idIndex != -1){
					rptId2 = rptIdList.get(idIndex).getRptId();
					rptTime = rptIdList.get(idIndex).getRptTime();
					if(idIndex > 0){
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}
					if(rptIdList.size() > idIndex + 1){
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}
				
				setWeekBarView(curYear, curMonth, 1, rptTime);
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
			}});
		//第二周
		tv_two_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listFragments == null){
					return;
				}
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				long rptTime = -1;
				int idIndex = getRptIdListIndex(curYear, curMonth, 2);
				if(idIndex != -1){
					rptId2 = rptIdList.get(idIndex).getRptId();
					rptTime = rptIdList.get(idIndex).getRptTime();
					if(idIndex > 0){
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}
					if(rptIdList.size() > idIndex + 1){
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}
				
				setWeekBarView(curYear, curMonth, 2, rptTime);
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
			}});
		//第三周
		tv_three_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listFragments == null){
					return;
				}
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				long rptTime = -1;
				int idIndex = getRptIdListIndex(curYear, curMonth, 3);
				if(idIndex != -1){
					rptId2 = rptIdList.get(idIndex).getRptId();
					rptTime = rptIdList.get(idIndex).getRptTime();
					if(idIndex > 0){
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}
					if(rptIdList.size() > idIndex + 1){
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}
				
				setWeekBarView(curYear, curMonth, 3, rptTime);
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
			}});
		//第四周
		tv_four_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listFragments == null){
					return;
				}
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				long rptTime = -1;
				int idIndex = getRptIdListIndex(curYear, curMonth, 4);
				if(idIndex != -1){
					rptId2 = rptIdList.get(idIndex).getRptId();
					rptTime = rptIdList.get(idIndex).getRptTime();
					if(idIndex > 0){
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}
					if(rptIdList.size() > idIndex + 1){
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}
				
				setWeekBarView(curYear, curMonth, 4, rptTime);
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
			}});
		//第五周
		tv_five_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listFragments == null){
					return;
				}
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				long rptTime = -1;
				int idIndex = getRptIdListIndex(curYear, curMonth, 5);
				if(idIndex != -1){
					rptId2 = rptIdList.get(idIndex).getRptId();
					rptTime = rptIdList.get(idIndex).getRptTime();
					if(idIndex > 0){
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}
					if(rptIdList.size() > idIndex + 1){
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}
				
				setWeekBarView(curYear, curMonth, 5, rptTime);
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
			}});
		//第六周
		tv_six_weekrpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listFragments == null){
					return;
				}
				String rptId1 = null;
				String rptId2 = null;
				String rptId3 = null;
				long rptTime = -1;
				int idIndex = getRptIdListIndex(curYear, curMonth, 6);
				if(idIndex != -1){
					rptId2 = rptIdList.get(idIndex).getRptId();
					rptTime = rptIdList.get(idIndex).getRptTime();
					if(idIndex > 0){
						rptId3 = rptIdList.get(idIndex - 1).getRptId();
					}
					if(rptIdList.size() > idIndex + 1){
						rptId1 = rptIdList.get(idIndex + 1).getRptId();
					}
				}
				
				setWeekBarView(curYear, curMonth, 6, rptTime);
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
			}});
	}
	
	/**
	 * 滑动监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			//获取当前时间
			String date = tv_date_weekrpt.getText().toString();
			// The current week is recovered from the yyyy-MM-dd date label rather than from the
			// cur* fields.
			int year = TimeUtil.getYear(date);
	    	int mon = TimeUtil.getMonth(date);
	    	int day = TimeUtil.getDay(date);
	    	
	    	//下移
			if(position == 2){
				// Page 2 moves the base date by an offset of 7 through TimeUtil.getNextDay, and
				// page 0 uses TimeUtil.getPreDay with 7. The new year, month and week index come
				// from the resulting calendar.
				GregorianCalendar c = TimeUtil.getNextDay(year, mon, day, 7);
				curYear = c.get(Calendar.YEAR);
				curMonth = c.get(Calendar.MONTH) + 1;
				curWeekIndex = c.get(Calendar.WEEK_OF_MONTH);
			}
			//上移
			else if(position == 0){
				GregorianCalendar c = TimeUtil.getPreDay(year, mon, day, 7);
				curYear = c.get(Calendar.YEAR);
				curMonth = c.get(Calendar.MONTH) + 1;
				curWeekIndex = c.get(Calendar.WEEK_OF_MONTH);
			}
			
			String rptId1 = null;
			String rptId2 = null;
			String rptId3 = null;
			long rptTime = -1;
			int idIndex = getRptIdListIndex(curYear, curMonth, curWeekIndex);
			if(idIndex != -1){
				rptId2 = rptIdList.get(idIndex).getRptId();
				rptTime = rptIdList.get(idIndex).getRptTime();
				if(idIndex > 0){
					rptId3 = rptIdList.get(idIndex - 1).getRptId();
				}
				if(rptIdList.size() > idIndex + 1){
					rptId1 = rptIdList.get(idIndex + 1).getRptId();
				}
			}
			
			// Only a move to a side page re-points the fragments and redraws the bar.
			if(position == 0 || position == 2){
				listFragments.get(0).setRptId(rptId1);
				listFragments.get(1).setRptId(rptId2);
				listFragments.get(2).setRptId(rptId3);
				setWeekBarView(curYear, curMonth, curWeekIndex, rptTime);
			}
			//切回中间页
			if (position != 1) {
				// Snapping back to the middle page without animation keeps a page on each side, so
				// swiping can continue in both directions. The page-1 selection this causes only
				// repeats the lookup and changes nothing.
				vPager.setCurrentItem(1, false);
			}
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	}
	
	/**
	 * 
	 * 适配器
	 *
	 */
	public class FragAdapter extends FragmentPagerAdapter{
		/**
		 * This is the same list as listFragments, so the activity and the adapter address the same
		 * three fragments.
		 */
		private List<DoctorWeekFragmentWeek> mFragments;
		
		 public FragAdapter(FragmentManager fm, List<DoctorWeekFragmentWeek> fragments) {
			 super(fm);
			 mFragments = fragments;
		 }
		 
		 @Override
		 public Fragment getItem(int arg0) {
			 return mFragments.get(arg0);
		 }
		 
		 @Override
		 public int getCount() {
			 return mFragments.size();
		 }
		 
		 @Override
		 public long getItemId(int position) {
			 // FragmentPagerAdapter builds fragment tags from this id, so each position keeps one
			 // fragment instance, and content changes go through setRptId instead of new
			 // fragments.
			 return position;
		 }
	}
	
	/**
	 * 初始化三页ViewPager（上一周、当前周、下一周）
	 */
	private void InitViewPager(){
		listFragments = new ArrayList<DoctorWeekFragmentWeek>();
		
		String rptId1 = null;
		String rptId2 = null;
		String rptId3 = null;
		// For example, with three records where the current week matches index 0, page 1 gets
		// record 0, page 0 gets record 1 and page 2 gets null.
		int idIndex = getRptIdListIndex(curYear, curMonth, curWeekIndex);
		if(idIndex != -1){
			rptId2 = rptIdList.get(idIndex).getRptId();
			if(idIndex > 0){
				rptId3 = rptIdList.get(idIndex - 1).getRptId();
			}
			if(rptIdList.size() > idIndex + 1){
				rptId1 = rptIdList.get(idIndex + 1).getRptId();
			}
		}
		
		DoctorWeekFragmentWeek frag1 = new DoctorWeekFragmentWeek();
		frag1.setRptId(rptId1);
		frag1.setFriendNick(friendNick);
		listFragments.add(frag1);
		
		DoctorWeekFragmentWeek frag2 = new DoctorWeekFragmentWeek();
		frag2.setRptId(rptId2);
		frag2.setFriendNick(friendNick);
		listFragments.add(frag2);
		
		DoctorWeekFragmentWeek frag3 = new DoctorWeekFragmentWeek();
		frag3.setRptId(rptId3);
		frag3.setFriendNick(friendNick);
		listFragments.add(frag3);
		
		// The visit timer starts only when the opening week has a report, which makes
		// sendVisitStat_http send a record.
		if(rptId2 != null){
			startInTime = System.currentTimeMillis() / 1000;
		}
		
		FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), listFragments);
		vPager = (IndexViewPager)findViewById(R.id.vPager);
		vPager.setAdapter(adapter);
		// Starting on the middle page lets the first swipe go either way.
		vPager.setCurrentItem(1);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 获取传递的rtptId
	 * @return
	 */
	private void getReportId_http(){
		// Asks for all week reports of friendMobile from time 0 up to now, in Unix seconds,
		// sending the session id as a header and the pairs as a JSON body.
		String sessionId = LocalShareInfo.getSessionId(this);
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		long time = System.currentTimeMillis() / 1000;
		
		paris.add(new BasicNameValuePair("starttime", Long.toString(0)));
		paris.add(new BasicNameValuePair("endtime", Long.toString(time)));
		paris.add(new BasicNameValuePair("type", "week"));
		paris.add(new BasicNameValuePair("order", String.valueOf(false)));
		paris.add(new BasicNameValuePair("mobile", friendMobile));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params= new RequestParams();
		try{
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		}
		catch(UnsupportedEncodingException ex){
			// If the body cannot be built, the error is logged and the request is still sent
			// without it.
			LogPrinter.print("getReportId_http exception:", ex);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/HealthRep/GetHealthRepTable", params,
			new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String msg) {
					LogPrinter.print("getReportId_http send onFailure:" + msg);
					
					// Failures still post CMD_GET_FRIEND_FINISH, so whatever the database already
					// holds for this friend is shown.
					uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
				}

				@Override
				public void onSuccess(ResponseInfo<String> rspInfo) {
					LogPrinter.print("getReportId_http return>>" + rspInfo.result);
					
					// An empty response is treated like a failure and falls back to the local
					// data.
					if(!ValueCheck.isNotEmpty(rspInfo.result)){
						LogPrinter.print("getReportId_http send onSuccess, but response data is empty.");
						uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
					}
					else{
						try{
							JSONTokener jsonParser = new JSONTokener(rspInfo.result); 
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							if(code == 0){
								// On code 0 the list is saved to the database, and the views are
								// built from it 2000 ms later rather than after the usual 10 ms.
								parseFriendRptIdList(rspInfo.result);
								uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 2000);
							}
							else{
								// Code 1 with error 1 logs the user out and returns without
								// posting, so the pager is never built. Any other code falls
								// through to the local data.
								if(code == 1){
		                        	int error = jsonObj.getInt("error");
		                        	LogPrinter.print("authFollowReq_http return error data.error=" + error);
		                        	if(error == 1){
		                        		//清空信息
		    	        				UserSettingActivity.loginOut(DoctorWeekRptActivity.this);
		    	        				return;
		                        	}
		                        }
								LogPrinter.print("getReportId_http return error data.");
								uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
							}
						}
						catch(Exception ex){
							LogPrinter.print("getReportId_http send onSuccess, return json is error.", ex);
							uiHandle.sendEmptyMessageDelayed(CMD_GET_FRIEND_FINISH, 10);
						}
					}
					
				}});
	}
	/**
	 * 解析好友的周报告列表并保存到数据库
	 * @param jsonData
	 */
	private void parseFriendRptIdList(String jsonData){
		// The server data reaches the screen only through the database: each parsed model is
		// turned into ContentValues and the whole batch goes to one saveData call. A null or empty
		// parse leaves the database untouched.
		if(jsonData != null){
			List<Doctor_RptListModel> allList = Doctor_RptListModel.parseJson(jsonData, friendMobile);
			if(allList != null && allList.size() > 0){
				if(weekIdListDB == null){
		    		weekIdListDB = new DBWeekRptIdList(this);
		    	}
				List<ContentValues> saveList = new ArrayList<ContentValues>();
				for(int i = 0; i < allList.size(); i++){
					saveList.add(allList.get(i).getMaps());
				}
				weekIdListDB.saveData(saveList);
			}
		}
	}
	/*********************************************************************
	 * 统计访问信息
	 **********************************************************************/
	private void sendVisitStat_http(){
		// This fallback value is sent if reading the network type throws.
		String networktype = "101";
		try{
			networktype = LocalShareInfo.getNetworkType(this);
		}
		catch(Exception ex){}
		try{
			// Without a shown report there is nothing to record, so the activity just finishes.
			if(startInTime == -1){
				finish();
				return;
			}
			
			String sessionId = LocalShareInfo.getSessionId(this);
			String mobile = LocalShareInfo.getMobile(this);
			// Who is the mobile whose reports were viewed: the friend's when present, otherwise
			// the signed-in user's.
			if(friendMobile != null){
    			mobile = friendMobile;
    		}
			List<NameValuePair> paris = new ArrayList<NameValuePair>();
			long time = System.currentTimeMillis()/1000;
			paris.add(new BasicNameValuePair("pid", String.valueOf(3001)));
			// In and Out are Unix seconds: In is the time the report was first shown and Out is
			// now.
			paris.add(new BasicNameValuePair("In", Long.toString(startInTime)));
			startInTime = -1;		//只统计一次（返回键后onDestroy不再重复发送）
			paris.add(new BasicNameValuePair("Out", Long.toString(time)));
			paris.add(new BasicNameValuePair("Channel", networktype));
			paris.add(new BasicNameValuePair("Who", mobile));
			paris.add(new BasicNameValuePair("Os", String.valueOf(1)));
			String postStr = SendJsonUtil.getJsonString(paris);
			RequestParams params= new RequestParams();
			try{
				params.setHeader("sessionId", sessionId);
				params.setContentType("application/json");
				params.setBodyEntity(new StringEntity(postStr));
			}
			catch(UnsupportedEncodingException ex){
				LogPrinter.print("sendVisitStat_http exception:", ex);
			}
			
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.24/Services/UserAndValidCodeService/BrowseRecordForApp", params,
				new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("sendVisitStat_http send onFailure:" + msg);

						// The activity finishes on failure as well, so leaving never depends on
						// the server answering.
						DoctorWeekRptActivity.this.finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("sendVisitStat_http return>>" + rspInfo.result);
						
						DoctorWeekRptActivity.this.finish();
					}});
		}
		catch(Exception ex){}
	}
}
