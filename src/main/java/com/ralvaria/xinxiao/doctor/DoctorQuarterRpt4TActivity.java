/*
 * Shows a quarterly report as four swipeable pages (heart, breath, sleep, HRV), each a fragment
 * given the same report id. onCreate reads the tab, report id, year, quarter and an optional
 * nickname from the launching intent, binds the header and tab labels, then builds the pager.
 * Tapping a tab label moves the pager to that page, and selecting a page moves the tab line bar,
 * which keeps the labels, the pager and the bar in step. Tab ids are 1-based, while pager
 * positions are 0-based.
 */
package com.ralvaria.xinxiao.doctor;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.view.IndexViewPager;
import com.ralvaria.xinxiao.view.TabLineMoveBarView;

import java.util.ArrayList;
import java.util.List;

public class DoctorQuarterRpt4TActivity extends BaseFragmentActivity
{
	private DisplayMetrics dm = null;
	private int factHeight = 0;
	
	private LinearLayout ll_quarterrpt_headbar_4t = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	private TextView tv_quarterrpt_heart_4t = null;
	private TextView tv_quarterrpt_breath_4t = null;
	private TextView tv_quarterrpt_sleep_4t = null;
	private TextView tv_quarterrpt_Hrv_4t = null;
	private TabLineMoveBarView tlmbv_tabline_bar = null;
	private int curTabId = 1;
	private int curYear = 0;
	private int curQuarter =0 ;
	private String rptId = null;
	
	private String friendNick=null;
	private IndexViewPager vPager = null;
	private List<Fragment> listFragments = null;
	
	private final int CMD_SET_TITLE_SIZE = 1;
	/**
	 * Handles CMD_SET_TITLE_SIZE by shrinking the title and then showing it. getTextSize returns
	 * pixels but setTextSize(float) reads scaled pixels, so a 40 px title becomes 14 sp. Any
	 * exception here is swallowed.
	 */
	private Handler uiHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CMD_SET_TITLE_SIZE:{
				try{
					tv_usertitle_title.getText().toString();
					float textSize = tv_usertitle_title.getTextSize() * 0.35f;
					tv_usertitle_title.setTextSize(textSize);
					tv_usertitle_title.setVisibility(View.VISIBLE);
				}catch (Exception e){
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctor_quarter_report_4t);
		
		dm = new DisplayMetrics();  
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// Needs dm filled first, since it subtracts from dm.heightPixels.
		setFactHeight();
		
		// The translucent status and navigation flags exist only from API 19 onward.
		if (Build.VERSION.SDK_INT >= 19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		}

		ll_quarterrpt_headbar_4t = (LinearLayout)this.findViewById(R.id.ll_quarterrpt_headbar_4t);
		
		ll_usertitle_head =(LinearLayout)this.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)this.findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)this.findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)this.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)this.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)this.findViewById(R.id.tv_usertitle_btn);
		
		ll_usertitle_leftimg.setVisibility(View.VISIBLE);
		tv_usertitle_title.setText("季度报告");
		tv_usertitle_btn.setText("分享");
		// INVISIBLE still keeps the button's space in the layout, and clicks are disabled as well.
		tv_usertitle_btn.setVisibility(View.INVISIBLE);
		tv_usertitle_btn.setClickable(false);
		
		tv_quarterrpt_heart_4t = (TextView)this.findViewById(R.id.tv_quarterrpt_heart_4t);
		tv_quarterrpt_breath_4t = (TextView)this.findViewById(R.id.tv_quarterrpt_breath_4t);
		tv_quarterrpt_Hrv_4t = (TextView)this.findViewById(R.id.tv_quarterrpt_Hrv_4t);
		tv_quarterrpt_sleep_4t = (TextView)this.findViewById(R.id.tv_quarterrpt_sleep_4t);
		tlmbv_tabline_bar = (TabLineMoveBarView)this.findViewById(R.id.tlmbv_tabline_bar);
		vPager = (IndexViewPager)this.findViewById(R.id.vPager);
		
		// Missing extras fall back to tab 1, quarter 0, year 0 and a null report id.
		try{
			curTabId = getIntent().getIntExtra("tabid", 1);
			rptId = getIntent().getStringExtra("rptid");
			curQuarter = getIntent().getIntExtra("quarter", 0);
			curYear = getIntent().getIntExtra("year", 0);
		}catch (Exception e){
		}
		try{
			friendNick = getIntent().getStringExtra("friendNick");
			// A null, empty or whitespace-only nickname keeps the default title.
			if(friendNick != null && !friendNick.trim().equals("")){
				tv_usertitle_title.setText(friendNick + "的季度报告");
			}
		}catch (Exception e){
		}
		
		// The bar is set directly because the page-change listener is registered only after the
		// initial setCurrentItem, so that first selection never reaches the bar.
		tlmbv_tabline_bar.setDestTabId(curTabId);
		setViewClick();
		InitViewPager();
	}

	/**
	 * Exposes values read from the intent; they stay 0 when the extras were absent.
	 */
	public int getCurYear() {
		return curYear;
	}

	public int getCurQuarter() {
		return curQuarter;
	}

	private void setFactHeight(){
		DisplayMetricsUtil dmUtil = new DisplayMetricsUtil();
		// For example, a 1920 px screen with 144 px reported by getUsedHeight gives 1776.
		factHeight = dm.heightPixels - dmUtil.getUsedHeight(this);
	}
	
	private void setViewClick(){
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		ll_usertitle_rightimg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
			}
		});
		
		// These page indexes must match the order in which InitViewPager adds fragments: heart 0,
		// breath 1, sleep 2, HRV 3.
		tv_quarterrpt_heart_4t.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				vPager.setCurrentItem(0);
			}
		});
		tv_quarterrpt_breath_4t.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(1);
			}
		});
		tv_quarterrpt_sleep_4t.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(2);
			}
		});
		tv_quarterrpt_Hrv_4t.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				vPager.setCurrentItem(3);
			}
		});
	}		
	
	/**
	 * Runs after the intent is read so that each fragment gets the current rptId; the order of the
	 * list defines the page order.
	 */
	private void InitViewPager(){
		listFragments = new ArrayList<Fragment>();
		DoctorQuarterFragmentHeart fragHeart= new DoctorQuarterFragmentHeart();
		fragHeart.setRptId(rptId);
		listFragments.add(fragHeart);
		DoctorQuarterFragmentBreath fragBreath = new DoctorQuarterFragmentBreath();
		fragBreath.setRptId(rptId);
		listFragments.add(fragBreath);
		DoctorQuarterFragmentSleep fragSleep = new DoctorQuarterFragmentSleep();
		fragSleep.setRptId(rptId);
		listFragments.add(fragSleep);
		DoctorQuarterFragmentHrv fragHrv = new DoctorQuarterFragmentHrv();
		fragHrv.setRptId(rptId);
		listFragments.add(fragHrv);
		
		FragAdapter fragAdapter = new FragAdapter(getSupportFragmentManager(),listFragments);  

		vPager = (IndexViewPager)findViewById(R.id.vPager);
		vPager.setAdapter(fragAdapter);
		// 设置当前的item位置  
		vPager.setCurrentItem(curTabId - 1);
		//设置监听  
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
/**
 * Serves pages straight from the caller's list, kept by reference, so the page count is that
 * list's size, four here.
 */
public class FragAdapter extends FragmentPagerAdapter { 
		
		private List<Fragment> mFragments; 
		
		public FragAdapter(FragmentManager fm,List<Fragment> fragments) { 
		    super(fm); 
		    mFragments = fragments; 
		} 
		
		@Override 
		public Fragment getItem(int position) 
		{
		    return mFragments.get(position); 
		} 
		
		@Override 
		public int getCount() 
		{ 
		    return mFragments.size(); 
		} 
	} 
	
	// Fragment改变的事件监听
	public class MyOnPageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		@Override
		public void onPageSelected(int position)
		{
		  // Converts the 0-based page back to a 1-based tab id, so position 0 selects tab 1.
		  tlmbv_tabline_bar.setDestTabId(position + 1);
		}	  
	}
}
