/*
 * Shows the signed-in user's follow list with follow and fan counts, and lets the user drill into
 * a followed person, toggle "special follow", or swipe to unfollow. Loading is a chain of messages
 * on uiHandle: onResume posts a follow fetch, whose result (success or most failures) triggers a
 * fan fetch, which triggers doFinish to rebuild the list and load avatars. The follows list and
 * the items list are kept index-aligned, so a list position picks both the row and the model
 * behind it. Avatars are cached as PNG files on external storage, keyed by the avatar URL, with
 * the last-seen URL kept in a local friend database so a changed avatar is downloaded again.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.swipemenulistview.SwipeMenu;
import com.ralvaria.swipemenulistview.SwipeMenuCreator;
import com.ralvaria.swipemenulistview.SwipeMenuItem;
import com.ralvaria.swipemenulistview.SwipeMenuListView;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.friend.DBFriendUser;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.model.friend.FriendFansModel;
import com.ralvaria.xinxiao.model.friend.FriendFollowModel;
import com.ralvaria.xinxiao.model.friend.FriendUserModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fields are filled in onCreateView, and the follows and fans lists are replaced on each server
 * response.
 */
public class FriendFragment extends Fragment {
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels, computed once per view creation and used by both view
	 * holders to scale row heights.
	 */
	private int factHeight = 0;

	private LinearLayout ll_homefriend_headbar = null;
	
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private TextView tv_homefriend_follow_count = null;
	private TextView tv_homefriend_fans_count = null;

	private SwipeMenuListView lv_homefriend_list = null;
	
	private LinearLayout ll_homefriend_follow = null;
	private LinearLayout ll_homefriend_fans = null;
	
	private FollowListAdapter adapter = null;
	/**
	 * One row per entry in follows, in the same order, so index i in items and index i in follows
	 * describe the same person.
	 */
	private List<FriendListViewItem> items = null;
	
	/**
	 * What values uiHandle dispatches on; each async step ends by sending the next code.
	 */
	private final int CMD_FOLLOW_HTTP = 1;
	private final int CMD_FANS_HTTP = 2;
	private final int CMD_GET_FINISH = 3;
	private final int CMD_FOLLOW_REGET = 4;
	private final int CMD_DEL_SPEC_FOLLOW = 5;
	private final int CMD_ADD_SPEC_FOLLOW = 6;
	/**
	 * Replaced wholesale by parseFollowInfo and parseFanInfo, and null until the first successful
	 * response; doFinish treats null as an empty list.
	 */
	private List<FriendFollowModel> follows = null;
	private List<FriendFansModel> fans = null;
	
	private DBFriendUser dbFriendUser = null;
	
	/**
	 * First visible row saved before leaving or refreshing, so doFinish can scroll back to it
	 * after the list is rebuilt.
	 */
	private int mCurPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_friend, null);

		
		// Metrics must be read before setFactHeight, which subtracts from dm.heightPixels, and
		// before any view holder is built, since holders size rows from factHeight.
		dm = new DisplayMetrics();		
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();

		ll_homefriend_headbar = (LinearLayout)view.findViewById(R.id.ll_homefriend_headbar);
		
		ll_usertitle_head = (LinearLayout)view.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)view.findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)view.findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)view.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)view.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)view.findViewById(R.id.tv_usertitle_btn);
		iv_usertitle_returnback.setVisibility(View.GONE);
		tv_usertitle_title.setText("亲友圈");
		tv_usertitle_btn.setText("消息");
		
		tv_homefriend_follow_count = (TextView)view.findViewById(R.id.tv_homefriend_follow_count);
		tv_homefriend_fans_count = (TextView)view.findViewById(R.id.tv_homefriend_fans_count);
		
		ll_homefriend_follow = (LinearLayout)view.findViewById(R.id.ll_homefriend_follow);
        ll_homefriend_fans = (LinearLayout)view.findViewById(R.id.ll_homefriend_fans);

		lv_homefriend_list = (SwipeMenuListView)view.findViewById(R.id.lv_homefriend_list);

		// The adapter must exist before initListView, which hands it the items list and attaches
		// it to the list view.
		adapter = new FollowListAdapter(this.getActivity());

		initListView();
		setViewClick();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the load chain on each resume, including on return from a child screen, so counts
		// and rows are refreshed after any change made there.
		uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
	}

    /**
     * Rebuilds items from the current follows, reusing the same list object so the adapter, which
     * holds that reference, sees the new contents; on the first call follows is null and the list
     * is empty.
     */
    private void initListView()
    {
    	if (items == null) {
    		items = new ArrayList<FriendListViewItem>();
    	} else {
    		items.clear();
    	}

    	if (follows != null && follows.size()>0) {
    		for (int i=0; i<follows.size(); i++) {
    	    	FriendListViewItem sub = new FriendListViewItem();
    	    	sub.setStyle(FriendListViewItem.STYLE_CI_T_TI_A);
    	    	// A special value above zero marks a special follow: the row shows a label and the
    	    	// "on" icon, otherwise an empty label and the "off" icon; the empty label is later
    	    	// read back to decide between adding and removing.
    	    	if (follows.get(i).getSpecial() > 0) {
    	    		sub.setRightTitle("特别关注");
    	    		sub.setRightImageId(R.drawable.ico_relative_care);
    	    	} else {
    	    		sub.setRightTitle("");
        	    	sub.setRightImageId(R.drawable.ico_relative_care_off);    	    		
    	    	}
    	    	sub.setImageId(R.drawable.test_avatar);
    	    	sub.setAlert(false);
    	    	sub.setTitle(follows.get(i).getNick());
    	    	sub.setComment(follows.get(i).getName());
    	    	sub.setBitImageUrl(follows.get(i).getAvatar());
    	    	sub.setMobile(follows.get(i).getMobile());
    	    	items.add(sub);    			
    		}
    	}

        adapter.setItems(items);
    	lv_homefriend_list.setAdapter(adapter);

    	SwipeMenuCreator creator = new SwipeMenuCreator() {
    		
    		@Override
    		public void create(SwipeMenu menu) {
    			// create "delete" item
    			SwipeMenuItem deleteItem = new SwipeMenuItem(
    					getActivity());
                // set item background
    			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
    			int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);
    			deleteItem.setWidth(width);
                deleteItem.setTitle("取消\n关注");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu        
    			menu.addMenuItem(deleteItem);                
    		}
    	};

    	lv_homefriend_list.setMenuCreator(creator);

    	// listener item click event
    	lv_homefriend_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
    		@Override
    		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
    			// The menu has exactly one item, so index 0 is the unfollow action; it asks for
    			// confirmation before any request is sent.
    			FriendListViewItem item = items.get(position);
    			switch (index) {
    			case 0:
    				Dialog2Button dialog = new Dialog2Button(getActivity(),"返回","确认","取消关注，您将不能查看对方的报告！");
        			dialog.setCanceledOnTouchOutside(true);
        			dialog.show();		
        			// Copied into a final local so the dialog callback can pass the swiped row
        			// position to cancelFollow_http, which indexes follows with it.
        			final int pos = position;
        			dialog.addClickListener(new Dialog2Button.Button2ClickListener() {

      				   @Override
      				   public void doRight() {
         			      dialog.cancel();
         			      cancelFollow_http(pos);
      				   }

      				   @Override
      				   public void doLeft() {
      				      dialog.cancel(); 
      				   }


      				});        			
    				break;
    			}
    		}
    	});

    	// set SwipeListener
    	lv_homefriend_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

        // item long click
        lv_homefriend_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

		// Tapping a row (not a swipe) opens that person's home screen.
		lv_homefriend_list.setOnItemClickListener(new FollowListViewOnclickListener());

    }
    
	/**
	 * Adapter with two row layouts picked by each item's style; initListView only builds style 1
	 * rows, which carry the special-follow controls.
	 */
	public class FollowListAdapter extends BaseAdapter {
		static final int STYLE_CI_T_A = 0;
		static final int STYLE_CI_T_TI_A = 1;
		static final int VIEW_TYPE_COUNT = 2;	
		
		private Context context;
		private List<FriendListViewItem> items;
		private LayoutInflater mInflater;
		private int fontsize=46;
		private int titlefontsize=54;

		public FollowListAdapter(Context context) {
			this.context = context;			    	
			this.items = new ArrayList<FriendListViewItem>();
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(FriendListViewItem item) {
			this.items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos) {
			this.items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Keeps the caller's list by reference rather than copying, so later edits to the
		 * fragment's items show up after notifyDataSetChanged.
		 */
		public void setItems(List<FriendListViewItem> items) {
			this.items = items;			
		}

		public void setFontSize(int size) {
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
		public FriendListViewItem getItem(int position) {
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
		
		/**
		 * The style doubles as the view type, so it must be 0 or 1 to stay below VIEW_TYPE_COUNT.
		 */
		@Override
		public int getItemViewType(int position) {
			return items.get(position).getStyle();
		}

		/**
		 * Reuses a recycled view when given one, pulling its holder from the tag; each bind
		 * rewrites every field and re-attaches listeners so a recycled row never keeps data from
		 * its old position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			final int pos = position;
			switch (type) {
			case STYLE_CI_T_A: 
				ViewHolder_CITA holder_cita;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_friend_ci_t_a, null);
					holder_cita = new ViewHolder_CITA(convertView);
					convertView.setTag(holder_cita);
				} else {
					holder_cita = (ViewHolder_CITA) convertView.getTag();
				}
				// A downloaded avatar bitmap wins over the placeholder resource; both are drawn at
				// the holder's scaled height.
				if (items.get(position).getBitImage() != null)
					holder_cita.image.setImageBitmap(items.get(position).getBitImage(), holder_cita.image_height);
				else
					holder_cita.image.setImageResource(items.get(position).getImageId(), holder_cita.image_height);
				holder_cita.title.setText(items.get(position).getTitle());
				// A null comment hides the line entirely, while an empty string shows an empty
				// line.
				if (items.get(position).getComment() != null) {
	    			holder_cita.comment.setText(items.get(position).getComment());	
	    			holder_cita.comment.setVisibility(View.VISIBLE);
				} else {
					//默认隐藏备注
					holder_cita.comment.setVisibility(View.GONE);
				}
				if (!items.get(position).isAlert())
					holder_cita.alertImg.setVisibility(View.GONE);
				else
					holder_cita.alertImg.setVisibility(View.VISIBLE);
				break;
			case STYLE_CI_T_TI_A: 
				ViewHolder_CITIA holder_citia;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_friend_ci_t_ti_a, null);
					holder_citia = new ViewHolder_CITIA(convertView);
					convertView.setTag(holder_citia);
				} else {
					holder_citia = (ViewHolder_CITIA) convertView.getTag();
				}
				if (items.get(position).getBitImage() != null)
					holder_citia.image.setImageBitmap(items.get(position).getBitImage(), holder_citia.image_height);
				else
					holder_citia.image.setImageResource(items.get(position).getImageId(), holder_citia.image_height);
				holder_citia.title.setText(items.get(position).getTitle());
				if (items.get(position).getComment() != null) {
	    			holder_citia.comment.setText(items.get(position).getComment());	
	    			holder_citia.comment.setVisibility(View.VISIBLE);
				} else {
					holder_citia.comment.setVisibility(View.GONE);
				}
				holder_citia.rightTitle.setText(items.get(position).getRightTitle());
				holder_citia.rightImage.setImageResource(items.get(position).getRightImageId());				
				if (!items.get(position).isAlert())
					holder_citia.alertImg.setVisibility(View.GONE);
				else
					holder_citia.alertImg.setVisibility(View.VISIBLE);
				// Final copies for the click listeners; rTitle's current text decides whether a
				// tap adds or removes the special follow.
				final ImageView rightImage = holder_citia.rightImage;
				final Button rTitle = holder_citia.rightTitle;
				holder_citia.rightTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phone = items.get(pos).getMobile();
						String nick = items.get(pos).getTitle();
						Message msg = new Message();
						// An empty (after trim) label means the person is not a special follow, so
						// the tap requests adding one; any label requests removal.
						if (rTitle.getText().toString().trim().equals("")) {
							msg.what = CMD_ADD_SPEC_FOLLOW;
						} else {
							msg.what = CMD_DEL_SPEC_FOLLOW;
						}
						Bundle object = new Bundle();
						object.putString("phone", phone);
						object.putString("nick", nick);
						msg.setData(object);
						// The phone goes both into obj, which the handler reads, and into the
						// Bundle; the nick is read only from the Bundle.
						msg.obj = phone;
						uiHandle.sendMessage(msg);
					}
				});

				// The icon behaves the same as the label, so tapping either toggles the special
				// follow.
				holder_citia.rightImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phone = items.get(pos).getMobile();
						String nick = items.get(pos).getTitle();
						Message msg = new Message();
						if (rTitle.getText().toString().trim().equals("")) {
							msg.what = CMD_ADD_SPEC_FOLLOW;
						} else {
							msg.what = CMD_DEL_SPEC_FOLLOW;
						}
						Bundle object = new Bundle();
						object.putString("phone", phone);
				    	object.putString("nick", nick);
				    	msg.setData(object);
						msg.obj = phone;
						uiHandle.sendMessage(msg);
					}
				});

				break;
			}	    	
			return convertView;
		}

		private class ViewHolder_CITA {
	    	CircleImageView image;
	    	TextView title;
	    	TextView comment;
	    	ImageView alertImg;
	    	LinearLayout ll_top;
	    	int image_height;
	    	public ViewHolder_CITA(View view) {
	    		image = (CircleImageView) view.findViewById(R.id.iv_friend_pic_cita);
	    		title = (TextView) view.findViewById(R.id.tv_friend_name_cita);
	    		comment = (TextView) view.findViewById(R.id.tv_friend_comment_cita);
	    		alertImg = (ImageView) view.findViewById(R.id.iv_friend_trip_cita);	    		
	    		// Heights scale from a 1920 px reference: with factHeight 1200 the row top is
	    		// 280*1200/1920 = 175 px and the avatar 200*1200/1920 = 125 px; multiplying before
	    		// dividing keeps integer division from rounding to zero.
	    		int height_top = 280*factHeight/1920;
	    		image_height = 200*factHeight/1920;
	    		ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_cita);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
	    	}    	
	    }
		
		private class ViewHolder_CITIA {
	    	CircleImageView image;
	    	TextView title;
	    	TextView comment;
	    	Button rightTitle;
	    	ImageView rightImage;
	    	ImageView alertImg;
	    	LinearLayout ll_top;
	    	int image_height;
	    	
	    	public ViewHolder_CITIA(View view) {
	    		image = (CircleImageView) view.findViewById(R.id.iv_friend_pic_cittia);
	    		title = (TextView) view.findViewById(R.id.tv_friend_name_cittia);
	    		comment = (TextView) view.findViewById(R.id.tv_friend_comment_cittia);	 
	    		rightTitle = (Button) view.findViewById(R.id.bt_friend_ti_cittia);	 
	    		rightImage = (ImageView) view.findViewById(R.id.iv_friend_ti_cittia);	 
	    		alertImg = (ImageView) view.findViewById(R.id.iv_friend_trip_cittia);	    		
	    		// Same scaling as the other holder, so both row styles have equal height.
	    		int height_top = 280*factHeight/1920;
	    		image_height = 200*factHeight/1920;
	    		ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_cittia);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
	    	}    	
	    }
	}
	
	
	
	
	/**
	 * Passes the tapped row's name, comment, mobile and avatar URL to the home screen; result code
	 * 1 is read back in onActivityResult.
	 */
	private class FollowListViewOnclickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

			Intent intent = new Intent();
			intent.setClass(getActivity(), FriendUserHomeActivity.class);
	     	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.putExtra("name",items.get(pos).getTitle());//关注对象名称
			intent.putExtra("remark",items.get(pos).getComment());//关注对象备注（可能没有备注）
			intent.putExtra("mobile", items.get(pos).getMobile());//关注对象的手机号
			intent.putExtra("icon", items.get(pos).getBitImageUrl());//关注对象头像网络地址
			// hidespec is 0 when the row is a special follow (non-empty label) and 1 otherwise.
			if(!items.get(pos).getRightTitle().equals("")) {
				intent.putExtra("hidespec", 0);//判断是否显示特别关注操作
			} else {
				intent.putExtra("hidespec", 1);
			}

			// Saved before leaving because onResume will reload and rebuild the list, and doFinish
			// scrolls back to this row.
			mCurPosition = lv_homefriend_list.getFirstVisiblePosition();
			
			startActivityForResult(intent, 1);
			
			
		}

	}    
	
	/**
	 * Subtracts the height reported by DisplayMetricsUtil from the full display height; the result
	 * drives every row height.
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		int usedHeight = util.getUsedHeight(this.getActivity());
		factHeight = dm.heightPixels-usedHeight;   	
	}
	
	/**
	 * Wires the header message button and the follow and fan count areas to their screens, all
	 * with request code 1.
	 */
	private void setViewClick() {
		ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {     		
				Intent intent = new Intent();
				intent.setClass(getActivity(), FriendMessageCenterActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivityForResult(intent, 1);
			}
		});	
		
		ll_homefriend_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FriendMyFollowActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		ll_homefriend_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FriendMyFansActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
	}

	//接受从下级页面返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 1:
			// Only request code 1 with result code 1 is handled; it reads "tabid" and prints it,
			// and a missing extra is swallowed by the catch.
			if (resultCode == 1) {
				Bundle bunde = data.getExtras();
				try {
					int tabId = bunde.getInt("tabid");
					System.out.println("FriendFragment onActivityResult tabId>>"+tabId);
				} catch (Exception e) {}
			}
			break;
		}
	}

	/**
	 * First step of the load chain: posts an empty JSON body with the session id header, and on
	 * any outcome except error 1 sends CMD_FANS_HTTP so the fan count loads even when follows
	 * fail.
	 */
	void getFollows_http(){
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		RequestParams params = new RequestParams(); 
	    params.setHeader("sessionId", sessionId);	    
	    params.setContentType("application/json");
	    try {
	    	String jsonStr = "{}";
			params.setBodyEntity(new StringEntity(jsonStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFollows_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/FriendRingFen/FriendSelWatch", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure still moves on to fans, leaving follows as it was.
				uiHandle.sendEmptyMessage(CMD_FANS_HTTP);
				LogPrinter.print("getFollows_http send onFailure:"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getFollows_http return>>"+rspInfo.result);
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					uiHandle.sendEmptyMessage(CMD_FANS_HTTP);
					LogPrinter.print("getFollows_http send onSuccess, but response data is empty.");
				} else {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();										 
						int code = jsonObj.getInt("code");
						if (code == 0) {	//正常执行业务
							parseFollowInfo(rspInfo.result);
							uiHandle.sendEmptyMessage(CMD_FANS_HTTP);
						} else if (code == 1) {	//有系统级业务错误
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							// Error 1 logs the user out and sends nothing further, so the chain
							// stops here.
							if (error == 1) {
								UserSettingActivity.loginOut(getActivity());
							} else {
								uiHandle.sendEmptyMessage(CMD_FANS_HTTP);
							}
							LogPrinter.print("getFollows_http return error data.");
						} else {
							uiHandle.sendEmptyMessage(CMD_FANS_HTTP);
							LogPrinter.print("getFollows_http return error data.");
						}
					} catch (Exception e) {
						uiHandle.sendEmptyMessage(CMD_FANS_HTTP);
						LogPrinter.print("getFollows_http send onSuccess, return json is error.", e);
					}
				}
			}

		});		
	}

	/**
	 * Second step: fetches fans, then always sends CMD_GET_FINISH so doFinish runs even when fans
	 * fail.
	 */
	void getFans_http(){
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		RequestParams params = new RequestParams(); 
	    params.setHeader("sessionId", sessionId);	    
	    params.setContentType("application/json");
	    try {
	    	String jsonStr = "{}";
			params.setBodyEntity(new StringEntity(jsonStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFans_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/FriendRingFen/FriendRingFenSelectService", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				uiHandle.sendEmptyMessage(CMD_GET_FINISH);
				LogPrinter.print("getFans_http send onFailure:"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getFans_http return>>"+rspInfo.result);
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					LogPrinter.print("getFans_http send onSuccess, but response data is empty.");
				} else {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();										 
						int code = jsonObj.getInt("code");
						if (code == 0) {	//正常执行业务
							parseFanInfo(rspInfo.result);
							uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						} else {
							// Finish is queued before the error check; on error 1 the next call
							// clears every pending message, including this one, before logging
							// out.
							uiHandle.sendEmptyMessage(CMD_GET_FINISH);
							if (code == 1) {	//有系统级业务错误
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+error);
								if (error == 1) {
									uiHandle.removeCallbacksAndMessages(null);
									UserSettingActivity.loginOut(getActivity());
								}
							}
							LogPrinter.print("getFans_http return error data.");
						}
					} catch (Exception e) {
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						LogPrinter.print("getFans_http send onSuccess, return json is error.", e);
					}
				}
			}

		});		
	}

	/**
	 * Sets (ind 1) or removes (ind 0) the special follow for one mobile; on success it refreshes
	 * follows and broadcasts the change.
	 */
	private void cancelSpecFollow_http(String mobile, int ind, final String nick) {
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		RequestParams params = new RequestParams(); 
	    params.setHeader("sessionId", sessionId);	    
	    params.setContentType("application/json");
	    try {
	    	// Body built by string concatenation, e.g. mobile 123 and ind 1 give
	    	// {"mobile":"123","special":1}.
	    	String jsonStr = "{\"mobile\":\""+mobile+"\",\"special\":"+ind+"}";
	    	System.out.println(jsonStr);
			params.setBodyEntity(new StringEntity(jsonStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("cancelSpecFollow_http exception:", e);
		}
		final int specInd = ind;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/FriendRingFen/FriendSetIsSpecialReq", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// The fragment may be detached by the time the response arrives; with no activity
				// there is nothing to show a dialog on, so it returns.
				if (getActivity() == null)
					return;
				showTripDialog("网络连接失败，请重试",null);
				LogPrinter.print("cancelSpecFollow_http send onFailure:"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				if (getActivity() == null)
					return;
				LogPrinter.print("cancelSpecFollow_http return>>"+rspInfo.result);
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					showTripDialog("网络异常，命令没有发送成功！请确认网络是否正常！", null);
					LogPrinter.print("cancelSpecFollow_http send onSuccess, but response data is empty.");
				} else {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();										 
						int code = jsonObj.getInt("code");
						// optInt yields 0 when "error" is absent, so a success response without
						// that field still parses.
						int error = jsonObj.optInt("error");
						if (code == 0) {	//正常执行业务		
							// Remembers the scroll position and, 10 ms later, refetches follows so
							// the row's label and icon reflect the new state.
							mCurPosition = lv_homefriend_list.getFirstVisiblePosition();
							uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_REGET,10);
							if(specInd == 0) {
								showTripDialog("取消特别关注操作成功！");
								
								// Listeners of this action learn of the change: removal sends
								// empty mobile and nick with ismeuser true, while setting sends
								// the person's mobile and nick with ismeuser false.
								Intent intent = new Intent("com.ralvaria.xinxiao.friend.action.ACTION_FOLLOW_CHANGED");
								intent.putExtra("append_firend_mobile", "");
								intent.putExtra("append_firend_nikename", "");
									intent.putExtra("append_ismeuser", true);
								getActivity().sendBroadcast(intent);
								
							} else if (specInd == 1) {
								showTripDialog("设置特别关注操作成功！");
								
								Intent intent = new Intent("com.ralvaria.xinxiao.friend.action.ACTION_FOLLOW_CHANGED");
								intent.putExtra("append_firend_mobile", mobile);
								intent.putExtra("append_firend_nikename", nick);
									intent.putExtra("append_ismeuser", false);
								getActivity().sendBroadcast(intent);
							}
						} else {	//有系统级业务错误
							// Error 1013 gets its own message, error 1 logs out, any other error a
							// generic failure notice.
							if (error == 1013) {
								showTripDialog("您当前未绑定设备，并且只有一个关注对象，特别关注不可删除！",null);
       					    } else if (error == 1) {
       					    	UserSettingActivity.loginOut(getActivity());
       					    } else {
       					    	showTripDialog("服务端返回失败！",null);
       					    }
							LogPrinter.print("cancelSpecFollow_http return error data.");
						}
					} catch (Exception e) {
						showTripDialog("服务端返回数据非法！",null);
						LogPrinter.print("cancelSpecFollow_http send onSuccess, return json is error.", e);
					}
				}
			}

		});			
	}

	/**
	 * Refetches follows only, going straight to CMD_GET_FINISH without fetching fans, so doFinish
	 * reuses the existing fans list for the count.
	 */
	private void regetFollows_http(){
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		RequestParams params = new RequestParams(); 
	    params.setHeader("sessionId", sessionId);	    
	    params.setContentType("application/json");
	    try {
	    	String jsonStr = "{}";
			params.setBodyEntity(new StringEntity(jsonStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("regetFollows_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/FriendRingFen/FriendSelWatch", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// Even on failure doFinish runs, rebuilding the list from the previous follows.
				uiHandle.sendEmptyMessage(CMD_GET_FINISH);
				LogPrinter.print("regetFollows_http send onFailure:"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("regetFollows_http return>>"+rspInfo.result);
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					LogPrinter.print("regetFollows_http send onSuccess, but response data is empty.");
				} else {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();										 
						int code = jsonObj.getInt("code");
						if (code == 0) {	//正常执行业务
							parseFollowInfo(rspInfo.result);
							uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						} else {
							uiHandle.sendEmptyMessage(CMD_GET_FINISH);
							if (code == 1) {	//有系统级业务错误
								int error = jsonObj.getInt("error");
								LogPrinter.print("authFollowReq_http return error data.error="+error);
								if (error == 1) {
									UserSettingActivity.loginOut(getActivity());
								}
							}
							LogPrinter.print("regetFollows_http return error data.");
						}
					} catch (Exception e) {
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						LogPrinter.print("regetFollows_http send onSuccess, return json is error.", e);
					}
				}
			}

		});		
	}

	/**
	 * Null input leaves the previous list in place; otherwise the list is replaced by whatever the
	 * model parser returns.
	 */
	void parseFollowInfo(String jsonStr) {
		if (jsonStr != null) {
			follows = FriendFollowModel.parseJson(jsonStr);
		}
	}
	
	void parseFanInfo(String jsonStr) {
		if (jsonStr != null) {
			fans = FriendFansModel.parseJson(jsonStr);
		}		
	}
	
	/**
	 * Takes what follows "userid" plus one more character, e.g. ".../x?userid=42" gives "42.png";
	 * a null URL throws, is caught, and falls back to "avatar.png".
	 */
	private String getPicName(String iconUrl) {
			String ret = "avatar.png";
			try {
				int idx = iconUrl.indexOf("userid");
				ret = iconUrl.substring(idx+7)+".png";
			} catch (Exception e){
				e.printStackTrace();
			}
			return ret;
	}
	
	/**
	 * Opens the friend database on first use; a null mobile returns null without a lookup.
	 */
	private FriendUserModel getFriendInfo(String mobile) {
		if (dbFriendUser == null)
			dbFriendUser = new DBFriendUser(getActivity());
		return mobile==null?null:dbFriendUser.find(mobile);
	}

	/**
	 * Stores the record through the lazily opened database; null models are ignored and save
	 * errors are swallowed.
	 */
	private void saveFriendUser(FriendUserModel model) {
		if (model != null)
			try {
				if (dbFriendUser == null)
					dbFriendUser = new DBFriendUser(getActivity());
				dbFriendUser.saveData(model.getMaps());
			} catch (Exception e) {
				
			}
	}
	
	/**
	 * Resolves a picture name inside the xinxiao folder on external storage.
	 */
	private File getPicFile(String picName) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
				"/xinxiao/");
		File file = new File(dir, picName);
		try {
			// Returns the file only when its canonical path lies under the folder, so a name such
			// as "../x.png" that resolves elsewhere yields null.
			if (file.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator))
				return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the path is rejected, the file is missing or it cannot be decoded.
	 */
	private Bitmap getLocalPic(String picName) {
		File file = getPicFile(picName);
		if (file == null)
			return null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				return bitmap;
		} catch (Exception e) {
			System.out.println("showLocalPic fail send to server get code:"+picName);
		}
		return null;
	}
	
	/**
	 * Writes the bitmap as PNG; PNG is lossless, so the quality argument does not shrink it.
	 */
	private void savePic(Bitmap b, String picName) {
		File file = getPicFile(picName);
		if (file == null)
			return;
		try {
			// Creates the cache folder on first save; the stream is closed in the finally even if
			// compress or flush throws.
			file.getParentFile().mkdirs();
			FileOutputStream fos=new FileOutputStream(file);
			if (fos != null) {
				try {
					//压缩保存到本地
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last step of each load: updates both counts, rebuilds rows from follows, fills in avatars,
	 * then restores the scroll position.
	 */
	void doFinish() {
		//从新获取用户头像	
		int fc = 0;
		if (follows != null)
			fc = follows.size();
		tv_homefriend_follow_count.setText(String.valueOf(fc));
		int fenc = 0;
		if (fans != null)
			fenc = fans.size();
		tv_homefriend_fans_count.setText(String.valueOf(fenc));
		
		initListView();

		// Index i addresses both follows and items, which holds because initListView just rebuilt
		// items one per follow in order.
		for (int i=0; follows!=null && i<follows.size(); i++) {
			try {
				FriendUserModel friendModel = getFriendInfo(follows.get(i).getMobile());
				boolean isFindPic = true;
				// If there is no stored record or its icon URL differs from the current avatar,
				// the new URL is saved and isFindPic is cleared, so a cached file under the same
				// name is not trusted and the avatar is fetched again.
				if (friendModel==null || friendModel.getIcon()==null||!friendModel.getIcon().equals(follows.get(i).getAvatar())) {
					//保存头像到数据库
					isFindPic = false;
					FriendUserModel saveModel = new FriendUserModel();
					saveModel.setMobile(follows.get(i).getMobile());
					saveModel.setNick(follows.get(i).getNick());
					saveModel.setIcon(follows.get(i).getAvatar());
					saveFriendUser(saveModel);				
				}
				final String picName = getPicName(follows.get(i).getAvatar());
				Bitmap locBit = getLocalPic(picName);
				// The cached file is used only when it decodes and the stored URL matched.
				if ((locBit != null)&&(isFindPic)) {
					items.get(i).setBitImage(locBit);
					adapter.setItems(items);
   					adapter.notifyDataSetChanged();
				} else {
			   		// The loader may return a bitmap at once or deliver it later through the
			   		// callback; both paths set the row's bitmap and save it to the cache file, and
			   		// the callback also redraws the list.
			   		AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
			   		// Captures the row object rather than its index, so the late callback updates
			   		// the item built in this pass.
			   		final FriendListViewItem loopItem = items.get(i);
			   		Bitmap bitmap = bitmapLoad.loadBitmap(new ImageView(getActivity()), follows.get(i).getAvatar(),    
			   		new AsyncBitmapLoader.ImageCallBack() {
						@Override    
						public void imageLoad(ImageView imageView, Bitmap bitmap) {        
							loopItem.setBitImage(bitmap);
							adapter.setItems(items);
		    				adapter.notifyDataSetChanged();
		    				savePic(bitmap, picName);
						}
					});
					if (bitmap != null) {
						items.get(i).setBitImage(bitmap);
						savePic(bitmap, picName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 // Scrolls back only to a saved position above zero that still exists in the shrunken or
		 // grown list; otherwise the saved position is reset to 0.
		 if (lv_homefriend_list.getCount()>mCurPosition && mCurPosition > 0)
			 lv_homefriend_list.setSelection(mCurPosition);
		 else
			 mCurPosition = 0;
	}
	
	//网络请求更新显示
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message runs on the thread whose looper the handler was created on; the network
			// steps are chained by sending the next code from each response.
			switch (msg.what) {				
			case CMD_FOLLOW_HTTP:
				getFollows_http();
				break;
			case CMD_FANS_HTTP:
				getFans_http();
				break;
			case CMD_GET_FINISH:
				doFinish();
				break;
			case CMD_FOLLOW_REGET:
				regetFollows_http();
				break;
			case CMD_DEL_SPEC_FOLLOW:
				// The phone comes from obj and the nick from the Bundle; a missing nick stays as
				// set by getString.
				String phone = msg.obj.toString();
				String nick = "";
				if (msg.getData() != null)
					nick = msg.getData().getString("nick");
				cancelSpecFollow_http(phone, 0, nick);
				break;
			case CMD_ADD_SPEC_FOLLOW:
				phone = msg.obj.toString();
				nick = "";
				if (msg.getData() != null)
					nick = msg.getData().getString("nick");
				cancelSpecFollow_http(phone, 1, nick);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Unfollows the person at a swiped row position, taking mobile and nick from follows at that
	 * same index.
	 */
	private void cancelFollow_http(int pos) {
		String sessionId = LocalShareInfo.getSessionId(this.getActivity());
		
		RequestParams params = new RequestParams(); 
	    params.setHeader("sessionId", sessionId);	    
	    params.setContentType("application/json");
	   	String mobile = null;
	   	String name = null;
		try {
	   		// A bad position is only logged here, leaving mobile and name null for the request
	   		// body.
	   		mobile = follows.get(pos).getMobile();
	   		name = follows.get(pos).getNick();
        } catch (Exception e) {
         	e.printStackTrace();
        }
	    try {
	    	String jsonStr = "{\"mobile\":\""+mobile+"\"}";
	    	System.out.println(jsonStr);
			params.setBodyEntity(new StringEntity(jsonStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("cancelFollow_http exception:", e);
		}
		final int factPos = pos;
		final String factName = name;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/FriendRingFen/CancelFocus", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				showTripDialog("取消关注，网络连接失败，请重试");
				LogPrinter.print("cancelFollow_http send onFailure:"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("cancelFollow_http return>>"+rspInfo.result);
				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					showTripDialog("取消关注，网络连接失败，请重试");
					LogPrinter.print("cancelFollow_http send onSuccess, but response data is empty.");
				} else {
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();										 
						int code = jsonObj.getInt("code");
						if (code == 0) {	//正常执行业务		
							// The row is removed locally instead of refetching, using the position
							// captured when the request was sent.
							doDeleteFollowFinish(factPos);
							String msg = "您已经取消对"+factName+"的关注";
							showTripDialog(msg);
						} else if (code == 1) {	//有系统级业务错误
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							if (error == 1) {
								UserSettingActivity.loginOut(getActivity());
							} else {
								showTripDialog("取消关注，服务端返回失败！");
								LogPrinter.print("cancelFollow_http return error data.");
							}
						} else {
							showTripDialog("取消关注，服务端返回失败！");
							LogPrinter.print("cancelFollow_http return error data.");
						}
					} catch (Exception e) {
						showTripDialog("取消关注，网络返回异常数据");
						LogPrinter.print("cancelFollow_http send onSuccess, return json is error.", e);
					}
				}
			}

		});			
	}	
	
	
	/**
	 * One-argument form shows a DialogTrip with the message; the two-argument form shows a
	 * DialogNotify with an alert icon.
	 */
	private void showTripDialog(String msg) {
		DialogTrip tripDialog = new DialogTrip(this.getActivity(), msg);
    	tripDialog.setCanceledOnTouchOutside(true);
    	tripDialog.show();				
	}

	/**
	 * Removes the same index from follows and items to keep them aligned, then sets the follow
	 * count from the remaining rows; any exception, such as a stale position, is swallowed and the
	 * list is left as is.
	 */
	private void doDeleteFollowFinish(int pos) {
		try {
			follows.remove(pos);
			items.remove(pos);
			int fc = 0;
			if (items != null)
				fc = items.size();
			tv_homefriend_follow_count.setText(String.valueOf(fc));
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * title2 may be null, as in every call in this class.
	 */
	private void showTripDialog(String title1, String title2) {
    	DialogNotify dialog = new DialogNotify(getActivity(),title1, title2, R.drawable.ico_register_alert);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();	
	}
}
