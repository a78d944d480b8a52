/*
 * Shows a full-screen, display-only dialog listing the devices in a caller-supplied list with a
 * bind-state label per row. onCreate calls init, which inflates the layout, binds the title bar
 * and two buttons, attaches MyListAdapter when the list is non-null, and sizes the window to the
 * display. Rows react to no taps; only the title-bar back area and the two buttons act, forwarding
 * to the registered MacListNoItemClickListener as doClose or doWelcome. Without a registered
 * listener the clicks do nothing.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
 * 无需连接的设备
 */
public class DialogMacListNo extends Dialog {
	private Context context;
	private MacListNoItemClickListener itemClickListener;
	
	//头
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;// 返回
	private TextView tv_usertitle_title = null;// 标题
	private TextView tv_usertitle_btn = null;// 按钮
	private ListView listView = null;
	private Button bt_btn1_maclist_no = null;
	private Button bt_btn2_maclist_no = null;
	
	/**
	 * Default of 1920 until init stores the display height; each row holder reads it when the row
	 * view is created.
	 */
	private int factHeight = 1920;
	/**
	 * The caller's list reference, handed unchanged to the adapter; null means no adapter is
	 * attached.
	 */
	private List<DeviceMacInfo> blueList = null;
	private MyListAdapter adapter = null;

	/**
	 * bl may be null, leaving the list view empty.
	 */
	public DialogMacListNo(Context context,List<DeviceMacInfo> bl) {
		super(context, R.style.CustomDialog);
		this.context = context;
		blueList = bl;
	}

	public void addMacListItemClickListener(
			MacListNoItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_maclist_no, null);
		// findViewById on a Dialog searches the content view, so the view must be set before the
		// lookups that follow.
		setContentView(view);
		
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		
		tv_usertitle_title.setText("发现设备");
		tv_usertitle_btn.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.lv_maclist_no);
		bt_btn1_maclist_no = (Button) view.findViewById(R.id.bt_btn1_maclist_no);
		bt_btn2_maclist_no = (Button) view.findViewById(R.id.bt_btn2_maclist_no);
		
		if(blueList != null)
		  showMacView();
		
		ll_usertitle_leftimg.setOnClickListener(new clickListener());
		bt_btn1_maclist_no.setOnClickListener(new clickListener());
		bt_btn2_maclist_no.setOnClickListener(new clickListener());

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		
		// Kept so that row heights scale to the real screen height instead of the 1920 default.
		factHeight = d.heightPixels;
		lp.height = d.heightPixels; // 高度设置为屏幕
		lp.width = d.widthPixels; // 宽度设置为屏幕
		dialogWindow.setAttributes(lp);
	}

	// 显示设备表
	private void showMacView() {
		adapter = new MyListAdapter(context);
		adapter.setItems(blueList);
		// No item-click listener is attached, so rows only display and nothing is selected.
		listView.setAdapter(adapter);
	}

	// ListView Adapter
	public class MyListAdapter extends BaseAdapter {
		/**
		 * Begins as an empty list and is swapped by setItems for the dialog's list, so addItem and
		 * deleteItem alter the caller's list too.
		 */
		private List<DeviceMacInfo> items;
		private LayoutInflater mInflater;
		private Context context;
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
		 * Index-based removal; positions after pos move down by one.
		 */
		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * No notification is sent; showMacView calls this before setAdapter, so the first draw
		 * already uses the list.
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
		 * A single row type, which is why getView switches only on case 0.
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
				// Inflates and caches a holder only for new rows; recycled rows reuse the holder
				// stored in their tag.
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

				// Status 1 or 2 shows "绑定" in the layout's default colour; any other status shows
				// "已绑定" in grey.
				if(ss == 1 || ss == 2){
				    holder_ttt.stauts.setText("绑定");
				    // Restoring the saved colours matters because a recycled row may still be grey
				    // from an earlier device.
				    holder_ttt.stauts.setTextColor(holder_ttt.statusColors);
				}else{
					holder_ttt.stauts.setText("已绑定");
					holder_ttt.stauts.setTextColor(context.getResources().getColor(R.color.dialog_hasbind_color));
				}

				break;
			}
			return convertView;
		}

	}

	// ViewHolder_ttt
	private class ViewHolder_ttt {
		TextView name, mac, stauts;
		/**
		 * Text colours read from the status view at inflation, the default used to undo the grey
		 * colour.
		 */
		ColorStateList statusColors;
		LinearLayout ll_top;

		public ViewHolder_ttt(View view) {
			name = (TextView) view.findViewById(R.id.tv_macname);
			mac = (TextView) view.findViewById(R.id.tv_macaddr);
			stauts = (TextView) view.findViewById(R.id.tv_macstatus);
			statusColors = stauts.getTextColors();
			ll_top = (LinearLayout) view.findViewById(R.id.ll_macitem);
			
			// 表项高度按 1920 高屏幕上的 136 像素等比缩放
			int height = factHeight * 136 / 1920;
			// Example: on a 2400-pixel display the row is 2400*136/1920 = 170 pixels, truncated by
			// integer division; the cast needs ll_macitem's parent to be a LinearLayout.
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
			llayoutParams.height = height;

			ll_top.setLayoutParams(llayoutParams);
		}
	}

	
	/**
	 * Callbacks for the dialog's buttons; both the title-bar back area and the first button map to
	 * doClose.
	 */
	public interface MacListNoItemClickListener{
		// 关闭
		public void doClose();
		public void doWelcome();
	}

	/**
	 * Routes each click by view id; it is stateless, so one instance per view behaves the same.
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
			 // The first button closes, just like the title-bar back area.
			 case R.id.bt_btn1_maclist_no: //关闭
				 if (itemClickListener != null)
					 itemClickListener.doClose();
				 break;
			 // The second button calls doWelcome.
			 case R.id.bt_btn2_maclist_no:
				 if (itemClickListener != null){
					 itemClickListener.doWelcome();
				 }
				 break;
		 	}
		}
	}

}
