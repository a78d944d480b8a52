/*
 * Shows a doctor-side weekly report as four swipeable pages (heart, breath, sleep and HRV
 * fragments) under a tab strip, and shares a screenshot of the current page. onCreate binds the
 * views and reads the tab id and report id from the intent. It then loads the report's date range
 * from DBWeekRptIdList and builds the pager, giving that report id to each fragment. Tab taps
 * select pages, and page changes move the TabLineMoveBarView, so the two stay in step. Sharing
 * runs shoot, then a posted capture task, then a CMD_PREPARE_SHARE message to uiHandle, then
 * doShare's chooser dialog, and finally one ShareSDK platform call.
 */
package com.ralvaria.xinxiao.doctor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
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
import com.ralvaria.xinxiao.comm.SingleScreenShot;
import com.ralvaria.xinxiao.db.doctor.DBWeekRptIdList;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogCodeShare.CodeShareClickListener;
import com.ralvaria.xinxiao.dialog.DialogExplanation;
import com.ralvaria.xinxiao.model.doctor.Doctor_RptListModel;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.view.TabLineMoveBarView;
import com.ralvaria.xinxiao.view.IndexViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * @description 医生端的周报,分心率、呼吸、睡眠、HRV四个指标
 */
public class DoctorWeekRpt4TActivity extends BaseFragmentActivity {
	/**
	 * Filled in onCreate just before setFactHeight, which reads heightPixels from it.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Screen height in pixels minus whatever DisplayMetricsUtil.getUsedHeight reports for this
	 * activity.
	 */
	private int factHeight = 0; // 周报 4 tabs 页面除去标题栏、tab 栏净高度

	private LinearLayout ll_weekrpt_headbar_4t = null; // 周报的header
	private LinearLayout ll_usertitle_head = null; // 标题栏
	private LinearLayout ll_usertitle_leftimg = null; // 左侧返回按钮布局
	private LinearLayout ll_usertitle_rightimg = null; // 右侧分享按钮布局
	private TextView iv_usertitle_returnback = null; // 左侧返回按钮
	private TextView tv_usertitle_title = null; // 标题栏
	private TextView tv_usertitle_btn = null; // 右侧分享按钮

	private TextView tv_weekrpt_date_4t = null; // 日期
	private TextView tv_weekrpt_heart_4t = null; // 心率选项
	private TextView tv_weekrpt_breath_4t = null; // 呼吸选项
	private TextView tv_weekrpt_outbed_4t = null; // 睡眠选项
	private TextView tv_weekrpt_sleep_4t = null; // HRV选项
	private ImageView img_hrv_tooltip = null; // hrv 的提示信息
	private TabLineMoveBarView tlmbv_tabline_bar = null; // 边框线
	private IndexViewPager vPager = null; // viewpager
	private List<Fragment> listFragments; // viewpager的页面主体
	/**
	 * End time of the loaded report in seconds, since getTime multiplies by 1000. It stays 0 when
	 * the report id is not found in the local table.
	 */
	private long currentTime; // 当前周报的结束时间
	/**
	 * One-based tab id, 1 to 4; the pager index is always curTabId - 1.
	 */
	private int curTabId = 1; // 当前的 tabid

	/**
	 * Report id from the intent, used for the local lookup and handed unchanged to all four
	 * fragments, even when null.
	 */
	private String rptId = null;
	private String friendNick = null;

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title,必须放在setContentView的前面，否则会出现异常
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctor_week_report_4t);

		// 获取屏幕的高度和宽度
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must follow getMetrics, because it subtracts from dm.heightPixels.
		setFactHeight();
		
		if(android.os.Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ll_weekrpt_headbar_4t = (LinearLayout) findViewById(R.id.ll_weekrpt_headbar_4t);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);

		ll_usertitle_leftimg.setVisibility(View.VISIBLE);
		tv_usertitle_title.setText("周报告");
		tv_usertitle_btn.setText("分享");
		tv_usertitle_btn.setVisibility(View.VISIBLE);
		// The label does not consume taps, so they reach ll_usertitle_rightimg, which holds the
		// share listener.
		tv_usertitle_btn.setClickable(false);

		// 数据测量日期
		tv_weekrpt_date_4t = (TextView) findViewById(R.id.tv_weekrpt_date_4t);
		tv_weekrpt_heart_4t = (TextView) findViewById(R.id.tv_weekrpt_heart_4t);
		tv_weekrpt_breath_4t = (TextView) findViewById(R.id.tv_weekrpt_breath_4t);

		tv_weekrpt_outbed_4t = (TextView) findViewById(R.id.tv_weekrpt_outbed_4t);
		tv_weekrpt_outbed_4t.setText("睡眠");

		tv_weekrpt_sleep_4t = (TextView) findViewById(R.id.tv_weekrpt_sleep_4t);

		tlmbv_tabline_bar = (TabLineMoveBarView) findViewById(R.id.tlmbv_tabline_bar);

		vPager = (IndexViewPager) findViewById(R.id.vPager);

		img_hrv_tooltip = (ImageView)findViewById(R.id.img_hrv_tooltip);
		img_hrv_tooltip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hint text is fetched from LocalShareInfo by key and shown in an explanation
				// dialog that closes on an outside touch or through its close callback.
				String info = LocalShareInfo.getHintInfo(DoctorWeekRpt4TActivity.this, "hrv_INFOsinfoKey");
				String name = "HRV";
				final DialogExplanation dialog = new DialogExplanation(DoctorWeekRpt4TActivity.this
						,name,info);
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
		
		try {
			

			// With no extra the tab defaults to 1. An exception here leaves curTabId at 1, and the
			// date text and currentTime stay untouched.
			curTabId = getIntent().getIntExtra("tabid", 1);
			rptId = getIntent().getStringExtra("rptid");
			getLocalRptIdInfo(rptId);
			
		} catch (Exception e) {
		}
		
		try {
			
			friendNick = getIntent().getStringExtra("friendNick");
			// The title changes only for a non-blank nickname, which is then followed by 的周报告.
			if(null!=friendNick&&(!friendNick.trim().equals(""))){
				tv_usertitle_title.setText(friendNick+"的周报告");
			}
			
		} catch (Exception e) {
		}

		// Places the tab line on the starting tab; later moves come from MyOnPageChangeListener.
		tlmbv_tabline_bar.setDestTabId(curTabId);

		setViewClick(); // 布局点击事件
		// Runs after rptId is read, so every fragment receives it through setRptId.
		InitViewPager();
	}

	/**
	 * 获取周报Id列表的信息
	 */
	private void getLocalRptIdInfo(String rptId) {

		// When no row matches rptId, the method leaves the date text and currentTime unchanged.
		DBWeekRptIdList dbRptId = new DBWeekRptIdList(this);
		Doctor_RptListModel model = dbRptId.getItem(rptId);
		
		if (model != null) {
			String sdateT = getTime(model.getStartTime());
			String edateT = getTime(model.getEndTime());
			currentTime = model.getEndTime();
			// The range is shown as two getTime results joined by a dash, for example 3月5日-3月11日.
			tv_weekrpt_date_4t.setText(sdateT + "-" + edateT);
		}
	}

	//获取当前周报的时间
	public long getCurrentRepTime(){
		return currentTime;
	}
	
	/**
	 * 获取时间
	 * 
	 * @param tick
	 */
	private String getTime(long tick) {
		String dateT = null;

		try {
			// Ticks are seconds and Date wants milliseconds. MONTH is zero-based, so MONTH 2 and
			// day 5 give 3月5日. If an exception is caught, the method returns null.
			Date curT = new Date(tick * 1000);
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(curT);
			int mon = c.get(GregorianCalendar.MONTH) + 1;
			int day = c.get(GregorianCalendar.DAY_OF_MONTH);
			dateT = String.valueOf(mon) + "月" + String.valueOf(day) + "日";
		} catch (Exception e) {
			LogPrinter.print("getTime exp:", e);
		}

		return dateT;
	}

	/**
	 * 设置实际的高度
	 */
	private void setFactHeight() {
		DisplayMetricsUtil displayUT = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - displayUT.getUsedHeight(this);
	}

	/**
	 * 按钮点击事件
	 */
	private void setViewClick() {
		// 返回键
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 分享
		ll_usertitle_rightimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shoot(); // 在后台截图后分享
			}
		});

		// 心率选项
		tv_weekrpt_heart_4t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page indices follow the add order in InitViewPager: 0 heart, 1 breath, 2 sleep,
				// 3 HRV.
				vPager.setCurrentItem(0);
			}
		});

		// 呼吸选项
		tv_weekrpt_breath_4t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(1);
			}
		});

		// 睡眠选项
		tv_weekrpt_outbed_4t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view named outbed, labelled 睡眠 in onCreate, opens the sleep page.
				vPager.setCurrentItem(2);
			}
		});

		// HRV选项
		tv_weekrpt_sleep_4t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view named sleep opens page 3, the HRV fragment.
				vPager.setCurrentItem(3);
			}
		});
	}

	/**
	 * 初始化 View pager
	 */
	private void InitViewPager() {
		listFragments = new ArrayList<Fragment>();
		
		// This add order fixes the indices used by the tab listeners, by curTabId - 1 and by the
		// screenshot file names.
		DoctorWeekFragmentHeart fg1 = new DoctorWeekFragmentHeart();
		fg1.setRptId(rptId);
		listFragments.add(fg1);
		DoctorWeekFragmentBreath fg2 = new DoctorWeekFragmentBreath();
		fg2.setRptId(rptId);
		listFragments.add(fg2);
		DoctorWeekFragmentSleep fg3 = new DoctorWeekFragmentSleep();
		fg3.setRptId(rptId);
		listFragments.add(fg3);
		DoctorWeekFragmentHrv fg4 = new DoctorWeekFragmentHrv();
		fg4.setRptId(rptId);
		listFragments.add(fg4);
		FragAdapter fmAdapter = new FragAdapter(getSupportFragmentManager(),listFragments);
		// The lookup repeats the one in onCreate, so the adapter goes to the same view.
		vPager = (IndexViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(fmAdapter);
		// For example, tabid 3 opens page 2, the sleep fragment.
		vPager.setCurrentItem(curTabId - 1);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * ViewPager切换页面时移动tab下的边框线
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int id) {
			// Converts the zero-based page back to a one-based tab id; page 3 moves the line to
			// tab 4.
			tlmbv_tabline_bar.setDestTabId(id + 1);
		}
	}

	/**
	 * viewPager的适配器
	 */
	public class FragAdapter extends FragmentPagerAdapter {
		/**
		 * getItem returns these existing instances by position, so the page count equals the list
		 * size.
		 */
		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/**
	 * 截屏
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Shows a progress dialog that can't be cancelled, then checks that the current page's
	 * lv_srpt_list has rows. With no rows it cancels the dialog, shows a toast and returns without
	 * posting anything. Otherwise it scrolls the list to its first row and posts the capture task,
	 * which runs on the main thread's queue after this click handler returns.
	 */
	private void shoot() {
		mProgressDialog = new ProgressDialog(DoctorWeekRpt4TActivity.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在处理。。。");
		mProgressDialog.show();
		
			Fragment curFragment = listFragments.get(vPager.getCurrentItem());
			if (curFragment != null) {
				ListView curListView = (ListView)curFragment.getView().findViewById(R.id.lv_srpt_list);
				if (curListView != null && curListView.getChildCount() > 0) {
					// Moves the list to its first row so the capture begins at the top of the
					// report.
					curListView.setSelection(0);
				} else {
					mProgressDialog.cancel();
					// One toast object is reused, so repeated failed taps update a single toast
					// rather than stacking new ones.
					if (mToast == null) {
						mToast = Toast.makeText(DoctorWeekRpt4TActivity.this, "分享失败，没有获取到报告数据。", Toast.LENGTH_SHORT);
					}
					mToast.setText("分享失败，没有获取到报告数据。");
					mToast.show();
					return;
				}
			}
		
		
		// The screenshot is taken in a task posted to the UI thread. The result returns through
		// uiHandle as CMD_PREPARE_SHARE, so doShare runs on the main thread.
		uiHandle.post(new Runnable() {
			@Override
			public void run() {
				// The decoded background image goes to SingleScreenShot.shootNew together with the
				// list to be captured.
				Bitmap bgBit = BitmapFactory.decodeResource(getResources(),
						R.drawable.mainbackground);
				Fragment curFragment = listFragments.get(vPager.getCurrentItem());
				if (null == curFragment) {
					Message msg = new Message();
					// An empty obj makes doShare close the progress dialog and stop without
					// showing the chooser.
					msg.obj = "";
					msg.what = CMD_PREPARE_SHARE;
					uiHandle.sendMessage(msg);
					return;
				}
				ListView curListView = (ListView)curFragment.getView().findViewById(R.id.lv_srpt_list);
				if (null == curListView) {
					Message msg = new Message();
					msg.obj = "";
					msg.what = CMD_PREPARE_SHARE;
					uiHandle.sendMessage(msg);
					return;
				}
				// The name is "weekRpt" plus the page index, for example "weekRpt1" for the breath
				// page. The same string goes in the message, and the share methods turn it into
				// .../xinxiao/weekRpt1.png under external storage.
				SingleScreenShot.shootNew(DoctorWeekRpt4TActivity.this, bgBit, curListView, "weekRpt"+vPager.getCurrentItem());
				Message msg = new Message();
				msg.obj = "weekRpt"+vPager.getCurrentItem();
				msg.what = CMD_PREPARE_SHARE;
				uiHandle.sendMessage(msg);
				
				
			}

		});
	}

	/**
	 * Message codes handled in uiHandle.handleMessage.
	 */
	final private int CMD_SET_TITLE_SIZE = 1;
	final private int CMD_PREPARE_SHARE = 2;

	/**
	 * It dismisses the progress dialog before anything else, so the empty-name path from the
	 * capture task clears it too.
	 */
	private void doShare(String bitmapFileName) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		
		if (TextUtils.isEmpty(bitmapFileName)) {
			return;
		}
		final String picName = bitmapFileName;
		final DialogCodeShare dialog = new DialogCodeShare(DoctorWeekRpt4TActivity.this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// Each platform choice is posted to uiHandle, so the ShareSDK call runs on the main thread
		// after the dialog callback has returned. picName is captured for every choice.
		dialog.addCodeShareClickListener(new CodeShareClickListener() {
			@Override
			public void doDelete() {
				dialog.cancel();
				// Closing the chooser re-enables the share layout.
				ll_usertitle_rightimg.setEnabled(true);
			}
			
			@Override
			public void doWeixin() {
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
	
	Toast mToast;
	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_SET_TITLE_SIZE:
				try {
					String titleText = tv_usertitle_title.getText().toString();
					float fontSize = tv_usertitle_title.getTextSize();
					// getTextSize returns pixels, while the one-argument setTextSize takes sp; a
					// 48 px size becomes setTextSize(16.8).
					fontSize = fontSize * 0.35F;
					tv_usertitle_title.setTextSize(fontSize);
					tv_usertitle_title.setVisibility(View.VISIBLE);
				} catch (Exception exception) {
				}
				break;
			case CMD_PREPARE_SHARE:
				// obj holds either the screenshot name or the empty string sent by the capture
				// task.
				String bitmapFileName = (String)msg.obj;
				doShare(bitmapFileName);
				break;
			}
		};
	};
	
	private void shareWeibo(final String picName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText( "周报告分享");
		// The image path is the external storage root, then the xinxiao folder, then the name plus
		// .png, and it matches the name chosen in the capture task.
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/" + picName +".png";
		sp.setImagePath(fileUrl);
		sp.setShareType(Platform.SHARE_IMAGE);
		
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// The listener callbacks only print the outcome; nothing on screen changes on error,
		// completion or cancel.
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
	
	
	private void shareWeixin(final String picName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// For WechatMoments.NAME the share sends a title plus the image as SHARE_IMAGE, with no
		// text.
		sp.setTitle("周报告分享");
		sp.setShareType(Platform.SHARE_IMAGE);
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/" + picName +".png";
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
	
	private void shareQQZone(final String picName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// QZone receives the most fields: title, title link, text, image path, site name and site
		// link.
		sp.setTitle("周报告分享");
		sp.setTitleUrl("http://www.vendor.example"); // 标题的超链接
		sp.setText("周报告分享");
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/" + picName +".png";
		sp.setImagePath(fileUrl);
		sp.setSite("心晓");
		sp.setSiteUrl("http://www.vendor.example");
		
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

	private void shareQQ(final String picName) {
		Platform.ShareParams sp = new Platform.ShareParams();

		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/" + picName +".png";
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
