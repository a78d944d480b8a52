/*
 * Shows a bottom sheet with year, month and day wheels and reports the picked date as numbers
 * through DatePickerClickListener. Each wheel shows an offset range: year index 0 is startYear,
 * and month and day index 0 are 1. When the dialog is created, init inflates the layout and calls
 * initDatePicker to build the adapters and set the starting positions. The year and month wheels
 * share one scroll listener, which rebuilds the day adapter when either stops, so the day range
 * follows the chosen month.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.ralvaria.datepicker.wheelview.OnWheelScrollListener;
import com.ralvaria.datepicker.wheelview.WheelView;
import com.ralvaria.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.ralvaria.xinxiao.R;

import java.util.Calendar;

/**
 * 
 *
 *	用户日期的选择器
 */
public class DialogUserDatePicker extends Dialog {
	/** 底部的模块 */
	private TextView tv_bottom1_datepicker = null;
	private TextView tv_bottom2_datepicker = null;

	/* 日期选择器 */
	private WheelView year;
	private WheelView month;
	private WheelView day;
	
	
	/* 默认的开始时候 */
	private int startYear = 1920;
	/* 默认的值 */
	private int mYear = 1996;
	/**
	 * The default month and day belong with the default year; all three are replaced together when
	 * the constructor gets a year other than -1.
	 */
	private int mMonth = 3;
	private int mDay = 5;
	/* 日期选择的监听类 */
	private DatePickerClickListener onClickListener;
	/* 上下文环境 */
	private Context context;

	/** 刷新日期的监听事件 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			// Wheel indices are turned back into values: year index 76 gives 1920 + 76 = 1996, and
			// month index 2 gives March.
			int n_year = DialogUserDatePicker.this.year.getCurrentItem() + startYear;// 年
			int n_month = DialogUserDatePicker.this.month.getCurrentItem() + 1;// 月

			// Only the day adapter is replaced here; the day wheel's current index is left as it
			// was.
			initDay(n_year, n_month);

			// 拼出当前选中的日期字符串（结果未使用）
			new StringBuilder()
					.append((DialogUserDatePicker.this.year.getCurrentItem() + startYear))
					.append("-")
					.append(((DialogUserDatePicker.this.month.getCurrentItem() + 1) < 10) ? "0" + (DialogUserDatePicker.this.month.getCurrentItem() + 1)
							: (DialogUserDatePicker.this.month.getCurrentItem() + 1))
					.append("-")
					.append(((DialogUserDatePicker.this.day.getCurrentItem() + 1) < 10) ? "0" + (DialogUserDatePicker.this.day.getCurrentItem() + 1)
							: (DialogUserDatePicker.this.day.getCurrentItem() + 1)).toString();
		}
	};

	/**
	 * Passing -1 as sYear keeps all three defaults. Any other year also takes sMonth as 1-12 and
	 * sDay as counting from 1, unchecked.
	 */
	public DialogUserDatePicker(Context context,int sYear,int sMonth,int sDay) {
		super(context, R.style.SelectDialog);
		this.context = context;
		/* 看是否有初始值 */
		if(sYear != -1){
			this.mYear = sYear;
			this.mMonth = sMonth;
			this.mDay = sDay;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/** 导入当前的布局 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_user_datepicker, null);
		setContentView(view);

		/** 底部的按钮 */
		tv_bottom1_datepicker = (TextView) view.findViewById(R.id.tv_bottom1_datepicker);
		tv_bottom2_datepicker = (TextView) view.findViewById(R.id.tv_bottom2_datepicker);
		
		/* 获取日期选择器 */
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
	
		
		initDatePicker();
		
		/* 按钮选择监听 */
		tv_bottom1_datepicker.setOnClickListener(new clickListener());
		tv_bottom2_datepicker.setOnClickListener(new clickListener());
		
		/* 设置窗口的大小及位置 */
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);	// 底部
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.setWindowAnimations(R.style.SelectDialogAnimation);

	}


	/** 初始化日期的选择 */
	private void initDatePicker() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth;
		int curDate = mDay;

		// The year range runs from startYear to the device's current calendar year, so no later
		// year can be picked.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, startYear, norYear);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		// A cyclic wheel wraps, so scrolling past the current year returns to startYear.
		year.setCyclic(true);// 是否可循环滑动
		year.addScrollingListener(scrollListener);
		year.setVisibleItems(7); /* 设置显示行数 */

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		month.setVisibleItems(7); /* 设置显示行数 */

		// day
		initDay(curYear, curMonth);
		// The day adapter was built above from the starting year and month before any scroll, e.g.
		// 1996 and month 2 give 29 days.
		day.setCyclic(true);
		day.setVisibleItems(7); /* 设置显示行数 */

		// Values become indices by subtracting the same offsets that the listeners and the OK
		// handler add back.
		year.setCurrentItem(curYear - startYear);	// 初始化时显示的数据
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
	}

	/** 添加点击监听 */
	public void addClickListener(DatePickerClickListener listener) {
		onClickListener = listener;
	}

	public interface DatePickerClickListener {
		public void doOK(int year,int month,int day);

		public void doCancel();
	}
	/**
	 * A year counts as a leap year whenever it divides by 4, so 1996 and 2000 give February 29
	 * days and 1997 gives 28. Any month not listed, including an out-of-range number, gets 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * arg1 is the year and arg2 the 1-based month. The day wheel gets 1 up to that month's length,
	 * shown with two digits.
	 */
	private void initDay(int arg1, int arg2) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				context, 1, getDay(arg1, arg2), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	/** 监听点击事件 */
	private class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (onClickListener != null) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_bottom1_datepicker: {
					// These locals shadow the fields of the same names; the fields keep their
					// starting values.
					int mYear = year.getCurrentItem() + startYear;// 年
					int mMon = month.getCurrentItem() + 1;// 月
					int mDay = day.getCurrentItem() + 1;// 日 
					
					onClickListener.doOK(mYear, mMon, mDay);
				}
					break;
				case R.id.tv_bottom2_datepicker:
					onClickListener.doCancel();
					break;
				}
			}
		}
	};
}
