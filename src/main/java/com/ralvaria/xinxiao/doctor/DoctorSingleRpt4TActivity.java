/*
 * Shows one report as four swipeable pages (heart rate, breathing, sleep and HRV) and lets the
 * user share a screenshot of the current page. onCreate reads the report id, starting tab and
 * display flags from the intent, fills the title and date header, wires the header taps and builds
 * the ViewPager, whose list order fixes the page indices 0 to 3 used everywhere else. Sharing runs
 * in a fixed order: shoot checks the visible page's list, posts a capture task, and that task
 * sends CMD_PREPARE_SHARE to uiHandle. doShare then opens the platform picker, and each choice
 * posts one of the four ShareSDK share methods.
 */
package com.ralvaria.xinxiao.doctor;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.OnScrollListener;
import com.ralvaria.xinxiao.comm.ReportDayInfo;
import com.ralvaria.xinxiao.comm.SingleScreenShot;
import com.ralvaria.xinxiao.db.doctor.DBRptIdList;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.view.IndexViewPager;
import com.ralvaria.xinxiao.view.TabLineMoveBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 有四个Tab页面的单次报告
 */
public class DoctorSingleRpt4TActivity extends BaseFragmentActivity {
	/**
	 * Filled with the screen size in onCreate; setFactHeight reads its heightPixels.
	 */
	private DisplayMetrics dm = null;
     
	/**
	 * Usable screen height in pixels, computed once in onCreate by setFactHeight.
	 */
	private int factHeight = 0;

	private LinearLayout ll_singlerpt_headbar_4t = null;
	
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	private LinearLayout ll_singlerpt_date_4t = null;
	
	private ImageView iv_singlerpt_dateicon_4t = null;
	private TextView  tv_singlerpt_date_4t = null;
	private TextView  tv_singlerpt_heart_4t = null;
	private TextView  tv_singlerpt_breath_4t = null;
	private TextView  tv_singlerpt_sleep_4t = null;
	private TextView tv_singlerpt_hrv_4t = null;
	private ImageView img_hrv_tooltip = null;
	
	private TabLineMoveBarView  tlmbv_tabline_bar= null;
	private IndexViewPager  vPager = null;
	
	private List<Fragment> listFragments;
	
	/**
	 * Index is 1-based (1 heart, 2 breath, 3 sleep, 4 HRV), unlike the pager's 0-based pages, so
	 * every hand-off to the pager subtracts 1 and every hand-back adds 1.
	 */
	private int curTabId = 1;//tab的索引值,默认是心率
	
	/**
	 * Comes from the "rptid" extra and is used both for the local date lookup and by each of the
	 * four fragments.
	 */
	private String rptId = null;
	private List<ReportDayInfo> rptList = null;
	
	private String friendNick = null;//好友昵称，若没有则不显示，否则显示：xxx的单次报告
	private boolean isHideDate = false;//是否隐藏日期，如果是，则显示：最新报告
	
	private boolean isReadBox = false;//是否需要从Box中读取报告数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity上面的标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //设置显示的内容UI
	    setContentView(R.layout.doctor_single_report_4t);
	    //获得当前手机的分辨率
	    dm = new DisplayMetrics();  
	    // Must run before setFactHeight, which reads dm.heightPixels.
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    setFactHeight();
	    
		//判断是否系统版本为4.4或以上，为了全屏透明状态栏
		if(Build.VERSION.SDK_INT>=19)
		{
			// These flags exist only from API 19, so older systems keep their normal status and
			// navigation bars.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		ll_singlerpt_headbar_4t = (LinearLayout) findViewById(R.id.ll_singlerpt_headbar_4t);
	    
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title= (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn= (TextView) findViewById(R.id.tv_usertitle_btn);
		
		ll_usertitle_leftimg.setVisibility(View.VISIBLE);
		
		tv_usertitle_title.setText("单次报告");
		
		tv_usertitle_btn.setText("分享");
		tv_usertitle_btn.setVisibility(View.VISIBLE);
		// Share taps are handled by the listener on ll_usertitle_rightimg in setViewClick; this
		// text view itself is set not clickable.
		tv_usertitle_btn.setClickable(false);
		
	    //2、整体TabTitle的字体和图标
		ll_singlerpt_date_4t = (LinearLayout) findViewById(R.id.ll_singlerpt_date_4t);
		
	    iv_singlerpt_dateicon_4t = (ImageView) findViewById(R.id.iv_singlerpt_dateicon_4t);
	    tv_singlerpt_date_4t = (TextView) findViewById(R.id.tv_singlerpt_date_4t);
	    
	    tv_singlerpt_heart_4t = (TextView) findViewById(R.id.tv_singlerpt_heart_4t);	    
	    tv_singlerpt_breath_4t = (TextView) findViewById(R.id.tv_singlerpt_breath_4t);	    
	    tv_singlerpt_sleep_4t = (TextView) findViewById(R.id.tv_singlerpt_sleep_4t);
	    tv_singlerpt_hrv_4t = (TextView)findViewById(R.id.tv_singlerpt_hrv_4t);
	    img_hrv_tooltip=(ImageView)findViewById(R.id.img_hrv_tooltip);
	    
	    //3、虚线滚动条
	    tlmbv_tabline_bar = (TabLineMoveBarView) findViewById(R.id.tlmbv_tabline_bar);
	    
	    //4、分页视图
	    vPager = (IndexViewPager) findViewById(R.id.vPager);
	    
	    try{
	    	// Defaults to 1 (heart) when the extra is missing; converted to a page index in
	    	// InitViewPager.
	    	curTabId = getIntent().getIntExtra("tabid", 1);
	    	rptId = getIntent().getStringExtra("rptid");
	    	System.out.println("DoctorSingleRpt4TActivity rptId:" + rptId);
	    	isReadBox = getIntent().getBooleanExtra("readbox", false);
	    	
	    	// Fills the date header; any exception here is swallowed and simply leaves the date
	    	// empty.
	    	getLocalRptIdInfo(rptId);
	    }catch(Exception exp){
	    	
	    }
	    
	    try{
	    	friendNick = getIntent().getStringExtra("friendNick");
	    	if(friendNick != null && !friendNick.trim().equals("")){
	    		tv_usertitle_title.setText(friendNick + "的单次报告");
	    	}
	    }catch(Exception exp){
	    	
	    }
	    
	    try{
	    	// Runs after the nickname block, so when both extras are given, "最新报告" replaces the
	    	// nickname title.
	    	isHideDate = getIntent().getBooleanExtra("hidedate", false);
	    	if(isHideDate){
	    		tv_usertitle_title.setText("最新报告");
	    	}
	    }catch(Exception exp){
	    	
	    }
	    
		// Set directly because MyOnPageChangeListener is attached only after the pager's first
		// setCurrentItem and so never sees the starting page.
		tlmbv_tabline_bar.setDestTabId(curTabId);
		
		//设置点击事件
		setViewClick();
		
	    //设置Fragmnet内容
		InitViewPager();
	}
	
	private void setFactHeight(){
		//可用高度 = 屏幕高度 - 已占用高度
    	DisplayMetricsUtil dmu = new DisplayMetricsUtil();
    	int usedHeight = dmu.getUsedHeight(this);
    	// Example: 1920 screen pixels minus 200 already used gives a factHeight of 1720.
    	factHeight = dm.heightPixels - usedHeight;
	}
	
	/**
	 * 获得报告ID在本地IdList表中的信息
	 */
	private void getLocalRptIdInfo(String rptId){
		DBRptIdList dbRptId = new DBRptIdList(this);
		// When the local table has the report, its stored time (in seconds) becomes the first date
		// shown.
		Doctor_RptListModel item = dbRptId.getItem(rptId);
		if(item != null){
			long tick  = item.getRptTime();			
			String dateT = getTime(tick);
			tv_singlerpt_date_4t.setText(dateT);
		}
		
		//上个界面传过来的报告时间
		try{
	    	// A date passed by the previous screen takes priority over the stored one. An empty
	    	// string returns early and keeps the stored date. A missing extra gives null, which
	    	// makes parseLong throw; the exception is caught and the stored date stays.
	    	String dt = getIntent().getStringExtra("report_date");
	    	if("".equals(dt)) return;
	    	long rptDate = Long.parseLong(dt);
	    	String dateT = getTime(rptDate);
	    	tv_singlerpt_date_4t.setText(dateT);
	    }catch(Exception exp){}
	}
	
	/**
	 * Seconds value last passed to getTime; stays 0 until a date is formatted.
	 */
	private long currentTime;

	//获取当前报告时间
	public long getCurrentRepTime(){
		// Returns the most recent date that was formatted, so an intent date wins over the stored
		// one in the same way it does on screen.
		return currentTime;
	}
	
	/**
	 * 从秒级时间转换成标准时间字符串
	 */
	private String getTime(long tick){
		String dateT = null;
		// Recorded before formatting, so currentTime is updated even if formatting fails and null
		// is returned.
		currentTime = tick;
		
		try{
			 // Seconds are turned into milliseconds. For example, tick 1000000000 becomes
			 // 1000000000000 ms, which is then formatted in the device's time zone as "yyyy-MM-dd
			 // HH:mm".
			 Date curT = new Date(tick*1000);
			 //字符窜格式化
			 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 dateT = format.format(curT);
		}catch(Exception exp){
			LogPrinter.print("getCurrentDateTime exp:", exp);
		}
		
		return dateT;
	}
	
	private void setViewClick(){
		//返回按钮
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//销毁本资源
				finish();
			}
		});
		
		//分享
		ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shoot();
			}
		});	
	    
		//心率
	    tv_singlerpt_heart_4t.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab's page index matches its position in listFragments: 0 heart, 1 breath,
				// 2 sleep, 3 HRV.
				vPager.setCurrentItem(0);
			}
		});
	    
	    //呼吸
	    tv_singlerpt_breath_4t.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(1);
			}
		});
	    
	    //睡眠
	    tv_singlerpt_sleep_4t.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(2);
			}
		});
	    
	    //hrv
	    tv_singlerpt_hrv_4t.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(3);
			}
		});
	    
	    //hrv说明
	    img_hrv_tooltip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The explanation text is read from local hint storage under the combined key
				// "hrv_INFOsinfoKey".
				String hintTitle = LocalShareInfo.getHintInfo(DoctorSingleRpt4TActivity.this, "hrv_INFO"+"sinfoKey");
				String name = "HRV";
				final DialogExplanation dialog=new DialogExplanation(DoctorSingleRpt4TActivity.this,name, hintTitle);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				dialog.addClickListener(new DialogExplanation.DialogExplanationClickListener() {
					
					@Override
					public void doClose() {
						dialog.cancel();
					}
				});
			}
		});
	}
	
	
	/**************************************初始化ViewPage******************************************************/
	/**
	 * 初始化ViewPage
	 */
	private void InitViewPager() {
		// Insertion order below defines the page indices that the tab taps, curTabId and the
		// screenshot names rely on.
		listFragments = new ArrayList<Fragment>();
		
		//心率
		DoctorSingleFragmentHeart fragHr = new DoctorSingleFragmentHeart();
		// The heart, breath and HRV pages report their scroll state. The state is passed on to the
		// pager's setScanScroll.
		fragHr.setOnScrollListener(scrollListener);
		fragHr.setRptId(rptId);
		fragHr.isReadFromBox(isReadBox);
		listFragments.add(fragHr);
		
		//呼吸
		DoctorSingleFragmentBreath fragBr= new DoctorSingleFragmentBreath();
		fragBr.setOnScrollListener(scrollListener);
		fragBr.setRptId(rptId);
		fragBr.isReadFromBox(isReadBox);
		listFragments.add(fragBr);
		
		//睡眠
		DoctorSingleFragmentSleep fragSp = new DoctorSingleFragmentSleep();
		// The sleep page gets no scroll listener, so it never calls setScanScroll on the pager.
		fragSp.setRptId(rptId);
		fragSp.isReadFromBox(isReadBox);
		listFragments.add(fragSp);
		
		DoctorSingleFragmentHrv fragHrv=new DoctorSingleFragmentHrv();
		fragHrv.setOnScrollListener(scrollListener);
		fragHrv.setRptId(rptId);
		fragHrv.isReadFromBox(isReadBox);
		listFragments.add(fragHrv);
		
		FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), listFragments);
		// Looks up the same view id as onCreate, so vPager refers to the same pager.
		vPager = (IndexViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(adapter);
		
		// Example: a "tabid" of 3 opens page index 2, the sleep page.
		vPager.setCurrentItem(curTabId-1);
		
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());		
	}
	
	/**
	 * Assigned as a field initializer, so it already exists when InitViewPager hands it to the
	 * fragments. It reads vPager only when a callback fires.
	 */
	private OnScrollListener scrollListener = new OnScrollListener(){

		@Override
		public void onScroll(boolean isScroll) {
			// Lets a page switch the pager's own swiping on or off while that page is scrolling.
			vPager.setScanScroll(isScroll);
		}
	};

	/**
	 * ViewPage适配器
	 */
	public class FragAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the activity's fragment list itself, so the page count and order are exactly those
		 * built in InitViewPager.
		 */
		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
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

	}
	
	/**
	 * ViewPage页面切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {	
		@Override
		public void onPageSelected(int position) {
			//移动导航条
			tlmbv_tabline_bar.setDestTabId(position+1);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}
	
	/**
	 * 初始化报告天数列表
	 */
	private void initReportDayList(int month){
		// rptList is replaced, not appended to, on each call.
		rptList = new ArrayList<ReportDayInfo>();
		//生成8天随机数据有报告的天
		Random r = new Random();
		for(int i=0;i<8;i++){
			//日
			int v = r.nextInt(31);
			if (v == 0) continue;
			//查重
			boolean isFind = false;
			int idx = 0;
			// Linear duplicate check on the day; a repeated day is dropped, so the list can end up
			// with fewer than 8 entries.
			for(idx=0;idx<rptList.size();idx++){
				if (rptList.get(idx).getDay() == v) {
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				Calendar calendar = Calendar.getInstance();
				
				ReportDayInfo rdi = new ReportDayInfo();
				rdi.setYear(calendar.get(Calendar.YEAR));
				// A month of -1 means the current month; Calendar.MONTH is 0-based, hence the +1
				// (January is 0, stored as 1).
				if (month == -1){
					rdi.setMonth(calendar.get(Calendar.MONTH)+1);
				} else {
					rdi.setMonth(month);
				}
				rdi.setDay(v);
				// Only iterations 0, 3 and 6 produce level 1, and only if the day drawn in that
				// iteration was not a duplicate.
				if(i%3==0){
					rdi.setLevel(1);
				}else{
					rdi.setLevel(0);
				}
				rptList.add(rdi);
			}
		}
	}
	
	ProgressDialog mProgressDialog;
	Toast mToast;
	//屏幕截图分享
	private void shoot() {
		// Not cancelable, so it stays up until the no-data branch below or doShare closes it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在处理。。。");
		mProgressDialog.show();
		
		Fragment curFragment = listFragments.get(vPager.getCurrentItem());
		if(curFragment != null){
			ListView curListView = (ListView)curFragment.getView().findViewById(R.id.lv_srpt_list);
			// A list with no child views means the page has nothing loaded; sharing stops and the
			// toast tells the user.
			if(curListView != null && curListView.getChildCount()>0){
				//滚到顶部
				curListView.setSelection(0);
			}else{
				mProgressDialog.cancel();
				if(mToast == null){
					// One toast is created and then reused on later failures, so repeated taps
					// don't stack toasts.
					mToast = Toast.makeText(this, "分享失败，没有获取到报告数据。", Toast.LENGTH_SHORT);
				}
				mToast.setText("分享失败，没有获取到报告数据。");
				mToast.show();
				return;
			}
		}
		// The capture runs in a task posted to the main thread, as it draws the list. Its result
		// goes through uiHandle as CMD_PREPARE_SHARE, so doShare runs on the main thread.
		uiHandle.post(new Runnable() {
			@Override
			public void run() {
				//判断TAB，找到ListView
				Bitmap bgBit = BitmapFactory.decodeResource(getResources(), R.drawable.mainbackground);
				
				Fragment curFragment = listFragments.get(vPager.getCurrentItem());
				if(curFragment == null){
					Message smsg = new Message();
					// An empty name signals failure; doShare then only closes the progress dialog.
					smsg.obj = "";
					smsg.what = CMD_PREPARE_SHARE;
					uiHandle.sendMessage(smsg);
					return;
				}
				ListView curListView = (ListView)curFragment.getView().findViewById(R.id.lv_srpt_list);
				if(curListView == null){
					Message smsg = new Message();
					smsg.obj = "";
					smsg.what = CMD_PREPARE_SHARE;
					uiHandle.sendMessage(smsg);
					return;
				}
				
				// The name encodes the page index; for example, the sleep page saves as
				// "singleRpt2".
				SingleScreenShot.shootNew(DoctorSingleRpt4TActivity.this, bgBit, curListView, "singleRpt"+vPager.getCurrentItem());
				
				Message smsg = new Message();
				smsg.what = CMD_PREPARE_SHARE;
				smsg.obj = "singleRpt"+vPager.getCurrentItem();
				uiHandle.sendMessage(smsg);
			}
		});

	}
	
	private final int CMD_SET_TITLE_SIZE = 1;
	private final int CMD_PREPARE_SHARE = 2;
	
	/**
	 * Created on the main thread without an explicit Looper, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_SET_TITLE_SIZE:// 标题字体大小调整
				try {
					String curYearMonth = tv_usertitle_title.getText().toString();
					// getTextSize returns pixels while setTextSize(float) takes sp. For example,
					// 60 px times 0.35 is set as 21 sp.
					float factSize = tv_usertitle_title.getTextSize() * 0.35f;

					tv_usertitle_title.setTextSize(factSize);
					tv_usertitle_title.setVisibility(View.VISIBLE);

				} catch (Exception exp) {
				}
				break;
			case CMD_PREPARE_SHARE:{
				doShare((String)msg.obj);
				break;
			}
			}
		}
	};
	
	private void doShare(final String picName){
		// Closes the progress dialog opened by shoot, whether the capture succeeded or not.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.cancel();
		}
		// An empty or null name opens no share dialog; only the progress dialog has been closed.
		if(TextUtils.isEmpty(picName)){
		}else{
			final DialogCodeShare dialog = new DialogCodeShare(DoctorSingleRpt4TActivity.this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.addCodeShareClickListener(new DialogCodeShare.CodeShareClickListener() {

				@Override
				public void doDelete() {
					dialog.cancel();
					// Re-enables the share area when the picker is dismissed.
					ll_usertitle_rightimg.setEnabled(true);
				}

				@Override
				public void doWeixin() {
					// Each platform choice is posted rather than run inside the dialog callback,
					// so the share starts after the click handling returns. The picker stays open.
					uiHandle.post(new Runnable() {
						
						@Override
						public void run() {
						
							shareWeixin(picName);
							
						}
					});
				}

				@Override
				public void doWeiBo() {
					uiHandle.post(new Runnable() {
						
						@Override
						public void run() {
						
							shareWeibo(picName);
							
						}
					});	
				}

				@Override
				public void doQQKongjian() {
					uiHandle.post(new Runnable() {
						
						@Override
						public void run() {
							shareQQZone(picName);
						}
					});
					
				}

				@Override
				public void doQQ() {
					uiHandle.post(new Runnable() {
						
						@Override
						public void run() {
							shareQQ(picName);
						}
					});
				}
			});
		}
	}
	
	private void shareWeibo(String picName){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("单次报告分享");
		// The image is read from external storage under xinxiao; for example,
		// ".../xinxiao/singleRpt0.png" for the heart page. This is the name passed from shoot.
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xinxiao/"+picName+".png";
		sp.setImagePath(fileUrl);
		sp.setShareType(Platform.SHARE_IMAGE);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// Each of the four share methods uses listener callbacks that only print the outcome, so
		// the user gets no success or failure message.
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
			}
		});
		weibo.share(sp);
	}
	
private void shareWeixin(String picName){
		
		Platform.ShareParams sp = new Platform.ShareParams();
		
		sp.setTitle("单次报告分享");
		// Moments sharing sends a title and the image but no body text.
		sp.setShareType(Platform.SHARE_IMAGE);
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xinxiao/"+picName+".png";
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
			}
		});
		weixin.share(sp);
	}

private void shareQQZone(String picName){

	
	// QZone gets the fullest parameter set: title, title link, text, image, site name and site
	// link.
	Platform.ShareParams sp = new Platform.ShareParams();
	sp.setTitle("单次报告分享");
	sp.setTitleUrl("http://www.company.example"); // 标题的超链接
	sp.setText("单次报告分享");
	String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xinxiao/"+picName+".png";
	sp.setImagePath(fileUrl);
	sp.setSite("示例应用");
	sp.setSiteUrl("http://www.company.example");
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
		}
	});
	qzone.share(sp);
}
	
	
	private void shareQQ(String picName){
		// The QQ share carries only the image path, with no title or text.
		Platform.ShareParams sp = new Platform.ShareParams();
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xinxiao/"+picName+".png";
		sp.setImagePath(fileUrl);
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
			}
		});
		qq.share(sp);
	}

}
