/*
 * Shows a full-screen dialog listing the devices in a caller-supplied list and lets the user pick
 * one to bind. onCreate calls init, which inflates the layout, binds the title bar and buttons,
 * attaches MyListAdapter over that list when it is non-null, and stretches the window to the
 * display size. A row tap checks the device status against the mode held in oper; an allowed tap
 * stores the row in curMacPos, highlights it and enables the bind button. Title-bar and button
 * clicks go to the registered MacListItemClickListener as close, rescan, or doSetMac with the
 * chosen device's fields. With no listener registered, taps and clicks do nothing.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.device.DeviceMacInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示可连接的设备
 */
public class DialogMacList extends Dialog {
	private Context context;
	private MacListItemClickListener itemClickListener;
	/**
	 * Mode set by the constructor: 1 makes only status-1 devices selectable, 2 makes status 1 or 2
	 * selectable, and any other value makes no row selectable.
	 */
	private int oper = 1;
	
	//头
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;// 返回
	private TextView tv_usertitle_title = null;// 标题
	private TextView tv_usertitle_btn = null;// 按钮
	private ListView listView = null;
	private Button bt_maclist_bind = null;//绑定
	private Button bt_maclist_rescan = null;//主动搜索
	
	/**
	 * Starts at 1920 and is replaced by the display height in init; each ViewHolder reads it when
	 * a row view is created, to scale the row height.
	 */
	private int factHeight = 1920;
	/**
	 * The caller's list itself, not a copy: the adapter keeps this same reference, and curMacPos
	 * indexes into it.
	 */
	private List<DeviceMacInfo> blueList = null;
	private MyListAdapter adapter = null;
	
	/**
	 * Position of the chosen row in blueList, or -1 while nothing allowed has been tapped.
	 */
	private int curMacPos = -1;

	/**
	 * bl may be null, in which case init attaches no adapter and no row-click handler; ori becomes
	 * oper.
	 */
	public DialogMacList(Context context,List<DeviceMacInfo> bl,int ori) {
		super(context, R.style.CustomDialog);
		this.context = context;
		blueList = bl;
		oper = ori;
	}

	public void addMacListItemClickListener(
			MacListItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_maclist, null);
		// findViewById on a Dialog searches its content view, so this must run before the lookups
		// below.
		setContentView(view);
		
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		
		tv_usertitle_title.setText("发现设备");
		tv_usertitle_btn.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.maclist_lv);
		bt_maclist_bind = (Button) view.findViewById(R.id.bt_maclist_bind);
		bt_maclist_rescan = (Button) view.findViewById(R.id.bt_maclist_rescan);
		
		// With a null list the ListView stays empty and rows can never be selected.
		if(blueList != null)
		  showMacView();
		
		ll_usertitle_leftimg.setOnClickListener(new clickListener());
		bt_maclist_bind.setOnClickListener(new clickListener());
		bt_maclist_rescan.setOnClickListener(new clickListener());
		bt_maclist_rescan.setClickable(true);
		// This must follow setOnClickListener, which makes a view clickable again; the bind button
		// stays disabled until an allowed row is tapped.
		bt_maclist_bind.setClickable(false);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// Stored so that row heights scale to this screen rather than to the 1920 default.
		factHeight = d.heightPixels;
		lp.height = d.heightPixels; // 高度设置为屏幕
		lp.width = d.widthPixels; // 宽度设置为屏幕
		dialogWindow.setAttributes(lp);
	}

	// 显示设备表
	private void showMacView() {
		adapter = new MyListAdapter(context);
		adapter.setItems(blueList);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a registered listener a tap does not even select or highlight the row.
				if (itemClickListener != null) {
					boolean isCanClick = false;
					// Any exception while reading the status, for example from a position outside
					// the list, leaves isCanClick false and the tap is ignored.
					try{
						int status = blueList.get(position).getStatus();
						// Example: a status-2 device cannot be chosen when oper is 1, but can be
						// when oper is 2.
						if (oper == 1) {
							if (status == 1)
								isCanClick = true;
						} else if (oper == 2) {
							if (status == 1 || status == 2)
								isCanClick = true;
						}
					}catch(Exception e){}
					
					if(isCanClick){
						curMacPos = position;
						// Nothing here disables the button again, so after one allowed tap it
						// stays enabled.
						bt_maclist_bind.setBackground(context.getResources().getDrawable(R.drawable.btn_register_white));
						bt_maclist_bind.setClickable(true);
						adapter.setSelectItem(position);
						// Makes the ListView rebuild its rows so that the highlight moves to the
						// new selectItem.
						adapter.notifyDataSetInvalidated();
					}
				}
			}
		});
	}

	// ListView Adapter
	public class MyListAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list; setItems replaces it with the dialog's blueList reference, so
		 * addItem and deleteItem also change that list.
		 */
		private List<DeviceMacInfo> items;
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * Row drawn with the highlight background; -1 highlights none.
		 */
		private int selectItem = -1;
		static final int STYLE_TTT = 0;
		static final int VIEW_TYPE_COUNT = 1;

		public MyListAdapter(Context c) {
			this.context = c;
			items = new ArrayList<DeviceMacInfo>();

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(DeviceMacInfo it) {
			items.add(it);
			notifyDataSetChanged();
		}

		/**
		 * Removes by index, so later positions shift down by one.
		 */
		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify; here it is called before setAdapter, so the first layout already sees
		 * the list.
		 */
		public void setItems(List<DeviceMacInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DeviceMacInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only one row type exists, so getView's switch handles only case 0.
		 */
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
				return STYLE_TTT;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder_ttt holder_ttt;
			switch (type) {
			case 0:
				// Reuses a recycled row and the holder kept in its tag instead of inflating and
				// looking up views again.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.maclist_item, null);
					holder_ttt = new ViewHolder_ttt(convertView);
					convertView.setTag(holder_ttt);
				} else {
					holder_ttt = (ViewHolder_ttt) convertView.getTag();
				}
				holder_ttt.name.setText(items.get(position).getName());
				holder_ttt.mac.setText(items.get(position).getAddr());
				int ss = items.get(position).getStatus();
				// Resets the status colour to the layout default first, because a recycled row may
				// still carry the grey colour set for an earlier device.
				holder_ttt.stauts.setTextColor(holder_ttt.stautsColors);
				// Labels by mode: with oper 1, status 1 is bindable, 2 not bindable, others bound;
				// with oper 2, 1 or 2 are bindable; any other mode shows 1 or 2 as not bindable;
				// the grey colour marks every non-bindable label.
				if(oper == 1){
					if(ss == 1){
					    holder_ttt.stauts.setText("可绑定");
					}else if(ss == 2){
						holder_ttt.stauts.setText("不可绑定");
						holder_ttt.stauts.setTextColor(context.getResources().getColor(R.color.dialog_hasbind_color));
					}else{
						holder_ttt.stauts.setText("已绑定");
						holder_ttt.stauts.setTextColor(context.getResources().getColor(R.color.dialog_hasbind_color));
					}
				}else if(oper == 2){
					if(ss == 1 || ss == 2){
					    holder_ttt.stauts.setText("可绑定");
					}else{
						holder_ttt.stauts.setText("已绑定");
						holder_ttt.stauts.setTextColor(context.getResources().getColor(R.color.dialog_hasbind_color));
					}
				}else{
					if(ss == 1 || ss == 2){
					    holder_ttt.stauts.setText("不可绑定");
					    holder_ttt.stauts.setTextColor(context.getResources().getColor(R.color.dialog_hasbind_color));
					}else{
						holder_ttt.stauts.setText("已绑定");
						holder_ttt.stauts.setTextColor(context.getResources().getColor(R.color.dialog_hasbind_color));
					}
				}
				// Background must be set in both branches so that a recycled row does not keep
				// another row's highlight.
				if (position == selectItem)
					convertView.setBackgroundColor(context.getResources().getColor(R.color.dialog_hasbind_bgcolor));
				else
					convertView.setBackgroundColor(Color.TRANSPARENT);

				break;
			}
			return convertView;
		}

	}

	// ViewHolder_ttt
	private class ViewHolder_ttt {
		TextView name, mac, stauts;
		/**
		 * Default status colours captured from the freshly inflated layout, used by getView to
		 * undo the grey colour.
		 */
		ColorStateList stautsColors;
		LinearLayout ll_top;

		public ViewHolder_ttt(View view) {
			name = (TextView) view.findViewById(R.id.tv_macname);
			mac = (TextView) view.findViewById(R.id.tv_macaddr);
			stauts = (TextView) view.findViewById(R.id.tv_macstatus);
			stautsColors = stauts.getTextColors();
			ll_top = (LinearLayout) view.findViewById(R.id.ll_macitem);
			
			// 表项高度按 1920 高屏幕上的 136 像素等比缩放
			int height = factHeight * 136 / 1920;
			// On a 2400-pixel-high display the row becomes 2400*136/1920 = 170 pixels, since
			// integer division drops the fraction; the cast requires ll_macitem to sit inside a
			// LinearLayout.
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
			llayoutParams.height = height;

			ll_top.setLayoutParams(llayoutParams);
		}
	}

	/**
	 * Callbacks the dialog raises from the title bar and buttons; doSetMac receives the chosen
	 * device's name, address, sn and status.
	 */
	public interface MacListItemClickListener{
		// 关闭
		public void doClose();
		// 重新搜索
		public void doReSearchBluetooth();
		//绑定
		public void doSetMac(String name,String addr,String sn,int sts);
	}

	/**
	 * Dispatches on the clicked view's id; it holds no state, so the separate instance made for
	 * each button behaves the same.
	 */
	private class clickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
		 	switch(id){
			 case R.id.ll_usertitle_leftimg: //关闭
				 if (itemClickListener != null)
					 itemClickListener.doClose();
				 break;
			 case R.id.bt_maclist_rescan:
				 if (itemClickListener != null)
					 itemClickListener.doReSearchBluetooth();
				 break;
			 case R.id.bt_maclist_bind:
				 if (itemClickListener != null){
				 	try{
				 		// If curMacPos is -1 or past the end of the list, get throws, the
				 		// exception is swallowed and no callback is made.
				 		itemClickListener.doSetMac(blueList.get(curMacPos).getName(),blueList.get(curMacPos).getAddr(),blueList.get(curMacPos).getSn(), blueList.get(curMacPos).getStatus());
				 	}catch(Exception e){
				 		
				 	}
				 }
				 break;
		 	}
		}
	}

}
