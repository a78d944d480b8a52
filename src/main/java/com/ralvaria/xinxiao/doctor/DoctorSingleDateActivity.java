/*
 * Shows the report rows for one date and lets the user browse report days in a calendar dialog.
 * onCreate fills the display metrics and factHeight before building the list, because the row view
 * holder sizes each row from factHeight. rptList is the shared state. It is filled at startup,
 * passed to the calendar dialog, and rebuilt each time the dialog's month changes. Tapping a list
 * row joins the date label's text with that row's sleep time and passes the result to
 * DoctorSingleRptActivity.
 */
package com.ralvaria.xinxiao.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.ReportDayInfo;
import com.ralvaria.xinxiao.dialog.DialogCalendar;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * @description 单个日期的报告展示
 */
public class DoctorSingleDateActivity extends BaseFragmentActivity {

	private DisplayMetrics dm = null;

	/**
	 * Screen height minus whatever DisplayMetricsUtil reports as used. It is read when list rows
	 * are inflated to scale each row's top band.
	 */
	private int factHeight = 0; // 内容区域的有效高度

	// title
	private LinearLayout ll_singldateerpt_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	// 选择日期
	private LinearLayout ll_triplay_singldateerpt = null;
	private TextView tv_tripdate_singldateerpt = null;

	private ListView lv_list_singldateerpt = null;
	private List<DoctorListViewItem> items = null;
	private MyListAdapter adapter = null;
	
	//用于日历显示每日报告情况
	private List<ReportDayInfo> rptList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctor_single_report_date);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run after dm is filled and before initListView, since row inflation reads
		// factHeight.
		this.setFactHeight();
		// The translucent status and navigation bar flags were added in API 19, so older releases
		// skip them.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		ll_singldateerpt_headbar = (LinearLayout) findViewById(R.id.ll_singldateerpt_headbar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn); //分享按钮
		tv_usertitle_title.setText("单次报告");
		tv_usertitle_btn.setText("分享");
		// The button text is set, but the button stays hidden.
		tv_usertitle_btn.setVisibility(View.GONE);

		ll_triplay_singldateerpt = (LinearLayout) findViewById(R.id.ll_triplay_singldateerpt);
		tv_tripdate_singldateerpt = (TextView) findViewById(R.id.tv_tripdate_singldateerpt);
		// This label text is later used as the date prefix of the "dateT" extra sent to the report
		// screen.
		tv_tripdate_singldateerpt.setText(TimeUtil.getCurrentDate());
		
		lv_list_singldateerpt = (ListView) findViewById(R.id.lv_list_singldateerpt);
		
		this.initListView();
		// Passing -1 makes the generated report days use the current month.
		this.initReportDayList(-1); //初始化每日报告（有报告信息的日期）
		this.setViewClick();
	}
	
	private void setFactHeight() {
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		// For example, if heightPixels is 1920 and the used height is 220, factHeight is 1700.
		factHeight = dm.heightPixels - dmu.getUsedHeight(this);
	}
	
	private void setViewClick() {
		this.ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoctorSingleDateActivity.this.finish();
			}
		});
		
		this.ll_triplay_singldateerpt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//日历对话框，选择日期
		    	final DialogCalendar dialog = new DialogCalendar(DoctorSingleDateActivity.this);
		    	dialog.setCanceledOnTouchOutside(true); //设置点击外部可以关闭当前对话
		    	// The dialog gets the current rptList before it is shown, so the days of the
		    	// starting month are marked.
		    	dialog.addReportList(DoctorSingleDateActivity.this.rptList);
		    	dialog.show();
		    	dialog.addDateChangeClickListener(new DialogCalendar.DateChangeClickListener() {
					@Override
					public int selectedDate(int year ,int month ,int day) {
						dialog.cancel();
						return 0;
					}
					@Override
					public void dateChanged(int year, int month) {
						//日历变化回调函数
						System.out.println("DoctorSingleDateActivity dateChanged>>"+ year+"-"+ month);
						//month为日历上方为“年 月”，如2016年06月，则month=6
						DoctorSingleDateActivity.this.initReportDayList(month); //月份信息发生变化，则必须重置日历中的内容
						for (ReportDayInfo rptDay : DoctorSingleDateActivity.this.rptList) {
							rptDay.setYear(year);
						}
						dialog.addReportList(DoctorSingleDateActivity.this.rptList); 
					}
					@Override
					public void cancel() {
						dialog.cancel();
					}
				});
			}
		});
	}
	
	/**
	 * Builds a new rptList with at most 8 distinct days. nextInt(31) yields 0 to 30, and 0 is
	 * skipped, so days fall in 1 to 30. Draws of 0 and repeated days are dropped, which is why the
	 * list can hold fewer than 8 entries.
	 */
	private void initReportDayList(int month) {
		//初始化每日报告（有报告信息的日期）
		//目前是简单测试使用，用随机测试
		this.rptList = new ArrayList<ReportDayInfo>();
		Random random = new Random();
		for ( int i=0; i<8; i++) {
			int day = random.nextInt(31);
			if ( day == 0 )
				continue;
			boolean isFind = false;
			// Does a linear scan over the entries added so far so that each day appears at most
			// once.
			for (int j=0; j<this.rptList.size(); j++) {
				if ( this.rptList.get(j).getDay() == day ) {
					isFind = true;
					break;
				}
			}
			if ( ! isFind ) {
				Calendar calendar = Calendar.getInstance();
				ReportDayInfo rptDay = new ReportDayInfo();
				rptDay.setYear(calendar.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so June comes back as 5 and is stored as 6.
				if ( month == -1 )
					rptDay.setMonth(calendar.get(Calendar.MONTH) + 1);
				else
					rptDay.setMonth(month);
				rptDay.setDay(day);
				// The level depends on the attempt index i, not on the list size. Attempts 0, 3
				// and 6 give level 1 when they add a day, and all others give 0.
				if ( (i%3)==0 )
					rptDay.setLevel(1);
				else
					rptDay.setLevel(0);
				this.rptList.add(rptDay);
			}
		}
	}
	
	/**
	 * The extra is the label text, a space, and the row's sleep time, for example the date
	 * followed by " 22:30". The report screen is started with request code 1 and
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private class FragmentListViewOnclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String dateT = tv_tripdate_singldateerpt.getText().toString();
			dateT = dateT + " " + items.get(position).getSleepTime();
			Intent intent = new Intent();
			intent.setClass(DoctorSingleDateActivity.this, DoctorSingleRptActivity.class);
			intent.putExtra("dateT", dateT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(intent, 1); 
		}
	}
	
	/**
	 * Adds two fixed rows, both STYLE_D_D_S: a sun icon at 12:30 and a moon icon at 22:30.
	 */
	private void initListView(){
		items= new ArrayList<DoctorListViewItem>();
		
		DoctorListViewItem lvItem = new DoctorListViewItem();
		lvItem.setStyle(MyListAdapter.STYLE_D_D_S);
		lvItem.setImageId(R.drawable.ico_doctor_sun);
		lvItem.setSleepTime("12:30");
		lvItem.setDurHour(1);
		lvItem.setDurMin(12);
		lvItem.setScore(85);
		items.add(lvItem);
		
		lvItem = new DoctorListViewItem();
		lvItem.setStyle(MyListAdapter.STYLE_D_D_S);
		lvItem.setImageId(R.drawable.ico_doctor_moon);
		lvItem.setSleepTime("22:30");
		lvItem.setDurHour(10);
		lvItem.setDurMin(23);
		lvItem.setScore(85);
		items.add(lvItem);
		
		// The adapter's constructor creates an empty list, and setItems then replaces it with this
		// activity's items list, so both refer to the same list.
		this.adapter = new MyListAdapter(this);
		this.adapter.setItems(items);
		lv_list_singldateerpt.setAdapter(this.adapter);
		lv_list_singldateerpt.setOnItemClickListener(new FragmentListViewOnclickListener());
	}
	
	
	
	public class MyListAdapter extends BaseAdapter{
		/**
		 * Styles double as view types, so each style must lie between 0 and VIEW_TYPE_COUNT - 1
		 * for ListView recycling to work.
		 */
		static final int STYLE_D_D_S = 0;
		
		private int fontsize = 46;
		private int titlefontsize = 54;
		
		private Context context;
		private LayoutInflater mInflater;
		private List<DoctorListViewItem> items;
		static final int VIEW_TYPE_COUNT = 1;
		
		public MyListAdapter(Context context){
			this.context = context;
			this.items = new ArrayList<DoctorListViewItem>();
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(DoctorListViewItem item){
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos){
			items.remove(pos);
			notifyDataSetChanged();
		}
		
		/**
		 * Does not call notifyDataSetChanged, so it is meant to be called before setAdapter or
		 * followed by a manual refresh. addItem and deleteItem do notify.
		 */
		public void setItems(List<DoctorListViewItem> items){
			this.items = items;
		}
		
		/**设置字体大小*/
		public void setFontSize(int size){
			this.fontsize = size;
		}
		
		public void setTitlefontsize(int titlefontsize) {
			this.titlefontsize = titlefontsize;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DoctorListViewItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
        
        @Override
        public int getItemViewType(int position) {
            // The row's style value is returned directly as its view type.
            return items.get(position).getStyle();
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the STYLE_D_D_S branch inflates and binds a view. For any other style,
			// convertView is returned exactly as it came in.
			int type = getItemViewType(position);
			switch(type){
			case STYLE_D_D_S:{
				ViewHolder_Dds holder_dds;
				// A new view is inflated only when no recycled view is offered. Recycled views
				// carry their holder in the tag, so the findViewById lookups are not repeated.
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_d_d_s, null);
					holder_dds = new ViewHolder_Dds(convertView);
					convertView.setTag(holder_dds);
				} else {
					holder_dds = (ViewHolder_Dds) convertView.getTag();
				}
				
				// Every field is rebound on each call, so a recycled view never shows data from
				// the row it previously held.
				holder_dds.image.setBackgroundResource(items.get(position).getImageId());
				holder_dds.time.setText(items.get(position).getSleepTime());
				holder_dds.durHour.setText(String.valueOf(items.get(position).getDurHour()));
				holder_dds.durMin.setText(String.valueOf(items.get(position).getDurMin()));
				holder_dds.score.setText(String.valueOf(items.get(position).getScore()));
				break;
			}
			}
			return convertView;
		}
		
		private class ViewHolder_Dds{
			ImageView image;
			TextView time;
			TextView durHour;
			TextView durMin;
			TextView score;
			LinearLayout ll_top;
			
			public ViewHolder_Dds(View view){
				this.image = (ImageView) view.findViewById(R.id.iv_ico_dds);
				this.time = (TextView) view.findViewById(R.id.tv_time_dds);
				this.durHour = (TextView) view.findViewById(R.id.tv_hour_dds);
				this.durMin = (TextView) view.findViewById(R.id.tv_minute_dds);
				this.score = (TextView) view.findViewById(R.id.tv_score_dds);
				
				// The top band is 170/1920 of factHeight. The multiplication comes before the
				// integer division to keep precision; for example, 1700 * 170 / 1920 = 150 pixels.
				int height_top = factHeight * 170/1920;
				this.ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_dds);
				// The band's layout params are cast to LinearLayout.LayoutParams, so in the row
				// layout it must sit inside a LinearLayout.
				LinearLayout.LayoutParams llayoutParams= (LinearLayout.LayoutParams)this.ll_top.getLayoutParams(); 
				llayoutParams.height=height_top;
				this.ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
}
