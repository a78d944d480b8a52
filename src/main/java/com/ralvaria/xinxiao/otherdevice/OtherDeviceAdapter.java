/*
 * Lists external devices, one row per DeviceInfo added through addItem. Tapping a row's arrow
 * collapses every tracked row, then expands this one and fills it with a header row plus the
 * readings DBOtherDevice finds for the device type, rendered through OtherDeviceDataAdapter. The
 * row's button asks the owning activity to start a blood pressure or weight connection, passing
 * callbacks that switch the Bluetooth icon, or opens the SDK's MainActivity for type 2.
 */
package com.ralvaria.xinxiao.otherdevice;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.com.c208sdk.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.otherdevice.db.DBOtherDevice;
import com.ralvaria.xinxiao.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部设备适配器
 */
public class OtherDeviceAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<DeviceInfo> deviceInfos = null;
	private OtherDeviceMainActivity mOtherDeviceMainActivity = null;
	private DBOtherDevice dbOtherDevice = null;

	/**
	 * Every holder inflated so far, kept so the expand handler can collapse all rows. Recycled
	 * views reuse their existing holder, so no duplicates are added.
	 */
	private List<ViewHolder> mViewHolder = new ArrayList<OtherDeviceAdapter.ViewHolder>();

	public OtherDeviceAdapter(OtherDeviceMainActivity otherDeviceMainActivity) {
		mOtherDeviceMainActivity = otherDeviceMainActivity;
		this.dbOtherDevice = new DBOtherDevice(mOtherDeviceMainActivity);
		this.deviceInfos = new ArrayList<DeviceInfo>();
		this.mInflater = mOtherDeviceMainActivity.getLayoutInflater();
	}

	/**
	 * 获取列表长度
	 * 
	 * @return 返回长度
	 */
	@Override
	public int getCount() {
		return this.deviceInfos.size();
	}

	/**
	 * 按照下标获取对象
	 * 
	 * @param position
	 *            下标
	 */
	@Override
	public Object getItem(int position) {

		return this.deviceInfos.get(position);
	}

	/**
	 * 查询下表
	 * 
	 * @return 返回下表
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 增加数据到列表中
	 * 
	 * @param item
	 *            需要增加的条目
	 */
	public void addItem(DeviceInfo item) {
		this.deviceInfos.add(item);
		notifyDataSetChanged();
	}

	/**
	 * 布局的加载
	 * 
	 * @param position
	 *            下标排序
	 * @param convertView
	 *            原始视图
	 * @param parent
	 *            视图组
	 * @return 返回视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new view gets a holder stored as its tag; a recycled view returns the holder it was
		// given earlier.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.other_device_main_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			mViewHolder.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DeviceInfo info = (DeviceInfo) getItem(position);// 返回列表信息
		holder.tv_deviceName.setText(info.title);
		final LinearLayout lir_childItems = holder.lir_childItems;
		final MyListView lst_Device_data = holder.lst_Device_data;
		final ImageView blueView = holder.iv_blue_img;

		final ImageView iv_blue_right_img = holder.iv_blue_right_img;
		final ViewHolder finalViewHolder = holder;
		// Listeners are set again on each bind so they capture the DeviceInfo at the current
		// position, not one left over from an earlier use of a recycled view.
		holder.iv_blue_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow's tag records its state: "90" means expanded, so a second tap
				// collapses just this row and stops.
				if (iv_blue_right_img.getTag() != null) {
					iv_blue_right_img.getTag().toString();
					if (iv_blue_right_img.getTag().toString() == "90") {
						iv_blue_right_img.setRotation(0);
						iv_blue_right_img.setTag("0");
						lir_childItems.setVisibility(View.GONE);

						return;
					}
				}
				// Collapsing all tracked rows first keeps at most one row expanded.
				for (ViewHolder holder : mViewHolder) {
					holder.lir_childItems.setVisibility(View.GONE);
					holder.iv_blue_right_img.setRotation(0);
					holder.iv_blue_right_img.setTag("0");
				}
				iv_blue_right_img.setRotation(90);
				iv_blue_right_img.setTag("90");// 向右旋转
				lir_childItems.setVisibility(View.VISIBLE);

				// The title row goes in at index 0, so the data adapter's first row shows column
				// names and the readings follow.
				DeviceDataInfo info1 = inintTitleData(info.type);
				List<DeviceDataInfo> deviceListData = dbOtherDevice
						.find(info.type);
				deviceListData.add(0, info1); // 表头

				OtherDeviceDataAdapter adapter = new OtherDeviceDataAdapter(
						mOtherDeviceMainActivity, deviceListData, info.type);
				int count = adapter.getCount();
				// Views are built one by one and added to the LinearLayout directly; clearing it
				// first stops repeated expands from stacking copies.
				finalViewHolder.lir_childItems_Content.removeAllViews();
				for (int i = 0; i < count; i++) {
					View vdx = adapter.getView(i, null, null);
					finalViewHolder.lir_childItems_Content.addView(vdx);
				}

			}
		});

		holder.btn_ble_refdata.setOnClickListener(new View.OnClickListener() {// 按钮监听
					@Override
					public void onClick(View v) {

						// Types 0 and 1 connect through the activity, type 2 opens the SDK screen,
						// and any other type does nothing.
						if (info.type == 0) {// 血压仪
							mOtherDeviceMainActivity
									.StartConnectionBlood(new IBlueConnectioned() {
												@Override
												public void ConnCompled() {
													blueView.setBackgroundResource(
															R.drawable.blueico_check);// 设置视图背景
												}

												@SuppressWarnings("deprecation")
												@Override
												public void Closed() {
													Log.i("iii", "in -Closed");
													blueView.setBackgroundResource(
															R.drawable.blueico);// 设置视图背景
												// Closing the blood pressure link also releases its
												// manager and asks the list to redraw. The weight
												// callback below releases its manager but does not
												// redraw.
												mOtherDeviceMainActivity
														.disconnectBloodPressureManager();
													notifyDataSetChanged();// 动态改变数据
												}
											});
						} else if (info.type == 1) {// 体重仪
							mOtherDeviceMainActivity
									.StartConnectionWeight(new IBlueConnectioned() {
												@Override
												public void ConnCompled() {
													blueView.setBackgroundResource(
															R.drawable.blueico_check);// 设置视图背景
												}

												@Override
												public void Closed() {
													blueView.setBackgroundResource(
															R.drawable.blueico);// 设置视图背景
													mOtherDeviceMainActivity
															.disconnectWeightManager();
												}
											});

						} else if (info.type == 2) {
							Intent intent = new Intent(
									mOtherDeviceMainActivity,
									MainActivity.class);
							mOtherDeviceMainActivity.startActivity(intent);
						}

					}

				});
		return convertView;
	}

	/**
	 * 子列转义
	 * 
	 * @param type
	 *            对应类型
	 * @return 返回信息
	 */
	private DeviceDataInfo inintTitleData(int type) {
		// Builds the column titles for type 0 or 1; any other type leaves all three strings null.
		DeviceDataInfo info = new DeviceDataInfo();
		if (type == 0) {
			info.item0Str = "舒张压";
			info.item1Str = "收缩压";
			info.item3 = "测量时间";
		} else if (type == 1) {
			info.item0Str = "体重";
			info.item1Str = "BMI";
			info.item3 = "测量时间";
		}
		return info;
	}

	// 实体类
	class ViewHolder {
		/**
		 * Caches the row's view lookups so getView skips findViewById on recycled rows.
		 */
		ImageView iv_blue_img = null;// 蓝牙图标
		Button btn_ble_refdata = null;// 获取数据按钮
		ImageButton iv_blue_right_img = null;// 图标
		TextView tv_deviceName = null;// 设备名称
		LinearLayout lir_childItems = null;// 加载数据视图
		MyListView lst_Device_data = null;// 子列加载视图
		LinearLayout lir_childItems_Content;

		public ViewHolder(View convertView) {
			iv_blue_img = (ImageView) convertView
					.findViewById(R.id.iv_blue_img);// 获取图标ID
			btn_ble_refdata = (Button) convertView
					.findViewById(R.id.btn_ble_refdata);// 获取刷新按钮id
			iv_blue_right_img = (ImageButton) convertView
					.findViewById(R.id.iv_blue_right_img);//  获取图标ID
			tv_deviceName = (TextView) convertView
					.findViewById(R.id.tv_deviceName);// 获取名称ID
			lir_childItems = (LinearLayout) convertView
					.findViewById(R.id.lir_childItems);// 获取数据布局ID
			lir_childItems_Content = (LinearLayout) convertView
					.findViewById(R.id.lir_childItems_Content);//  获取数据内容ID
			lst_Device_data = (MyListView) convertView
					.findViewById(R.id.lst_Device_data);// 获取数据数量ID
		}
	}

}
