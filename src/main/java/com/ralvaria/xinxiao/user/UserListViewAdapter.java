/*
 * Builds the rows of an Android list from a list of UserListViewItem. For each row it picks a
 * layout by the item's style code, 3 through 16, and fills it from the item's image, titles,
 * button text, switch state or address fields. Each getView call first recomputes the usable
 * screen height: the display height, minus the navigation bar when the platform reports one. It
 * then scales the row's top bar from a 1920-pixel design height. addItem and deleteItem notify the
 * list, while setItems swaps the list silently.
 */
package com.ralvaria.xinxiao.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import java.util.ArrayList;
import java.util.List;

public class UserListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserListViewItem> items;
	private Context context;
	private int topPos;
	private DisplayMetrics outMetrics;
	private int fontsize = 46;
	private int titlefontsize = 54;
	/**
	 * Usable screen height in pixels. It is zero until the first getView call, which refreshes it
	 * through setFactHeight.
	 */
	private int factHeight = 0;
	
	/**
	 * Starts with an empty list. The metrics object is read again on every getView, so its
	 * heightPixels at that moment sets the row heights.
	 */
	public UserListViewAdapter(Context context,DisplayMetrics outMetrics) {
		this.context = context;
		this.items = new ArrayList<UserListViewItem>();
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.outMetrics = outMetrics;
	}
	
	/**
	 * Appends the item and notifies the list so the new row is drawn.
	 */
	public void addItem(UserListViewItem item){
		this.items.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes by index. An index outside 0 to size-1 throws from the list before any notification
	 * happens.
	 */
	public void deleteItem(int pos){
		this.items.remove(pos);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the backing list without notifying, so the caller must refresh the list afterwards.
	 * Later addItem and deleteItem calls change the caller's own list object.
	 */
	public void setItems(List<UserListViewItem> items){
		this.items = items;
	}
	
	public void setTopPos(int topPos) {
		this.topPos = topPos;
	}
	
	public void setFontSize(int fontsize){
		this.fontsize = fontsize;
	}
	
	public void setTitlefontsize(int fontsize){
		this.titlefontsize = fontsize;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public UserListViewItem getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids of later rows shift after deleteItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row view is inflated on every call; convertView is not reused. Because of this, no
		// state carries over from a previous row.
		View curView = null;
		
		// 初始化界面实际高度
		setFactHeight();

		// Throws if position is outside the current list.
		int curStyle = this.items.get(position).getStyle();

		// 样式判断（根据item的样式决定layout）
		switch (curStyle) {
		// 图片+标题+按钮（按钮进入设备评论画面）
		case 3:
			curView = mInflater.inflate(
					R.layout.listitem_user_i_t_b, null);
			
			ImageView lefticon = (ImageView) curView.findViewById(R.id.iv_imgshow_itb);
			lefticon.setImageResource(this.items.get(position).getImageId());

			final Button rightBtn = (Button) curView.findViewById(R.id.iv_btn_itb);
			rightBtn.setText(this.items.get(position).getButtonText());

			// 顶栏
			int height_itb = (this.factHeight) * 300 / 1920;
			LinearLayout ll_top_itb = ((LinearLayout) curView
					.findViewById(R.id.ll_user_top_itb));
			// The cast requires the top bar's parent in the layout to be a LinearLayout; otherwise
			// it throws ClassCastException.
			LinearLayout.LayoutParams llayoutParams_itb = (LinearLayout.LayoutParams) ll_top_itb
					.getLayoutParams();
			llayoutParams_itb.height = height_itb;
			// Setting the params again makes the changed height take effect.
			ll_top_itb.setLayoutParams(llayoutParams_itb);
			
			TextView title = (TextView) curView.findViewById(R.id.tv_title_itb);
			title.setText(this.items.get(position).getTitle());

			// Opens UserDeviceCommentActivity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is
			// already in the task, the activities above it are finished instead of a new copy
			// being stacked.
			rightBtn.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		    			Intent intent = new Intent();
		    			intent.setClass(context, UserDeviceCommentActivity.class);
		    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			context.startActivity(intent);
		            }  
		        });  
			
			break;
		case 4:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_i_t_s, null);

			ImageView img_its = ((ImageView) curView.findViewById(R.id.iv_image_its));
			img_its.setImageResource(this.items.get(position).getImageId());
			
			// 顶栏
			int height_its = (this.factHeight) * 180 / 1920;
			LinearLayout ll_top_its = ((LinearLayout) curView
					.findViewById(R.id.ll_userset_top_its));
			LinearLayout.LayoutParams llayoutParams_its = (LinearLayout.LayoutParams) ll_top_its
					.getLayoutParams();
			llayoutParams_its.height = height_its;
			ll_top_its.setLayoutParams(llayoutParams_its);

			TextView title_leftline_its = (TextView) curView.findViewById(R.id.tv_title_its);
			title_leftline_its.setText(this.items.get(position).getTitle());
			
			CheckBox switch_its = (CheckBox) curView.findViewById(R.id.tb_switch_its);
			// Only shows the item's flag. No listener writes a toggle back to the item.
			switch_its.setChecked(this.items.get(position).isSwitchFlag());

			break;
		case 5:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_i_t_a, null);

			ImageView img_ita = (ImageView) curView.findViewById(R.id.iv_image_ita);
			img_ita.setImageResource(this.items.get(position).getImageId());
			
			// 顶栏
			int height_ita = (this.factHeight) * 180 / 1920;
			LinearLayout ll_top_ita = ((LinearLayout) curView
					.findViewById(R.id.ll_userset_top_ita));
			LinearLayout.LayoutParams llayoutParams_ita = (LinearLayout.LayoutParams) ll_top_ita
					.getLayoutParams();
			llayoutParams_ita.height = height_ita;
			ll_top_ita.setLayoutParams(llayoutParams_ita);

			TextView title_leftline_ita = (TextView) curView.findViewById(R.id.tv_title_ita);
			title_leftline_ita.setText(this.items.get(position).getTitle());
			
			break;
		case 6:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_t_s_t, null);

			// 顶栏
			int height_tst = (this.factHeight) * 321 / 1920;
			LinearLayout ll_top_tst = ((LinearLayout) curView
					.findViewById(R.id.ll_userset_firsttop_tst));
			LinearLayout.LayoutParams llayoutParams_tst = (LinearLayout.LayoutParams) ll_top_tst
					.getLayoutParams();
			llayoutParams_tst.height = height_tst;
			ll_top_tst.setLayoutParams(llayoutParams_tst);

			CheckBox switch_tst = (CheckBox) curView.findViewById(R.id.tb_switch_tst);
			switch_tst.setChecked(this.items.get(position).isSwitchFlag());
			
			break;
			// 直通栏
		case 7:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_t_e, null);

			// 顶栏
			int height_te = (this.factHeight) * 243 / 1920;
			LinearLayout ll_top_te = ((LinearLayout) curView.findViewById(R.id.ll_userset_firsttop_te));
			LinearLayout.LayoutParams llayoutParams_te = (LinearLayout.LayoutParams) ll_top_te
					.getLayoutParams();
			llayoutParams_te.height = height_te;
			ll_top_te.setLayoutParams(llayoutParams_te);
			
			TextView title_te = (TextView) curView.findViewById(R.id.tv_title_te);
			title_te.setText(this.items.get(position).getTitle());
			
			break;
			// 两栏（标题+text）
		case 8:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_t_t, null);
			
			// 顶栏
			int height_tt = (this.factHeight) * 243 / 1920;
			LinearLayout ll_top_tt = ((LinearLayout) curView.findViewById(R.id.ll_userset_firsttop_tt));
			LinearLayout.LayoutParams llayoutParams_tt = (LinearLayout.LayoutParams) ll_top_tt
					.getLayoutParams();
			llayoutParams_tt.height = height_tt;
			ll_top_tt.setLayoutParams(llayoutParams_tt);
			
			TextView title_tt = (TextView) curView.findViewById(R.id.tv_title_tt);
			title_tt.setText(this.items.get(position).getTitle());;
			
			EditText sectitle = (EditText) curView.findViewById(R.id.tv_sectitle_tt);
			// The EditText starts from secTitle. Text typed into it is not copied back to the item
			// here.
			sectitle.setText(this.items.get(position).getSecTitle());;
			
			break;
		case 9:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_t_e_b, null);
			// 顶栏
			int height_teb = (this.factHeight) * 243 / 1920;
			LinearLayout ll_top_teb = ((LinearLayout) curView.findViewById(R.id.ll_userset_firsttop_teb));
			LinearLayout.LayoutParams llayoutParams_teb = (LinearLayout.LayoutParams) ll_top_teb
					.getLayoutParams();
			llayoutParams_teb.height = height_teb;
			ll_top_teb.setLayoutParams(llayoutParams_teb);
			
			TextView title_teb = (TextView) curView.findViewById(R.id.tv_title_teb);
			title_teb.setText(this.items.get(position).getTitle());
			
			final Button rightBtn_teb = (Button) curView.findViewById(R.id.bt_btn_teb);
			rightBtn_teb.setText(this.items.get(position).getButtonText());
			
			break;
		case 10:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_button, null);
			// 顶栏
			int height_btn = (this.factHeight) * 116 / 1920;
			LinearLayout ll_top_btn = ((LinearLayout) curView.findViewById(R.id.ll_userset_top_button));
			LinearLayout.LayoutParams llayoutParams_btn = (LinearLayout.LayoutParams) ll_top_btn
					.getLayoutParams();
			llayoutParams_btn.height = height_btn;
			ll_top_btn.setLayoutParams(llayoutParams_btn);
			
			final Button rightBtn_btn = (Button) curView.findViewById(R.id.bt_okbtn_button);
			rightBtn_btn.setText(this.items.get(position).getButtonText());
					
			break;
			// 空白栏
		case 11:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_none, null);

			// 顶栏
			int height_none = (this.factHeight) * this.items.get(position).getNoneHeight() / 1920;
			LinearLayout ll_top_none = ((LinearLayout) curView.findViewById(R.id.ll_userset_firsttop_none));
			LinearLayout.LayoutParams llayoutParams_none = (LinearLayout.LayoutParams) ll_top_none
					.getLayoutParams();
			llayoutParams_none.height = height_none;
			ll_top_none.setLayoutParams(llayoutParams_none);
			
			break;
			// 地址栏
		case 12:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_addr, null);

			// 顶栏
			int height_addr = (this.factHeight) * 411 / 1920;
			LinearLayout ll_top_addr = ((LinearLayout) curView.findViewById(R.id.ll_userset_top_addr));
			LinearLayout.LayoutParams llayoutParams_addr = (LinearLayout.LayoutParams) ll_top_addr
					.getLayoutParams();
			llayoutParams_addr.height = height_addr;
			ll_top_addr.setLayoutParams(llayoutParams_addr);
			
			TextView username = (TextView) curView.findViewById(R.id.tv_name_addr);
			username.setText(this.items.get(position).getEditUser());
			
			TextView phoneStr = (TextView) curView.findViewById(R.id.tv_phone_addr);
			phoneStr.setText(this.items.get(position).getEditPhone());
			
			TextView detailAddr = (TextView) curView.findViewById(R.id.tv_detail_addr);
			detailAddr.setText(this.items.get(position).getEditAddrDetail());
			
			// Only ever checks the box. A false flag leaves the state the freshly inflated layout
			// declares.
			if(this.items.get(position).isSwitchFlag()==true){
				CheckBox defaultAddr = (CheckBox)curView.findViewById(R.id.cb_default_addr);
				defaultAddr.setChecked(true);
			}
			
			break;
			// 地址新增
	    case 13:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_new_addr, null);

			// 顶栏
			int height_naddr = (this.factHeight) * 136 / 1920;
			LinearLayout ll_top_naddr = ((LinearLayout) curView.findViewById(R.id.ll_userset_top_newaddr));
			LinearLayout.LayoutParams llayoutParams_naddr = (LinearLayout.LayoutParams) ll_top_naddr
					.getLayoutParams();
			llayoutParams_naddr.height = height_naddr;
			ll_top_naddr.setLayoutParams(llayoutParams_naddr);
			
			break;
			// 内容栏两栏（右侧是edittext）
		case 14:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_h_t_e, null);

			// 顶栏
			int height_htt = (this.factHeight) * 136 / 1920;
			LinearLayout ll_top_htt = ((LinearLayout) curView.findViewById(R.id.ll_userset_top_hte));
			LinearLayout.LayoutParams llayoutParams_htt = (LinearLayout.LayoutParams) ll_top_htt
					.getLayoutParams();
			llayoutParams_htt.height = height_htt;
			ll_top_htt.setLayoutParams(llayoutParams_htt);
			
			TextView lefttitle_hte = (TextView) curView.findViewById(R.id.tv_title_hte);
			lefttitle_hte.setText(this.items.get(position).getTitle());
			
			EditText rightDetail_hte = (EditText) curView.findViewById(R.id.et_detail_hte);
			rightDetail_hte.setText(this.items.get(position).getSecTitle());
			
			break;
			
			// 内容栏两栏（右侧是不可编辑的textview）
		case 15:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_h_t_t_a, null);

			// 顶栏
			int height_htta = (this.factHeight) * 136 / 1920;
			LinearLayout ll_top_htta = ((LinearLayout) curView.findViewById(R.id.ll_userset_top_htta));
			LinearLayout.LayoutParams llayoutParams_htta = (LinearLayout.LayoutParams) ll_top_htta
					.getLayoutParams();
			llayoutParams_htta.height = height_htta;
			ll_top_htta.setLayoutParams(llayoutParams_htta);
			
			TextView lefttitle_htta = (TextView) curView.findViewById(R.id.tv_title_htta);
			lefttitle_htta.setText(this.items.get(position).getTitle());
			
			TextView rightText_htta = (TextView) curView.findViewById(R.id.tv_detail_htta);
			rightText_htta.setText(this.items.get(position).getSecTitle());
			
			break;
		case 16:
			curView = mInflater.inflate(
					R.layout.listitem_user_set_h_t_me, null);

			// 顶栏
			int height_htmt = (this.factHeight) * 136 / 1920;
			LinearLayout ll_top_htmt = ((LinearLayout) curView.findViewById(R.id.ll_userset_top_htme));
			LinearLayout.LayoutParams llayoutParams_htmt = (LinearLayout.LayoutParams) ll_top_htmt
					.getLayoutParams();
			llayoutParams_htmt.height = height_htmt;
			ll_top_htmt.setLayoutParams(llayoutParams_htmt);
			
			TextView lefttitle_htme = (TextView) curView.findViewById(R.id.tv_title_htme);
			lefttitle_htme.setText(this.items.get(position).getTitle());
			
			EditText rightDetail_htme = (EditText) curView.findViewById(R.id.et_detail_htme);
			rightDetail_htme.setText(this.items.get(position).getSecTitle());
			
			break;
		default:
			break;
		}
		return curView;
	}
	
	/**
	 * UserView layout调整的初期高度
	 */
	private void setFactHeight(){
		
		// Stays zero when the platform has no such resources, so the full display height is used.
		int heightDifference = 0;
		
		Resources resources = this.context.getResources();  
		// getIdentifier returns 0 when the platform resource is absent, which the rid check below
		// skips.
		int rid = resources.getIdentifier("config_showNavigationBar", "bool",  
				"android");  
		if (rid > 0) {  
			boolean isT = resources.getBoolean(rid);
			if(isT){
		        // The device has a navigation bar 
		        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");  
		        if (resourceId > 0) {  
		        	// For example, heightPixels 1920 and a 126-pixel bar give factHeight 1794.
		        	heightDifference = resources.getDimensionPixelSize(resourceId);  
		        }  				
			}

		}  

		this.factHeight = this.outMetrics.heightPixels - heightDifference;
	}
}
