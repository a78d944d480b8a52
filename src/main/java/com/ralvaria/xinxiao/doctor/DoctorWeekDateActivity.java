/*
 * Shows a list of weekly report date ranges and opens the weekly report screen when a row is
 * tapped. onCreate measures the display and works out factHeight. It then finds the header views,
 * fills the list with four fixed entries through WeekDateListAdapter, and makes the left header
 * area close the screen. The adapter's view holder sizes each row's top bar from factHeight, so
 * factHeight has to be set before the list is built. A row tap ignores which row was chosen and
 * sends the current year and month with a fixed week index.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DoctorWeekDateActivity extends BaseFragmentActivity{
	
	private DisplayMetrics dm = null; //屏幕分辨率
	/**
	 * Screen height in pixels minus what DisplayMetricsUtil.getUsedHeight reports. Each row's top
	 * bar height is scaled from it in ViewHolder_WeekDay.
	 */
	private int factHeight = 0;

	private LinearLayout ll_weekdaterpt_headbar =null;
	private LinearLayout ll_usertitle_head =null;
	private LinearLayout ll_usertitle_leftimg =null;
	private LinearLayout ll_usertitle_rightimg =null;
	private TextView iv_usertitle_returnback =null;
	private TextView tv_usertitle_title =null; //标题
	private TextView tv_usertitle_btn =null; //分享
	
	private ListView lv_weekdaterpt_list =null;
	private List<DoctorListViewItem> items = null;
	private WeekDateListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.doctor_week_report_date);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run after dm is filled by getMetrics, because it reads dm.heightPixels. It must
		// also run before initListView, because rows built there read factHeight.
		setFactHeight();

		// The translucent status and navigation flags exist only from API level 19, so older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		ll_weekdaterpt_headbar = (LinearLayout) findViewById(R.id.ll_weekdaterpt_headbar);
		
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		
		tv_usertitle_title.setText("周报告");
		tv_usertitle_btn.setText("分享");
		// The share button gets its text but is hidden, so only the back area and the title show.
		tv_usertitle_btn.setVisibility(View.GONE);
		
		lv_weekdaterpt_list = (ListView) findViewById(R.id.lv_weekdaterpt_list);
		
		// Needs lv_weekdaterpt_list already found, because it attaches the adapter to it.
		initListView();
		
		setViewClick();
	}
	
	/**
	 * For example, a heightPixels of 1920 with 100 pixels reported as used gives a factHeight of
	 * 1820.
	 */
	private void setFactHeight(){
		DisplayMetricsUtil du = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - du.getUsedHeight(this);
	}
	
	private void setViewClick(){

		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the left header area closes the activity and returns to the previous
				// screen.
				finish();
			}
		});
	}
	
	public class WeekDateListAdapter extends BaseAdapter{
		
		/**
		 * getItemViewType returns each item's style as the view type, and only one view type is
		 * declared. Every item must therefore use style 0. getView's switch also fills rows only
		 * for this style.
		 */
		static final int STYLE_WEEKDAY = 0;
		
		static final int VIEW_TYPE_COUNT = 1;
		
		private Context context; //上下文指针
		private int fontsize = 46;
		private int titlefontsize = 54;
		private List<DoctorListViewItem> items; //列表数据
		private LayoutInflater mInflater;
		
		/**
		 * Starts with an empty list. setItems later replaces that list reference instead of
		 * copying into it.
		 */
		public WeekDateListAdapter(Context context){
			this.context = context;
			items = new ArrayList<DoctorListViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Both addItem and deleteItem tell the ListView to redraw. deleteItem throws if pos is
		 * outside the list.
		 */
		public void addItem(final DoctorListViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}
		
		/**
		 * Keeps the caller's list itself and does not notify. Later changes made directly to that
		 * list need notifyDataSetChanged before they show.
		 */
		public void setItems(List<DoctorListViewItem> items){
			this.items = items;
		}
		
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
			// The row id is the position, so ids shift after deleteItem.
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getStyle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			ViewHolder_WeekDay holder_wday = null;
			int type = getItemViewType(position);
			switch(type){
			case STYLE_WEEKDAY:	
				// A new row is inflated only when there is no recycled view. Its holder is stored
				// in the tag, so recycled rows skip both the inflation and the findViewById
				// lookups.
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.listitem_doctor_week_day, null);
					holder_wday = new ViewHolder_WeekDay(convertView);
					convertView.setTag(holder_wday);
				}else{
					holder_wday = (ViewHolder_WeekDay) convertView.getTag();
				}
				// Text and colours are set on every call, because a recycled view still shows the
				// last item it displayed.
				holder_wday.time.setText(items.get(position).getSleepTime());
				holder_wday.score.setText(String.valueOf(items.get(position).getScore()));
				holder_wday.score.setTextColor(items.get(position).getScoreColor());
				holder_wday.unit.setTextColor(items.get(position).getScoreColor());
				break;
			}
			
			return convertView;
		}
		
		private class ViewHolder_WeekDay{
			TextView time; //时间段
			TextView score;
			TextView unit;
			LinearLayout ll_top; //头的高度
			
			public ViewHolder_WeekDay(View view){
				time = (TextView)view.findViewById(R.id.tv_doctor_region_wday);
				score = (TextView)view.findViewById(R.id.tv_doctor_score_wday);
				unit = (TextView)view.findViewById(R.id.tv_doctor_s_wday);
				
				// Multiplying before dividing keeps integer precision. For example, a factHeight
				// of 1820 gives 1820 * 154 / 1920 = 145 pixels.
				int height_top = factHeight * 154 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_wday);
				// The cast requires ll_top's parent in the row layout to be a LinearLayout.
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}
	
	/**
	 * Builds four fixed entries, all with style 0. Each entry's score colour is set next to its
	 * score, not worked out from it: 85 uses the normal colour, 78 the warning colour and 65 the
	 * bad colour.
	 */
	private void initListView() {
		items = new ArrayList<DoctorListViewItem>();
		DoctorListViewItem d0 = new DoctorListViewItem();
		d0.setStyle(0);
		d0.setSleepTime("5月1日 - 5月7日");
		d0.setScore(85);
		d0.setScoreColor(getResources().getColor(R.color.doctor_week_score_nor));
		items.add(d0);
		DoctorListViewItem d1 = new DoctorListViewItem();
		d1.setStyle(0);
		d1.setSleepTime("5月7日 - 5月14日");
		d1.setScore(85);
		d1.setScoreColor(getResources().getColor(R.color.doctor_week_score_nor));
		items.add(d1);
		DoctorListViewItem d2 = new DoctorListViewItem();
		d2.setStyle(0);
		d2.setSleepTime("5月14日 - 5月21日");
		d2.setScore(78);
		d2.setScoreColor(getResources().getColor(R.color.doctor_week_score_warn));
		items.add(d2);
		DoctorListViewItem d3 = new DoctorListViewItem();
		d3.setStyle(0);
		d3.setSleepTime("5月21日 - 5月28日");
		d3.setScore(65);
		d3.setScoreColor(getResources().getColor(R.color.doctor_week_score_bad));
		items.add(d3);
		
		
		adapter = new WeekDateListAdapter(this);
		// Items are handed over before setAdapter, so the first draw already shows them without a
		// notify call.
		adapter.setItems(items);
		lv_weekdaterpt_list.setAdapter(adapter);
		lv_weekdaterpt_list.setOnItemClickListener(new FragmentListViewOnclickListener()); //为ListView添加条目监听
		
	}
	
	private class FragmentListViewOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The extras do not depend on position, so every row opens the same report: the
			// current year and month with weekind 1.
			Intent intent = new Intent();
			intent.setClass(DoctorWeekDateActivity.this, DoctorWeekRptActivity.class);
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so adding 1 turns May, stored as 4, into 5.
			int month = c.get(Calendar.MONTH) + 1;
			intent.putExtra("year", year);
			intent.putExtra("month", month);
			intent.putExtra("weekind", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 新任务栈
			startActivityForResult(intent, 1);
		}	
	}
}
