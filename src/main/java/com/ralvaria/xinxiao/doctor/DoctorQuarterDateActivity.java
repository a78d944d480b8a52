/*
 * Shows a two-level list for choosing a quarterly report period: first a list of year headers,
 * then a list where each expanded year is followed by four cumulative period rows. The activity
 * keeps the years and their expanded flags in level1Items, and on every change it rebuilds items
 * and attaches a fresh adapter. curLevel decides whether a tap expands a year, toggles a year, or
 * opens the report. Tapping a period row starts DoctorQuarterRptActivity with that row's offset
 * below its year header as "quarterId". The title bar's left area steps from level 2 back to level
 * 1, or closes the activity at level 1.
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
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorQuarterDateActivity extends BaseFragmentActivity {

	private DisplayMetrics dm = null;
	/**
	 * Screen height minus the used height from DisplayMetricsUtil; every ViewHolder reads it, so
	 * onCreate sets it before the first adapter is built.
	 */
	private int factHeight = 0;
	
	private LinearLayout ll_quarterdaterpt_headbar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;	
	
	private ListView lv_quarterdaterpt_list = null;
	
	/**
	 * Holds the year headers and their expanded flags across level switches; items is what the
	 * current adapter shows, the same list object at level 1 and a newly flattened list at level
	 * 2, so click positions index into items.
	 */
	private List<DoctorListViewItem> level1Items = null;
	private List<DoctorListViewItem> items = null;
	private QuarterDateListAdapter adapter = null;
	
	// 当前层级,一级目录为1，二级目录为2
	private int curLevel = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.doctor_quarter_report_date);
		
		// 得到当前窗口尺寸
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		// The translucent status and navigation flags exist only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		}
		
		// 设置标题栏标题
		ll_quarterdaterpt_headbar = (LinearLayout) this.findViewById(R.id.ll_quarterdaterpt_headbar);
		ll_usertitle_head       = (LinearLayout) this.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg    = (LinearLayout) this.findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg   = (LinearLayout) this.findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)     this.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title      = (TextView)     this.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn        = (TextView)     this.findViewById(R.id.tv_usertitle_btn);
		
		tv_usertitle_title.setText("季度报告");
		// 隐藏右侧按钮
		tv_usertitle_btn.setVisibility(View.GONE);
		
		this.lv_quarterdaterpt_list = (ListView) this.findViewById(R.id.lv_quarterdaterpt_list);
		
		initLevel1ListView();
		
		setViewClick();
	}

	/**
	 * For example, a display 1920 pixels tall with a used height of 100 gives a factHeight of
	 * 1820.
	 */
	private void setFactHeight() {
		int usedHeight;
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		usedHeight = dmu.getUsedHeight(this);
		factHeight = dm.heightPixels - usedHeight;
	}

	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back rebuilds level 1 from scratch, so every year returns to collapsed and
				// earlier expansions are lost.
				if ( curLevel == 2 ) {
					// 显示一级目录
					initLevel1ListView();
					curLevel = 1;
				} else {
					finish();
				}
			}
		});
	}
	
	/**
	 * Creates four years, newest first, all collapsed, and replaces level1Items, so any earlier
	 * expanded state is dropped; a new adapter and click listener are attached each time.
	 */
	private void initLevel1ListView() {
		level1Items = new ArrayList<DoctorListViewItem>();
		
		DoctorListViewItem sub = new DoctorListViewItem();
		sub.setStyle(QuarterDateListAdapter.STYLE_T_I);
		sub.setTitle("2015年");
		sub.setExp(false);
		this.level1Items.add(sub);
		
		sub = new DoctorListViewItem();
		sub.setStyle(QuarterDateListAdapter.STYLE_T_I);
		sub.setTitle("2014年");
		sub.setExp(false);
		this.level1Items.add(sub);
		
		sub = new DoctorListViewItem();
		sub.setStyle(QuarterDateListAdapter.STYLE_T_I);
		sub.setTitle("2013年");
		sub.setExp(false);
		this.level1Items.add(sub);
		
		sub = new DoctorListViewItem();
		sub.setStyle(QuarterDateListAdapter.STYLE_T_I);
		sub.setTitle("2012年");
		sub.setExp(false);
		this.level1Items.add(sub);
		
		items = level1Items;
		
		adapter = new QuarterDateListAdapter(this);
		
		adapter.setItems(items);			
		this.lv_quarterdaterpt_list.setAdapter(adapter);
		this.lv_quarterdaterpt_list.setOnItemClickListener(new FragmentListViewOnclickListener());
	}
	
	/**
	 * Flattens the years: each one adds a header that copies its title and exp flag, with parentID
	 * set to its index in level1Items. An expanded year then adds four period rows with the same
	 * parentID, the last one in the full style. With only 2014 expanded the list has eight rows:
	 * 2015, 2014, its four periods, 2013, 2012.
	 */
	private void initLevel2ListView() {
		
		items = new ArrayList<DoctorListViewItem>();
		
		DoctorListViewItem sub;
		
		for (int i = 0; i < level1Items.size(); i++) {
			sub = new DoctorListViewItem();
			
			sub.setStyle(QuarterDateListAdapter.STYLE_T_I);
			sub.setTitle(level1Items.get(i).getTitle());
			sub.setExp(level1Items.get(i).isExp());
			sub.setParentID(i);
			items.add(sub);
			if ( level1Items.get(i).isExp() ) {
				
				sub = new DoctorListViewItem();
				sub.setStyle(QuarterDateListAdapter.STYLE_T);
				sub.setTitle("1月 - 3月");
				sub.setParentID(i);
				items.add(sub);
				
				sub = new DoctorListViewItem();
				sub.setStyle(QuarterDateListAdapter.STYLE_T);
				sub.setTitle("1月 - 6月");
				sub.setParentID(i);
				items.add(sub);
				
				sub = new DoctorListViewItem();
				sub.setStyle(QuarterDateListAdapter.STYLE_T);
				sub.setTitle("1月 - 9月");
				sub.setParentID(i);
				items.add(sub);
				
				sub = new DoctorListViewItem();
				sub.setStyle(QuarterDateListAdapter.STYLE_T_FULL);
				sub.setTitle("1月 - 12月");
				sub.setParentID(i);
				items.add(sub);
			}
		}
		
		adapter = new QuarterDateListAdapter(this);
		
		adapter.setItems(items);			
		this.lv_quarterdaterpt_list.setAdapter(adapter);
		this.lv_quarterdaterpt_list.setOnItemClickListener(new FragmentListViewOnclickListener());
	}
	
	private class FragmentListViewOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// At level 1, items is level1Items, so position is also the year index; the tapped
			// year is marked expanded and the list switches to level 2.
			if ( curLevel == 1 ) {
				level1Items.get(position).setExp(true);
				
				initLevel2ListView();
				
				curLevel = 2;
				
			} else {
				
				// parentID, not position, maps a header back to level1Items, because the period
				// rows of expanded years shift the positions of the headers below them.
				if ( items.get(position).getStyle() == QuarterDateListAdapter.STYLE_T_I ) {
					
					boolean preExp = level1Items.get(items.get(position).getParentID()).isExp();
					
					level1Items.get(items.get(position).getParentID()).setExp(!preExp);
					
					initLevel2ListView();
					
				} else {
					
					// 查找所属年份标题的位置
					int headerPos = position;
					// Walks up to the nearest header; each period row comes after its year header,
					// so the loop stops there. In the eight-row example, tapping position 3 ("1月 -
					// 6月") finds the header at 1, giving quarterId 2; the values run from 1 to 4.
					while (items.get(headerPos).getStyle() != QuarterDateListAdapter.STYLE_T_I) {
						headerPos--;
					}
					
					Intent intent =  new Intent();
					intent.setClass(DoctorQuarterDateActivity.this, DoctorQuarterRptActivity.class);
					intent.putExtra("quarterId", position-headerPos);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent, 1);
					
				}
				
			}
		}
	}
	
	/**
	 * Renders three row styles; each item's style is also its view type, so styles must stay
	 * between 0 and VIEW_TYPE_COUNT - 1 for ListView recycling.
	 */
	public class QuarterDateListAdapter extends BaseAdapter {

		/**
		 * Header row with an arrow, plain period row, and a full-style period row used for the
		 * last period of a year.
		 */
		static final int STYLE_T_I = 0;
		static final int STYLE_T = 1;
		static final int STYLE_T_FULL = 2;
		static final int VIEW_TYPE_COUNT = 3;
		private List<DoctorListViewItem> items;
		private LayoutInflater mInflater;
		private Context context;
		private int fontsize = 46;
		private int titlefontsize = 54;

		public QuarterDateListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<DoctorListViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The list may be the activity's own list after setItems, so adding or deleting here also
		 * changes the activity's items.
		 */
		public void addItem(final DoctorListViewItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public void deleteItem(final int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Keeps the caller's list without copying and does not notify; the activity calls it
		 * before setAdapter, so no refresh is needed.
		 */
		public void setItems(List<DoctorListViewItem> items) {
			this.items = items;
		}
		
		public void setFontSize( int size ) {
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
		public DoctorListViewItem getItem(final int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(final int position) {
			return items.get(position).getStyle();
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// ListView only passes back a convertView of the same view type, so the tag cast in
			// each case matches the holder created for that layout.
			final int type = getItemViewType(position);
			
			switch (type) {
			
				case STYLE_T_I:
					
					ViewHolder_TI holder_ti;

					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.listitem_doctor_t_i, null);
						holder_ti = new ViewHolder_TI(convertView);
						convertView.setTag(holder_ti);
					} else {
						holder_ti = (ViewHolder_TI) convertView.getTag();
					}
					
					holder_ti.title.setText(items.get(position).getTitle());
					
					// An expanded header shows the up arrow and hides its separator; a collapsed
					// one shows the right arrow and the separator.
					if ( items.get(position).isExp() ) {
						
						holder_ti.arrow.setBackgroundResource(R.drawable.ico_doctor_up);
			    		holder_ti.line.setVisibility(View.GONE);
			    		
					} else {
						
						holder_ti.arrow.setBackgroundResource(R.drawable.ixo_doctor_right);
			    		holder_ti.line.setVisibility(View.VISIBLE);
					}
					
					break;
					
				case STYLE_T:
					
					ViewHolder_T holder_t;

					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.listitem_doctor_4t, null);
						holder_t = new ViewHolder_T(convertView);
						convertView.setTag(holder_t);
					} else {
						holder_t = (ViewHolder_T) convertView.getTag();
					}
					
					holder_t.title.setText(items.get(position).getTitle());
					
					break;
					
				case STYLE_T_FULL:
					
					ViewHolder_TFull holder_tfull;

					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.listitem_doctor_4t_full, null);
						holder_tfull = new ViewHolder_TFull(convertView);
						convertView.setTag(holder_tfull);
					} else {
						holder_tfull = (ViewHolder_TFull) convertView.getTag();
					}
					
					holder_tfull.title.setText(items.get(position).getTitle());
					
					break;
					
			}
			
			
			return convertView;
		}

		private class ViewHolder_TI {
			public TextView title;
			public ImageView arrow;
			public LinearLayout line;
			public LinearLayout ll_top;

			public ViewHolder_TI(View view) {
				this.title = (TextView) view.findViewById(R.id.tv_doctor_title_ti);
				this.arrow = (ImageView) view.findViewById(R.id.iv_doctor_arrow_ti);
				this.line = (LinearLayout) view.findViewById(R.id.iv_doctor_line_ti);
				
				// Scales the top area to 148/1920 of factHeight, multiplying first so integer
				// division doesn't round the result to zero. For example, 1820 * 148 / 1920 = 140
				// pixels.
				int height_top = factHeight * 148/1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_ti);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_T {
			public TextView title;
			public LinearLayout ll_top;
			
			public ViewHolder_T(View view) {
				this.title = (TextView) view.findViewById(R.id.tv_doctor_title_t);
				
				// Same proportional height as the header row, so period rows line up with the
				// headers.
				int height_top = factHeight * 148/1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_t);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_TFull {
			public TextView title;
			public LinearLayout ll_top;
			
			public ViewHolder_TFull(View view) {
				this.title = (TextView) view.findViewById(R.id.tv_doctor_title_tfull);
				
				// Same 148/1920 scaling, applied to the full-style last period row.
				int height_top = factHeight * 148/1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_doctor_top_tfull);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

	}
}
