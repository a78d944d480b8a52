/*
 * Shows a bottom sheet with three linked wheels for province, city and district, fed from the
 * arrays in AddressData. The chosen names go back through UserAddrClickListener. When the dialog
 * is created, init inflates the layout and calls initUserAddr, which finds the starting indices by
 * name and fills each wheel. After that the scroll listeners keep the lists in step: when a
 * province scroll ends, both lower wheels reload, and when a city scroll ends, only the districts
 * reload. The OK button reads names from the list fields by wheel index, so those fields must
 * always match the adapters on screen.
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
import com.ralvaria.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.ralvaria.xinxiao.R;

/**
 * 
 *
 * 自定义地址选择器
 */
public class DialogUserAddr extends Dialog {

	/** 底部的模块 */
	private TextView tv_bottom1_addr = null;
	private TextView tv_bottom2_addr = null;

	/* 地址选择器 */
	private WheelView wv_province;
	private WheelView wv_city;
	private WheelView wv_area;
	/* 地址选择的监听类 */
	private UserAddrClickListener onClickListener;
	/* 上下文环境 */
	private Context context;

	/**
	 * These defaults are used when the constructor gets a null province. They must match entries
	 * in AddressData, or the province and area lookups fall back to index 1 and the city lookup
	 * to index 0.
	 */
	private String mProvince = "北京"; /* 默认是北京 */
	private String mCity = "北京市";
	private String mArea = "东城区";
	/** 省市地区信息 */
	private String[] provList = null;
	/**
	 * These hold the arrays last given to the city and district adapters; each is replaced
	 * together with its adapter so that a wheel index names the same entry the user sees.
	 */
	private String[] cityList = null;
	private String[] areaList = null;

	/** 省份切换的监听 */
	OnWheelScrollListener provScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		// The city wheel keeps its current index while its adapter is swapped, and the districts
		// are loaded for that index within the new province.
		public void onScrollingFinished(WheelView wheel) {

			int pid = wv_province.getCurrentItem();
			/* 1.更新市的信息 */
			cityList = AddressData.CITIES[pid];
			ArrayWheelAdapter arrayWheelAdapter2 = new ArrayWheelAdapter<String>(
					DialogUserAddr.this.context, cityList);
			wv_city.setViewAdapter(arrayWheelAdapter2);
			/* 2.更新区域所对应的信息 */
			areaList = AddressData.COUNTIES[pid][wv_city.getCurrentItem()];
			ArrayWheelAdapter arrayWheelAdapter3 = new ArrayWheelAdapter<String>(
					DialogUserAddr.this.context, areaList);
			wv_area.setViewAdapter(arrayWheelAdapter3);

		}

	};
	/** 城市地区切换的监听 */
	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// Both indices are read fresh because either wheel may have moved. COUNTIES is laid
			// out by province, then city, in the same order as CITIES.
			int cid = wv_city.getCurrentItem();
			int pid = wv_province.getCurrentItem();
			/* 更新地区信息 */
			areaList = AddressData.COUNTIES[pid][cid];
			ArrayWheelAdapter arrayWheelAdapter3 = new ArrayWheelAdapter<String>(
					DialogUserAddr.this.context, areaList);
			wv_area.setViewAdapter(arrayWheelAdapter3);
		}
	};
	/** 地区切换的监听 */
	OnWheelScrollListener areaScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

		}

	};

	/**
	 * If province is null, all three defaults are kept. Otherwise city and area are copied as
	 * given, even when null. A null then matches no entry: the city lookup yields 0, the area
	 * lookup 1.
	 */
	public DialogUserAddr(Context context, String province, String city,
			String area) {
		super(context, R.style.SelectDialog);
		this.context = context;
		/* 如果有上次传来的数值 */
		if (province != null) {
			this.mProvince = province;
			this.mCity = city;
			this.mArea = area;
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
				R.layout.dialog_user_addr, null);
		setContentView(view);
		
		/** 底部的按钮 */
		tv_bottom1_addr = (TextView) view.findViewById(R.id.tv_bottom1_addr);
		tv_bottom2_addr = (TextView) view.findViewById(R.id.tv_bottom2_addr);

		wv_province = (WheelView) view.findViewById(R.id.wv_province);
		wv_city = (WheelView) view.findViewById(R.id.wv_city);
		wv_area = (WheelView) view.findViewById(R.id.wv_area);

		// initUserAddr attaches adapters and listeners, so it must run after the three wheels are
		// found above.
		initUserAddr();

	
		
		/* 按钮选择监听 */
		tv_bottom1_addr.setOnClickListener(new clickListener());
		tv_bottom2_addr.setOnClickListener(new clickListener());
		
		/* 设置窗口的大小及位置 */
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);	// 底部
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.setWindowAnimations(R.style.SelectDialogAnimation);

	}

	/** 获取省份的ID值 */
	private int getProvinceId(String prov) {
		// This is a linear search with equals over provList, so initUserAddr must set provList
		// before calling it. A null argument never matches and so falls back.
		int i;
		for (i = 0; i < provList.length; i++) {
			if (provList[i].equals(prov)) {
				return i;
			}
		}
		return 1; /* 表示没有找到 */
	}

	/** 获取城市的ID值 */
	private int getCityId(String city) {
		// Searches the current cityList, so it only gives a valid index after cityList has been
		// set for the chosen province.
		int i;
		for (i = 0; i < cityList.length; i++) {
			if (cityList[i].equals(city)) {
				return i;
			}
		}
		return 0; /* 表示没有找到 */
	}

	/** 获取地区的ID值 */
	private int getAreaId(String area) {
		// Searches the current areaList, which must already belong to the chosen province and
		// city.
		int i;
		for (i = 0; i < areaList.length; i++) {
			if (areaList[i].equals(area)) {
				return i;
			}
		}
		return 1; /* 表示没有找到 */
	}

	/** 初始化省市地区信息 */
	private void initUserAddr() {
		/* 省份的设置 */
		provList = AddressData.PROVINCES;
		// Each level's lookup needs the list of the level above. The province index picks
		// cityList, the city index picks areaList, and only then can the district be found.
		ArrayWheelAdapter arrayWheelAdapter1 = new ArrayWheelAdapter<String>(
				this.context, provList);
		wv_province.setViewAdapter(arrayWheelAdapter1);
		wv_province.setCyclic(false);
		wv_province.addScrollingListener(provScrollListener);
		wv_province.setVisibleItems(7); /* 设置显示行数 */

		/* 城市的初始化值 */
		int pid = getProvinceId(mProvince);
		cityList = AddressData.CITIES[pid];
		ArrayWheelAdapter arrayWheelAdapter2 = new ArrayWheelAdapter<String>(
				this.context, cityList);
		wv_city.setViewAdapter(arrayWheelAdapter2);
		wv_city.setCyclic(false);
		wv_city.addScrollingListener(cityScrollListener);
		wv_city.setVisibleItems(7); /* 设置显示行数 */

		/* 地区的初始化值 */
		int cid = getCityId(mCity);
		areaList = AddressData.COUNTIES[pid][cid];
		ArrayWheelAdapter arrayWheelAdapter3 = new ArrayWheelAdapter<String>(
				this.context, areaList);
		wv_area.setViewAdapter(arrayWheelAdapter3);
		wv_area.setCyclic(false);
		wv_area.addScrollingListener(areaScrollListener);
		wv_area.setVisibleItems(7); /* 设置显示行数 */

		// Example: with the defaults, the district index is the position of 东城区 within the
		// districts of 北京市 in 北京. An unmatched name falls back to 1.
		int aid = getAreaId(mArea);

		/* 为每个的Wheel添加上对应的值 */
		wv_province.setCurrentItem(pid);
		// Current positions are set only after every adapter exists, so each index points into the
		// list already loaded for it.
		wv_city.setCurrentItem(cid);
		wv_area.setCurrentItem(aid);
	}

	/** 添加点击监听 */
	public void addClickListener(UserAddrClickListener listener) {
		// Only one listener is kept; a later call replaces the earlier one. With none set, button
		// taps do nothing.
		onClickListener = listener;
	}

	/**
	 * doOK receives the names at the three wheel positions. Nothing in this class dismisses the
	 * dialog on either button.
	 */
	public interface UserAddrClickListener {
		public void doOK(String prov, String city, String area);

		public void doCancel();
	}

	/** 监听点击事件 */
	private class clickListener implements View.OnClickListener {
		/**
		 * Both buttons share this class and are told apart by view id.
		 */
		@Override
		public void onClick(View v) {

			if (onClickListener != null) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_bottom1_addr: {
					int provId = wv_province.getCurrentItem();
					// Each name is taken from the array currently shown, using its wheel's current
					// index.
					String cProv = provList[provId];
					int cityId = wv_city.getCurrentItem();
					String cCity = cityList[cityId];
					int areaId = wv_area.getCurrentItem();
					String cArea = areaList[areaId];
					onClickListener.doOK(cProv,cCity,cArea);
				}
					break;
				case R.id.tv_bottom2_addr:
					onClickListener.doCancel();
					break;
				}
			}
		}
	};

}
