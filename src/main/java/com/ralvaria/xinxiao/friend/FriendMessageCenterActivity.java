/*
 * Shows a two-tab message center: a request tab that lists follow and fan requests with an agree
 * button and a swipe-to-delete action, and a visit tab that summarises who viewed the user's
 * records during the past week. On start, uiHandle runs a fixed chain: fetch fan requests, then
 * fetch visit records, then render the request tab. Each HTTP callback posts the next step whether
 * it succeeds or fails, and the chain stops only when the fan-request call reports a logout error.
 * Each tab is rebuilt from followReqList or visitList into a flat list of FriendListViewItem, and
 * the item's style selects one of twelve row layouts in FollowReqListAdapter. Row and image sizes
 * scale against a 1920-pixel reference height, and avatars are resolved through a local friend
 * database, a PNG cache on external storage and an async downloader.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.VisitMoreItem;
import com.ralvaria.xinxiao.db.friend.DBFriendUser;
import com.ralvaria.xinxiao.model.friend.FriendFanReqModel;
import com.ralvaria.xinxiao.model.friend.FriendUserModel;
import com.ralvaria.xinxiao.model.friend.FriendVisitRecordModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView;
import com.ralvaria.xinxiao.view.CircleImageView1;
import com.ralvaria.xinxiao.view.HorizontialListView;
import com.ralvaria.xinxiao.view.MiniTabLineMoveBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/*******************************************************************************
 *Filename:		FriendMessageCenterActivity.java
 *Description:	E-Health Friend Message Center Activity.
 *******************************************************************************/
public class FriendMessageCenterActivity extends BaseFragmentActivity {
	/**
	 * Screen metrics, filled once in onCreate. The visit-time holder uses widthPixels to size
	 * avatars, and the swipe menu uses the density to convert dip to pixels.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels: the display height minus whatever DisplayMetricsUtil reports
	 * as used. Every scaled height in the adapters is written as factHeight * designPx / 1920, so
	 * it stays 0 until setFactHeight has run.
	 */
	private int factHeight = 0;
	
	/** 组件定义 */
	private LinearLayout followreq_title_bar		= null;
	private LinearLayout ll_usertitle_head			= null;
	private LinearLayout ll_usertitle_leftimg		= null;
	private LinearLayout ll_usertitle_rightimg		= null;
	private TextView iv_usertitle_returnback			= null;
	private TextView tv_usertitle_title				= null;
	private TextView tv_usertitle_btn				= null;
	
	/**
	 * The single list shared by both tabs. Each tab switch installs a new adapter on it instead of
	 * swapping data inside one adapter.
	 */
	private SwipeMenuListView lv_msgcenter_list		= null;
	/**
	 * Replaced on every tab rebuild. doDeleteFollowReqFinish calls notifyDataSetChanged on
	 * whichever instance is current.
	 */
	private FollowReqListAdapter adapter			= null;
	/**
	 * Rows of the request tab, one per followReqList entry and in the same order. That order is
	 * what lets a list position be used directly as a followReqList index.
	 */
	private List<FriendListViewItem> requestitems			= null;
	/**
	 * Rows of the visit tab, built by setVisitListView. It mixes content rows with spacer rows, so
	 * positions here do not map to visitList indexes.
	 */
	private List<FriendListViewItem> visitItems			= null;
	/**
	 * Read only by doDeleteFollowReqFinish, which uses it to decide whether a failed local removal
	 * should rebuild the request list.
	 */
	private int curListName							= 0;	//0-request list 1-visit list
	
	/** TAB BAR */
	private MiniTabLineMoveBarView mtlmbv_tabline_bar	= null;
	private LinearLayout ll_followreq_request			= null;
	private LinearLayout ll_followreq_refer				= null;
	
	/** Communication Def */
	private final int CMD_GET_FANSREQ_HTTP			= 2;
	private final int CMD_GET_VISIT_HTTP			= 3;
	private final int CMD_GET_FINISH				= 4;
	
	/**
	 * Merged request data. parseFollowReqInfo replaces it and parseFansReqInfo appends to it.
	 * Authorising and deleting both index it by the adapter position of the request row.
	 */
	private List<FriendFanReqModel> followReqList	= null;
	/**
	 * Raw visit records from the last fetch, replaced wholesale by parseVisitInfo. It stays null
	 * when the visit fetch fails, which leaves the visit tab empty.
	 */
	private List<FriendVisitRecordModel> visitList	= null;
	/**
	 * Per-visitor weekly totals for the horizontal strip at the top of the visit tab. The
	 * week-visit row reads this field directly, not through its FriendListViewItem.
	 */
	private List<FriendVisitItemInfo> weekVisit		= null;
	
	/**
	 * Created lazily by getFriendInfo and saveFriendUser, so it exists only after the first avatar
	 * lookup.
	 */
	private DBFriendUser dbFriendUser = null;
	
	/** 请求流程: 粉丝请求 -> 访问记录 -> 刷新列表 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so each step (an HTTP send or a list rebuild) starts on the
			// UI thread even when the previous callback posted it. The chain is
			// CMD_GET_FANSREQ_HTTP, then CMD_GET_VISIT_HTTP, then CMD_GET_FINISH.
			switch (msg.what) {
			case CMD_GET_FANSREQ_HTTP:
				getFansReq_http();
				break;
			case CMD_GET_VISIT_HTTP:
				getVisit_http();
				break;
			case CMD_GET_FINISH:
				doFinish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets up the window and views, then starts the fetch chain. No data is shown until
	 * CMD_GET_FINISH arrives, so the list is empty until both requests have finished or failed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_message_center);
		
		dm = new DisplayMetrics();
		// Must run before setFactHeight, which reads dm.heightPixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		// API 19 is the first level with translucent status and navigation bar flags, so older
		// devices keep opaque bars.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		followreq_title_bar = (LinearLayout)findViewById(R.id.followreq_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);
		
		tv_usertitle_title.setText("消息中心");
		tv_usertitle_btn.setVisibility(View.GONE);
		
		ll_followreq_request = (LinearLayout)findViewById(R.id.ll_followreq_request);
		ll_followreq_refer = (LinearLayout)findViewById(R.id.ll_followreq_refer);
		mtlmbv_tabline_bar = (MiniTabLineMoveBarView)findViewById(R.id.mtlmbv_tabline_bar);
		lv_msgcenter_list = (SwipeMenuListView)findViewById(R.id.lv_msgcenter_list);
		
		setViewClick();
		
		// Highlights the first tab, matching the request list that doFinish shows once the data
		// arrives.
		mtlmbv_tabline_bar.setDestTabId(1);
		
		// Posted instead of called directly, so the first request is sent after onCreate returns
		// and the layout has been inflated.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_FANSREQ_HTTP, 10);
	}
	
	/**
	 * Worked example: a 1920-pixel-high display where DisplayMetricsUtil reports 120 pixels as
	 * used gives factHeight 1800, so a 44-pixel design gap later becomes 1800*44/1920 = 41 pixels
	 * after integer division.
	 */
	private void setFactHeight(){
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		int usedHeight = dmu.getUsedHeight(this);
		factHeight =  dm.heightPixels - usedHeight;
	}
	
	/**
	 * Wires the back area and the two tabs. A tab click only rebuilds from data already held and
	 * never refetches.
	 */
	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendMessageCenterActivity.this.finish();
			}
		});
		// Tab id 2 is the visit tab. Its list is built from whatever visitList holds at the moment
		// of the click.
		ll_followreq_refer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mtlmbv_tabline_bar.setDestTabId(2);
				setVisitListView();
			}
		});
		
		// Tab id 1 is the request tab. Rebuilding also reinstalls the swipe delete menu that the
		// visit tab removes.
		ll_followreq_request.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mtlmbv_tabline_bar.setDestTabId(1);
				setFollowListView();
			}
		});
		
	}
	
	/**
	 * Turns followReqList into one row per request and installs a fresh adapter, swipe menu and
	 * listeners. Each call rebuilds everything, so doFinish, doFollowReqAuthProcess and a tab
	 * click all pass through here.
	 */
	private void setFollowListView() {
		curListName = 0;
		
		/** 定义展示的对象列表 */
		if (requestitems == null)
			requestitems = new ArrayList<FriendListViewItem>();
		else
			requestitems.clear();
		
		// A null or empty followReqList leaves requestitems empty, and the list then shows no
		// rows.
		if (followReqList != null && followReqList.size() > 0) {
			for (int i=0; i<followReqList.size(); i++) {
				FriendListViewItem sub = new FriendListViewItem();
				
				// An authorised request (isauth > 0) uses style 1, a row with right-side text
				// only. Any other value uses style 0, which shows the agree button that calls
				// authFollowReq_http with this row's position.
				if (followReqList.get(i).getIsauth() > 0) {
					sub.setStyle(1);
					sub.setRightTitle("已同意");
				} else {
					sub.setStyle(0);
					sub.setButtonText("同意");
					sub.setButtonid(R.drawable.btn_agree);
				}
				sub.setAlert(false);
				sub.setImageId(R.drawable.test_avatar);
				
				String title;
				// Type 0 is worded as the other user asking to follow you. Every other type value
				// is worded as an invitation to become their fan.
				if (followReqList.get(i).getType() == 0){
					title = followReqList.get(i).getName() + "请求关注您";
				} else{
					title = followReqList.get(i).getName() + "邀请您成为其粉丝";
				}
				
				sub.setTitle(title);
				requestitems.add(sub);
			}
		}
		
		/** Create adapter */
		adapter = new FollowReqListAdapter(this);
		// The new adapter holds no list yet, so setItems keeps requestitems intact instead of
		// clearing it.
		adapter.setItems(requestitems);
		lv_msgcenter_list.setAdapter(adapter);
		
		// The creator gives each row one red delete item. Its index 0 is the value matched in the
		// menu click listener below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                int far = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90, dm);
                // The 90 dip width is converted to pixels with the screen density. At density 3.0
                // this is 270 pixels, and at 2.0 it is 180.
                deleteItem.setWidth(far);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_msgcenter_list.setMenuCreator(creator);
        
        // step 2. listener item click event
        lv_msgcenter_list
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                            int index) {
                        // Index 0 is the only menu item. The position is passed on as a
                        // followReqList index, which holds because requestitems mirrors that list
                        // one to one.
                        switch (index) {
                        case 0:
                        	delFollowReq_http(position);
                            break;
                        }
                    }
                });
        
        // set SwipeListener
        lv_msgcenter_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        
        // test item long click
        lv_msgcenter_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					Toast.makeText(getApplicationContext(), position + " long click",
		                    Toast.LENGTH_SHORT).show();
					// Returning false leaves the long press unconsumed after the toast is shown.
					return false;
				}
		});
	
	}

	/** 二分支访问中心数据填充 */
	private void setVisitListView() {
		// Builds the visit tab as a flat list: a weekly summary strip, a header, up to four
		// detailed visit rows grouped under day headers, then up to four "more" rows of four
		// visitors each, and finally end markers. When visitList is null or empty, no rows are
		// added and the list is blank.
		curListName = 1;
		/** 定义展示的对象列表 */
		if (visitItems == null)
			visitItems = new ArrayList<FriendListViewItem>();
		else
			visitItems.clear();
		
		if (visitList != null && visitList.size() > 0) {
			// Style 3 draws the horizontal weekly-visitor strip. The strip takes its data from the
			// weekVisit field, so the title and image set here do not show in that row.
			FriendListViewItem sub = new FriendListViewItem();
			sub.setStyle(3);
			sub.setImageId(R.drawable.test_avatar);
			sub.setAlert(false);
			sub.setTitle("test");
			visitItems.add(sub);
			
			// Each stat entry is turned into a FriendVisitItemInfo. The visit count is stored as a
			// string because the strip adapter passes it straight to setText.
			List<FriendVisitRecordModel.WeekVisitStatInfo> wlist =  FriendVisitRecordModel.getWeekVisitStat(visitList);
			
			if (weekVisit == null)
				weekVisit = new ArrayList<FriendVisitItemInfo>();
			else {
				weekVisit.clear();
			}
			
			// The wlist null check sits inside the loop condition, so a null result leaves
			// weekVisit empty and the strip shows nothing.
			for (int jj=0; wlist != null && jj<wlist.size(); jj++) {
				FriendVisitItemInfo map = new FriendVisitItemInfo();
				map.setTitle(wlist.get(jj).visitor);
				map.setCount(String.valueOf(wlist.get(jj).vcount));
				map.setImgurl(wlist.get(jj).avatar);
				map.setMobile(wlist.get(jj).mobile);
				weekVisit.add(map);
			}
			
			// Style 8 is a blank spacer whose height, in 1920-based design pixels, comes from
			// setNoneHeight.
			FriendListViewItem sub2 = new FriendListViewItem();
			sub2.setStyle(8);
			sub2.setAlert(false);
			sub2.setNoneHeight(30);
			visitItems.add(sub2);
			
			FriendListViewItem sub3 = new FriendListViewItem();
			sub3.setStyle(4);
			sub3.setAlert(false);
			sub3.setTitle("访问详情");
			visitItems.add(sub3);
			
			// over4Count counts every record across all days, so only the first four records
			// overall get detailed rows. curMoreC counts entries in the open "more" group,
			// maxSubMore counts the groups started, and isFVisit marks whether the "......"
			// separator and the first group have already been emitted.
			int curMoreC = 0;
			int over4Count = 0;
			int maxSubMore = 0;
			boolean isFVisit = false;
			FriendListViewItem moreItem = null;
			// Records are walked one day at a time. A start tick of 0 asks for the first day, and
			// each later call passes the time of the last record already handled.
			List<FriendVisitRecordModel> firstL = FriendVisitRecordModel.getRecordsByDay(0, visitList);
			// The loop ends when getRecordsByDay returns null or an empty list, or once a fifth
			// "more" group would be needed.
			while (firstL != null) {
				for (int i=0; firstL != null && i<firstL.size(); i++) {
					// Worked example with ten records on one day: records 1 to 4 become detailed
					// rows, records 5 to 8 fill the first "more" row, which is appended as the
					// fourth entry arrives, and records 9 and 10 sit in a second group that the
					// code after the loop appends.
					if (++over4Count <= 4) {
						// A date header is added only for a day whose first record still falls
						// within the four detailed slots. Days reached after that are shown only
						// through the "more" rows.
						if (i == 0) {
							String dayTime = TimeUtil.getDateFormat(firstL.get(i).getTime() * 1000L, "yyyy-MM-dd");
							FriendListViewItem sub4 = new FriendListViewItem();
							sub4.setStyle(5);
							sub4.setAlert(false);
							sub4.setButtonid(R.drawable.frame_time);
							sub4.setButtonText(dayTime);
							visitItems.add(sub4);
							
							FriendListViewItem sub5 = new FriendListViewItem();
							sub5.setStyle(6);
							sub5.setAlert(false);
							sub5.setNoneHeight(44);
							visitItems.add(sub5);
						}
						
						// Record times are in seconds, so they are multiplied by 1000L (long, to
						// avoid int overflow) before formatting, both here and for the date header
						// above.
						String timeStr = TimeUtil.getDateFormat(firstL.get(i).getTime() * 1000L, "HH:mm");
						FriendListViewItem sub6 = new FriendListViewItem();
						sub6.setStyle(7);
						sub6.setAlert(false);
						sub6.setTitle(timeStr);
						sub6.setRightTitle(firstL.get(i).getVisitor());
						sub6.setBitImageUrl(firstL.get(i).getAvatar());
						sub6.setMobile(firstL.get(i).getMobile());
						// Builds the detail line from the record's rtime and rtype, each turned
						// into display text by the record itself.
						String time = firstL.get(i).getTime(firstL.get(i).getRtime());
						String type = firstL.get(i).getRptType(firstL.get(i).getRtype());
						sub6.setComment("访问了您的" + time + "的" + type);
						visitItems.add(sub6);
						
						FriendListViewItem sub7 = new FriendListViewItem();
						sub7.setStyle(6);
						sub7.setAlert(false);
						sub7.setNoneHeight(132);
						visitItems.add(sub7);
					} else {
						// A new group starts only when the previous one has been flushed (curMoreC
						// back at 0). The fifth attempt pushes maxSubMore to 5, which breaks out
						// of the day and, through the check after the for loop, out of the outer
						// loop as well.
						if (curMoreC == 0) {
							if (++maxSubMore <= 4) {
								moreItem = new FriendListViewItem();
								// Only the first group is preceded by two 78-unit spacers around a
								// "......" date marker, and only that group uses style 9 with the
								// "更多" title. Later groups use style 10 and have no title.
								if (isFVisit == false) {
									isFVisit = true;
									FriendListViewItem sub15 = new FriendListViewItem();
									sub15.setStyle(6);
									sub15.setAlert(false);
									sub15.setNoneHeight(78);
									visitItems.add(sub15);
									
									FriendListViewItem sub16 = new FriendListViewItem();
									sub16.setStyle(5);
									sub16.setAlert(false);
									sub16.setButtonid(R.drawable.frame_time);
									sub16.setButtonText("......");
									visitItems.add(sub16);	
									
									FriendListViewItem sub17 = new FriendListViewItem();
									sub17.setStyle(6);
									sub17.setAlert(false);
									sub17.setNoneHeight(78);
									visitItems.add(sub17);
									
									moreItem.setStyle(9);
									moreItem.setAlert(false);
									moreItem.setTitle("更多");
								} else {
									moreItem.setStyle(10);
									moreItem.setAlert(false);
								}
							} else
								break;
						}
					
						// Adds the visitor's name, rtime, mobile and avatar as one of the four
						// slots that the adapter's more and submore layouts show.
						if (++curMoreC <= 4) {
							VisitMoreItem morevisititem = new VisitMoreItem();
							morevisititem.setName(firstL.get(i).getVisitor());
							morevisititem.setTime(firstL.get(i).getRtime());
							morevisititem.setMobile(firstL.get(i).getMobile());
							morevisititem.setImage(firstL.get(i).getAvatar());
							moreItem.addMoreItem(morevisititem);
						}
						
						// A full group of four is appended immediately, followed by a 22-unit
						// spacer, and the counter resets so the next record opens a new group.
						if (curMoreC >= 4) {
							curMoreC = 0;
							visitItems.add(moreItem);
							
							FriendListViewItem sub21 = new FriendListViewItem();
							sub21.setStyle(6);
							sub21.setAlert(false);
							sub21.setNoneHeight(22);
							visitItems.add(sub21);
						}
					}
				}
				// If the day loop stopped because maxSubMore went past 4, no further days are
				// fetched.
				if (firstL.size() > 0 && maxSubMore <= 4) {
					// The next day is requested from the time of the last record of this day, so
					// getRecordsByDay decides the day boundary from that tick.
					long startTick = firstL.get(firstL.size() - 1).getTime();
					firstL = FriendVisitRecordModel.getRecordsByDay(startTick, visitList);
				} else
					break;
			} 
			
			// Flushes a group left with one to three entries after the loop ends, so a partial
			// last group still appears with its spacer.
			if (curMoreC > 0 && curMoreC < 4) {
				visitItems.add(moreItem);
				
				FriendListViewItem sub21 = new FriendListViewItem();
				sub21.setStyle(6);
				sub21.setAlert(false);
				sub21.setNoneHeight(22);
				visitItems.add(sub21);
			}
			
			/** 添加结尾信息 */
			FriendListViewItem sub24 = new FriendListViewItem();
			// Style 11 is the end-of-list point row, followed by an 80-unit blank spacer.
			sub24.setStyle(11);
			sub24.setAlert(false);
			visitItems.add(sub24);
			
			FriendListViewItem sub25 = new FriendListViewItem();
			sub25.setStyle(8);
			sub25.setAlert(false);
			sub25.setNoneHeight(80);
			visitItems.add(sub25);
			
		}
		
		/** Create adapter */
		adapter = new FollowReqListAdapter(this);
		adapter.setItems(visitItems);
		lv_msgcenter_list.setAdapter(adapter);
		// Passing null clears the swipe creator that the request tab installed, so visit rows
		// cannot be swiped.
		lv_msgcenter_list.setMenuCreator(null);
	}
	
	private String getPicName(String iconUrl) {
		String ret = "avatar.png";
		
		try {
			int idx = iconUrl.indexOf("userid");
			ret = iconUrl.substring(idx+7) + ".png";
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns the stored friend record for a mobile number, or null when the number is null. The
	 * database helper is created on first use.
	 */
	private FriendUserModel getFriendInfo(String mobile) {
		if (dbFriendUser == null)
			dbFriendUser = new DBFriendUser(this);
		return mobile == null ? null : dbFriendUser.find(mobile);
	}
	
	/**
	 * Stores a friend record through its map form. A null model is ignored, and any exception from
	 * the database is swallowed, so a failed save gives no sign to the caller.
	 */
	private void saveFriendUser(FriendUserModel model) {
		if (model != null) {
			try {
				if (dbFriendUser == null)
					dbFriendUser = new DBFriendUser(this);
				dbFriendUser.saveData(model.getMaps());
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Resolves a picture name to a file in the xinxiao folder on external storage. It returns null
	 * when the canonical path does not stay inside that folder, for example for "../x.png", and
	 * also when canonicalisation throws.
	 */
	private File getPicFile(String picName) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/");
		File file = new File(dir, picName);
		try {
			// The separator is appended so that a sibling folder sharing the prefix, such as
			// "xinxiao2", does not pass the check.
			if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
				return file;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads a cached avatar. It returns null when the name is rejected, the file is missing or
	 * decoding fails; decodeFile itself returns null for a missing or undecodable file.
	 */
	private Bitmap getLocalPic(String picName) {
		File picFile = getPicFile(picName);
		if (picFile == null)
			return null;
		String fileUrl = picFile.getAbsolutePath();
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(fileUrl);
			if (bitmap != null)
				return bitmap;
		} catch (Exception e) {
			System.out.println("showLocalPic fail send to server get code:" + picName);
		}
		
		return null;
	}

	
	/**
	 * Writes a bitmap as PNG under the cache folder, creating the folder on first use. A rejected
	 * name writes nothing, and write errors are only printed.
	 */
	private void savePic(Bitmap b, String picName){
		File picFile = getPicFile(picName);
		if (picFile == null)
			return;
		String fileUrl = picFile.getAbsolutePath();
		
		FileOutputStream fos = null;
		try {
			// mkdirs is needed on the first save, when the xinxiao folder does not exist yet and
			// FileOutputStream would fail.
			picFile.getParentFile().mkdirs();
			fos = new FileOutputStream(fileUrl); 
			if(fos != null){
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {  
		    e.printStackTrace();  
		} finally {
			// The stream is closed in finally so that a failed compress or flush does not leave
			// the file handle open.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/*************************************************************************
	 * Function Name:	getFollowsReq_http
	 * Description: 	Get follow request list from Server.
	 * param:			void
	 * return:			void
	 *************************************************************************/
	private void getFollowsReq_http() {
		// Posts an empty JSON body to FriendSelectHistory and replaces followReqList on success.
		// Whatever the result, except a logout, it posts CMD_GET_FANSREQ_HTTP, which starts
		// getFansReq_http and the rest of the chain; no call to this method appears in this file.
		String sessionId = LocalShareInfo.getSessionId(this);			//获取sessionid

		// UPLOAD DATA
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			// StringEntity without a charset uses ISO-8859-1, which is enough for the ASCII body
			// "{}".
			params.setBodyEntity(new StringEntity("{}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFollows_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/FriendRingFen/FriendSelectHistory", 
			    params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				uiHandle.sendEmptyMessage(CMD_GET_FANSREQ_HTTP);
				LogPrinter.print("getFollowsReq_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getFollowsReq_http return>>" + rspInfo.result);
				
				if (ValueCheck.isNotEmpty(rspInfo.result) == false) {
					uiHandle.sendEmptyMessage(CMD_GET_FANSREQ_HTTP);
					LogPrinter.print("getFollowsReq_http send onSuccess, but response data is empty.");
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					// Code 0 means success. Code 1 carries an error field, and error 1 logs the
					// user out, after which the chain is not continued.
					if (code == 0) {
						/** parse data */
						parseFollowReqInfo(rspInfo.result);
						
						uiHandle.sendEmptyMessage(CMD_GET_FANSREQ_HTTP);
					} else {
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error=" + error);
							if (error == 1) {
								UserSettingActivity.loginOut(FriendMessageCenterActivity.this);
							} else {
								uiHandle.sendEmptyMessage(CMD_GET_FANSREQ_HTTP);
							}
						} else {
							uiHandle.sendEmptyMessage(CMD_GET_FANSREQ_HTTP);
						}
						LogPrinter.print("getFollowsReq_http return error data.");
					}
				} catch (Exception e) {
					uiHandle.sendEmptyMessage(CMD_GET_FANSREQ_HTTP);
					LogPrinter.print("getFollowsReq_http send onSuccess, return json is error.", e);
				}
			}

		});
	}
	
	/*************************************************************************
	 * Function Name:	getFansReq_http
	 * Description: 	Get fans request list from Server, then the visit list.
	 * param:			void
	 * return:			void
	 *************************************************************************/
	private void getFansReq_http() {
		// First step of the start-up chain. It posts to FriendSelectHistory and appends the parsed
		// requests to followReqList, then posts CMD_GET_VISIT_HTTP on failure, on an empty or
		// malformed body, and on any code other than the logout case.
		String sessionId = LocalShareInfo.getSessionId(this);			//获取sessionid

		// UPLOAD DATA
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity("{}"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFansReq_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/FriendRingFen/FriendSelectHistory", 
			    params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure still moves the chain on, so the visit fetch and the final
				// render run even without request data.
				uiHandle.sendEmptyMessage(CMD_GET_VISIT_HTTP);
				LogPrinter.print("getFansReq_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getFansReq_http return>>" + rspInfo.result);
				
				if (ValueCheck.isNotEmpty(rspInfo.result) == false) {
					uiHandle.sendEmptyMessage(CMD_GET_VISIT_HTTP);
					LogPrinter.print("getFansReq_http send onSuccess, but response data is empty.");
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					if (code == 0) {
						/** parse data */
						parseFansReqInfo(rspInfo.result);
						
						// The parse runs before the next step is posted, so followReqList is
						// complete when the request tab is finally rendered.
						uiHandle.sendEmptyMessage(CMD_GET_VISIT_HTTP);
					} else {
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error=" + error);
							// Error 1 with code 1 logs out and posts nothing, so neither the visit
							// fetch nor doFinish runs after it.
							if (error == 1) {
								UserSettingActivity.loginOut(FriendMessageCenterActivity.this);
							} else {
								uiHandle.sendEmptyMessage(CMD_GET_VISIT_HTTP);
							}
						} else {
							uiHandle.sendEmptyMessage(CMD_GET_VISIT_HTTP);
						}
						LogPrinter.print("getFansReq_http return error data.");
					}
				} catch (Exception e) {
					uiHandle.sendEmptyMessage(CMD_GET_VISIT_HTTP);
					LogPrinter.print("getFansReq_http send onSuccess, return json is error.", e);
				}
			}

		});
	}
	
	/*************************************************************************
	 * Function Name:	getVisit_http
	 * Description: 	Get Visit List of the last week from Server.
	 * param:			void
	 * return:			void
	 *************************************************************************/
	private void getVisit_http() {
		// Second step of the chain. It requests health-report access history for the past week and
		// replaces visitList on success. Every branch posts CMD_GET_FINISH, including the logout
		// branch, where the message is posted before loginOut is called.
		String sessionId = LocalShareInfo.getSessionId(this);			//获取sessionid

		// UPLOAD DATA
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			// 604800 is 7 * 24 * 3600 seconds. With the clock at 1,700,000,000,000 ms, latest
			// becomes 1,700,000,000 - 604,800 = 1,699,395,200.
			long startTick = (System.currentTimeMillis() / 1000) - 604800;	//one week in seconds
			List<NameValuePair> paris = new ArrayList<NameValuePair>();
			paris.add(new BasicNameValuePair("latest", String.valueOf(startTick)));
			paris.add(new BasicNameValuePair("index", "0"));
			
			// SendJsonUtil turns the latest and index pairs into the JSON body. Index "0" is the
			// only page this screen requests.
			String postStr = SendJsonUtil.getJsonString(paris);
			System.out.println(postStr);
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getVisit_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/HealthRep/GetHealthRepHistory", 
			    params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				uiHandle.sendEmptyMessage(CMD_GET_FINISH);
				LogPrinter.print("getVisit_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getVisit_http return>>" + rspInfo.result);
				
				if (ValueCheck.isNotEmpty(rspInfo.result) == false) {
					uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					LogPrinter.print("getVisit_http send onSuccess, but response data is empty.");
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					if (code == 0) {
						/** parse data */
						parseVisitInfo(rspInfo.result);
						
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					} else {
						// Posted before the error code is inspected, so the request tab is still
						// rendered even when the logout path follows.
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error=" + error);
							if (error == 1) {
								UserSettingActivity.loginOut(FriendMessageCenterActivity.this);
								return;
							}
						}
						LogPrinter.print("getVisit_http return error data.");
					}
				} catch (Exception e) {
					uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					LogPrinter.print("getVisit_http send onSuccess, return json is error.", e);
				}
			}

		});
	}
	
	/*************************************************************************
	 * Function Name:	authFollowReq_http
	 * Description: 	Agree the follow request at pos.
	 * param:			pos(int):		index in followReqList.
	 * return:			void
	 *************************************************************************/
	private void authFollowReq_http(int pos) {
		// Sends an agree action for the request at pos, with the body built by the request model
		// itself. On code 0 the local entry is marked authorised and the request tab is rebuilt.
		// Other outcomes only log, except the logout case.
		String sessionId = LocalShareInfo.getSessionId(this);			//获取sessionid

		// UPLOAD DATA
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			String postStr = followReqList.get(pos).getFansJsonString(1, "同意");
			System.out.println(postStr);
			// The body is encoded as UTF-8 because it carries the Chinese "同意" text, which
			// StringEntity's default charset cannot represent.
			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		} catch (Exception e) {
			LogPrinter.print("getFansReq_http exception:", e);
		}
		
		// The position is copied into a final local so the anonymous callback can capture it. If
		// followReqList changes before the response arrives, the same index may refer to a
		// different entry.
		final int curPos = pos;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/FriendRingFen/FriendFansReqHandle", 
			    params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("authFollowReq_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("authFollowReq_http return>>" + rspInfo.result);
				
				if (ValueCheck.isNotEmpty(rspInfo.result) == false) {
					LogPrinter.print("authFollowReq_http send onSuccess, but response data is empty.");
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					if (code == 0) {
						LogPrinter.print("authFollowReq_http return success.");
						// Runs only on code 0, so the button row turns into the "已同意" row only
						// after the server has accepted the action.
						doFollowReqAuthProcess(curPos);
					} else {
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error=" + error);
							if (error == 1) {
								UserSettingActivity.loginOut(FriendMessageCenterActivity.this);
							}
						}
						LogPrinter.print("authFollowReq_http return error data.");
					}
				} catch (Exception e) {
					LogPrinter.print("authFollowReq_http send onSuccess, return json is error.", e);
				}
			}

		});
	}
	
	/*************************************************************************
	 * Function Name:	delFollowReq_http
	 * Description: 	Delete the follow request at pos.
	 * param:			pos(int):		index in followReqList.
	 * return:			void
	 *************************************************************************/
	private void delFollowReq_http(int pos) {
		// Sends a delete action for the request at pos, triggered from the swipe menu. On code 0
		// the entry is removed locally from both followReqList and requestitems.
		String sessionId = LocalShareInfo.getSessionId(this);			//获取sessionid

		// UPLOAD DATA
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		
		// Captured for the callback. The index is used as it stands when the response returns, so
		// it assumes no other removal has happened in between.
		final int factPos = pos;
		try {
			followReqList.get(pos).getMobile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Action 0 with the "删除请求" text, UTF-8 encoded for the same reason as in
			// authFollowReq_http.
			String postStr = followReqList.get(pos).getFansJsonString(0, "删除请求");
			System.out.println(postStr);
			params.setBodyEntity(new StringEntity(postStr, "utf-8"));
		} catch (Exception e) {
			LogPrinter.print("delFollowReq_http exception:", e);
		}
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/FriendRingFen/FriendDelWatch", 
			    params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("delFollowReq_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("delFollowReq_http return>>" + rspInfo.result);
				
				if (ValueCheck.isNotEmpty(rspInfo.result) == false) {
					LogPrinter.print("delFollowReq_http send onSuccess, but response data is empty.");
					return;
				}
				
				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int code = jsonObj.getInt("code");

					if (code == 0) {
						// The row is removed only after the server confirms, so a failed request
						// leaves the list unchanged.
						doDeleteFollowReqFinish(factPos);
					} else {
						if (code == 1) {
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error=" + error);
							if (error == 1) {
								UserSettingActivity.loginOut(FriendMessageCenterActivity.this);
							}
						}
						LogPrinter.print("delFollowReq_http return error data.");
					}
				} catch (Exception e) {
					LogPrinter.print("delFollowReq_http send onSuccess, return json is error.", e);
				}
			}

		});
	}
	

	/*************************************************************************
	 * Function Name:	parseFollowReqInfo
	 * Description: 	parse the follow request list from the json data.
	 * param:			jsonStr(String): 		json Data.
	 * return:			void
	 *************************************************************************/
	private void parseFollowReqInfo(final String jsonStr){
		// Replaces followReqList with the parsed list. A null string leaves the previous list in
		// place.
		if (jsonStr != null) {
			followReqList = FriendFanReqModel.parseJson(jsonStr);
		}
	}
	
	/*************************************************************************
	 * Function Name:	parseFansReqInfo
	 * Description: 	parse the fans request list and append it to followReqList.
	 * param:			jsonStr(String): 		json Data.
	 * return:			void
	 *************************************************************************/
	private void parseFansReqInfo(final String jsonStr){
		// Appends the new requests to any list already held, so calling this twice without a reset
		// duplicates entries.
		if (jsonStr != null) {
			List<FriendFanReqModel> list = FriendFanReqModel.parseJson(jsonStr);
			// When no list exists yet, the parsed list object itself becomes followReqList. It
			// must therefore be mutable for the later remove and add calls.
			if (followReqList != null) {
				for (int i=0; list != null && i<list.size(); i++) {
					followReqList.add(list.get(i));
				}
			} else
				followReqList = list;
		}
	}
	
	/*************************************************************************
	 * Function Name:	parseVisitInfo
	 * Description: 	parse the visit record list from the json data.
	 * param:			jsonStr(String): 		json Data.
	 * return:			void
	 *************************************************************************/
	private void parseVisitInfo(final String jsonStr){
		if (jsonStr != null) {
			// Replaces visitList outright. The weekly stats and day groups are derived from it
			// only when the visit tab is built.
			visitList = FriendVisitRecordModel.parseJson(jsonStr);
		}
	}
	

	/*************************************************************************
	 * Function Name:	doFinish
	 * Description: 	Show the follow request list.
	 * param:			void
	 * return:			void
	 *************************************************************************/
	private void doFinish() {
		// Final step of the start-up chain. It always shows the request tab, matching the tab
		// highlighted in onCreate.
		setFollowListView();
	}
	
	
	/*************************************************************************
	 * Function Name:	doFollowReqAuthProcess
	 * Description: 	处理认证成功后的View效果.
	 * param:			curPos(int):		index in followReqList.
	 * return:			void
	 *************************************************************************/
	private void doFollowReqAuthProcess(int curPos) {
		// Marks the entry and rebuilds the whole request tab, which turns this row from style 0
		// into style 1.
		followReqList.get(curPos).setIsauth(1);
		doFinish();
	}
	
	/**
	 * Removes the same index from the data list and the row list so they stay aligned one to one,
	 * then refreshes the current adapter.
	 */
	private void doDeleteFollowReqFinish(int curPos) {
		try {
			// Removing from followReqList first means an out-of-range index throws before
			// requestitems is touched, so the two lists cannot drift apart on that path.
			followReqList.remove(curPos);
			requestitems.remove(curPos);
			adapter.notifyDataSetChanged();
		} catch(Exception e) {
			LogPrinter.print("doDeleteFollowReqFinish exception:", e);
			// On failure the list is rebuilt from followReqList, but only while the request tab is
			// showing, so the visit tab is not replaced by request rows.
			if (curListName == 0)
				setFollowListView();
		}
	}
	
	/*************************************************************************
	 * Function Name:	定义数据适配器
	 *************************************************************************/
	public class FollowReqListAdapter extends BaseAdapter {
		/**
		 * The list object is held by reference, not copied, so changes made by the activity to
		 * requestitems or visitItems show up after notifyDataSetChanged.
		 */
		private List<FriendListViewItem> items = null;
		private int fontsize = 46;
		private int titlefontsize = 54;
		private Context context;
		
		/**
		 * These values are the style numbers that the activity stores on each FriendListViewItem.
		 * getItemViewType returns the style directly, so every style must stay between 0 and
		 * VIEW_TYPE_COUNT - 1.
		 */
		final static int TYPE_CI_T_B = 0;			//数据格式 
		final static int TYPE_CI_T_T = 1;			//数据格式 
		final static int TYPE_CI_T = 2;			//数据格式 
		final static int TYPE_WEEK_VISIT = 3;	//数据格式 
		final static int TYPE_T = 4;				//数据格式 
		final static int TYPE_B = 5;			//数据格式 
		final static int TYPE_HLINE = 6;			//数据格式 
		final static int TYPE_VISIT_TIME = 7;			//访问时间
		final static int TYPE_NONE = 8;			//none格式 
		final static int TYPE_VISIT_MORE = 9;			//二分支最近更多列表
		final static int TYPE_VISIT_SUBMORE = 10;			//二分支最近更多子集列表
		final static int TYPE_POINT = 11;
		/**
		 * Must be one more than the highest type (11). The list recycles views per type, and a
		 * type at or above this count is outside the range the platform accepts.
		 */
		final static int VIEW_TYPE_COUNT = 12;	
		
		@Override  
	    public int getViewTypeCount() {
	        return VIEW_TYPE_COUNT;
	    }  
	  
	      
	    @Override
	    public int getItemViewType(int position) {  
	    	// Because the view type comes from the style, a recycled convertView always carries
	    	// the holder class of the same case in getView, which makes the casts of getTag safe
	    	// within each case.
	    	return items.get(position).getStyle();
	    }
	    
		public FollowReqListAdapter(Context context) {
            this.context = context;
        }

		/**
		 * Does nothing when no list has been set yet.
		 */
		public void addItem(final FriendListViewItem item) {
			if (items != null) {
				items.add(item);
				notifyDataSetChanged();  
			}
		}
		
		/**
		 * Does nothing when no list is set. An out-of-range pos throws from remove.
		 */
		public void deleteItem(int pos) {
			if (items != null) {
				items.remove(pos);
				notifyDataSetChanged();
			}
		}

		/**
		 * 设置适配器的数据
		 * 
		 * @param items
		 */
		public void setItems(final List<FriendListViewItem> items) {
			// The list held before is cleared in place, so it is also emptied for any other
			// holder. Each tab rebuild uses a new adapter, so this.items is still null when
			// setItems is called there.
			if (this.items != null) {
				this.items.clear();
			}
			this.items = items;
			notifyDataSetChanged();
		}

		public void setFontSize(final int size) {
			this.fontsize = size;
		}

		public void setTitlefontsize(final int titlefontsize) {
			this.titlefontsize = titlefontsize;
		}

		@Override
		public int getCount() {
			// Throws if called before setItems, since items starts as null.
			return items.size();
		}

		@Override
		public FriendListViewItem getItem(final int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Each case inflates its layout only when no view is recycled, then fills it. A style
			// outside every case falls to default, and the convertView passed in is returned
			// unchanged, which can be null.
			int type = getItemViewType(position);
			// Copied into a final local so the agree button's listener can capture it.
			final int pos = position;
			 switch (type) {  
	             case TYPE_CI_T_B:  
	            	ViewHolder_CITB holder_citb = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_ci_t_b, null); 
                        holder_citb = new ViewHolder_CITB(convertView);
                        convertView.setTag(holder_citb);  
                    } else {     
                    	holder_citb = (ViewHolder_CITB) convertView.getTag();  
                    }
                    
                    // 设置图片
        			holder_citb.image.setImageResource(items.get(position).getImageId());
        			// 设置标题
        			holder_citb.title.setText(items.get(position).getTitle());
        			// Button background and text come from the item, set to btn_agree and "同意" in
        			// setFollowListView.
        			holder_citb.rightBtn.setBackgroundResource(items.get(position).getButtonid());
        			holder_citb.rightBtn.setText(items.get(position).getButtonText());
        			// A new listener is attached on each bind, replacing the one from the row's
        			// earlier use when the view is recycled, so a click always uses the current
        			// position.
        			holder_citb.rightBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							authFollowReq_http(pos);
						}
					});
                    break;
	            case TYPE_CI_T_T:  
	            	ViewHolder_CITT holder_citt = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_ci_t_t, null); 
                        holder_citt = new ViewHolder_CITT(convertView);
                        convertView.setTag(holder_citt);  
                    } else {     
                    	holder_citt = (ViewHolder_CITT) convertView.getTag();  
                    }
                    
                    // 设置图片
        			holder_citt.image.setImageResource(items.get(position).getImageId());
        			// 设置标题
        			holder_citt.title.setText(items.get(position).getTitle());
        			// 设置内容
        			holder_citt.rightTitle.setText(items.get(position).getRightTitle());
                    break;
	            case TYPE_CI_T:  
	            	ViewHolder_CIT holder_cit = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_ci_t, null);  
                        holder_cit = new ViewHolder_CIT(convertView);
                        convertView.setTag(holder_cit);  
                    } else {     
                    	holder_cit = (ViewHolder_CIT) convertView.getTag();  
                    }
                    
                    // 设置图片
        			holder_cit.image.setImageResource(items.get(position).getImageId());
        			// 设置标题
        			holder_cit.title.setText(items.get(position).getTitle());
                    break;
	            case TYPE_WEEK_VISIT:  
	            	ViewHolder_WeekVisit holder_wv = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_week_visitstat, null);  
                        holder_wv = new ViewHolder_WeekVisit(convertView);
                        convertView.setTag(holder_wv);  
                    } else {     
                    	holder_wv = (ViewHolder_WeekVisit) convertView.getTag();  
                    }
                                    
        			// addAll stores the shared weekVisit reference, so the strip always shows the
        			// latest stats, and one list object is shared by every bind.
        			holder_wv.wvAdapter.addAll(weekVisit);
        			holder_wv.hlv_visit_list.setAdapter(holder_wv.wvAdapter);
        			
        			//设置条目单击监听器  
        			holder_wv.hlv_visit_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// The click is only printed; nothing else happens on selection.
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
							System.out.println("HorizontialListView pos>>" + position);
						}
					});
        			
        			break;
	            case TYPE_T:  
	            	ViewHolder_T holder_t = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_t, null);  
                        holder_t = new ViewHolder_T(convertView);
                        convertView.setTag(holder_t);  
                    } else {     
                    	holder_t = (ViewHolder_T) convertView.getTag();  
                    }
                    
                    // 设置标题
        			holder_t.title.setText(items.get(position).getTitle());
                    break;
	            case TYPE_B:  
	            	ViewHolder_B holder_b = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_b, null);  
                        holder_b = new ViewHolder_B(convertView);
                        convertView.setTag(holder_b);  
                    } else {     
                    	holder_b = (ViewHolder_B) convertView.getTag();  
                    }
                    
        			holder_b.rightBtn.setBackgroundResource(items.get(position).getButtonid());
        			holder_b.rightBtn.setText(items.get(position).getButtonText());
                    break;
	            case TYPE_HLINE: {
	            	ViewHolder_hline holder_hline = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_hline, null);  
                        holder_hline = new ViewHolder_hline(convertView);
                        convertView.setTag(holder_hline);  
                    } else {     
                    	holder_hline = (ViewHolder_hline) convertView.getTag();  
                    }
                    
                    /** 设置背景高度和位置等 */
                    int height_top = factHeight * items.get(position).getNoneHeight() / 1920;
                    // The spacer height is factHeight * noneHeight / 1920. With factHeight 1800
                    // and a 132-unit gap this is 123 pixels, because the integer division drops
                    // the fraction.
                    LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)holder_hline.ll_top.getLayoutParams();
        			llayoutParams.height = height_top;
        			holder_hline.ll_top.setLayoutParams(llayoutParams);
                    break;
	            }
	            case TYPE_NONE: {
	            	ViewHolder_none holder_none = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_none, null);  
                        holder_none = new ViewHolder_none(convertView);
                        convertView.setTag(holder_none);  
                    } else {     
                    	holder_none = (ViewHolder_none) convertView.getTag();  
                    }
                    
                    /** 设置背景高度和位置等 */
                    int height_top = factHeight * items.get(position).getNoneHeight() / 1920;
                    // Same scaling as the line spacer above. A 30-unit gap at factHeight 1800
                    // becomes 28 pixels.
                    LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)holder_none.ll_top.getLayoutParams();
        			llayoutParams.height = height_top;
        			holder_none.ll_top.setLayoutParams(llayoutParams);
                    break;
	            }
	            case TYPE_VISIT_TIME:  
	            	ViewHolder_VisitTime holder_vt = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_visit_time, null);  
                        holder_vt = new ViewHolder_VisitTime(convertView);
                        convertView.setTag(holder_vt);  
                    } else {     
                    	holder_vt = (ViewHolder_VisitTime) convertView.getTag();  
                    }
             
        			holder_vt.title.setText(items.get(position).getTitle());
        			holder_vt.rightTitle.setText(items.get(position).getRightTitle());
        			holder_vt.etTitle.setText(items.get(position).getComment());
        			// Avatar resolution: the cached file is used only when the stored friend
        			// record already has this exact icon URL. Otherwise the record is updated and
        			// the image is downloaded. Any exception in the process is swallowed and the
        			// row keeps its previous image.
        			try {
        				final CircleImageView theImage = holder_vt.image;
        				// The tag records which URL this view currently expects, so a late
        				// download for a recycled row can be told apart.
        				theImage.setTag(items.get(position).getBitImageUrl());
        				final int imageHeight = holder_vt.image_height;
        				AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        				FriendUserModel friendModel = getFriendInfo(items.get(position).getMobile());
        				boolean isFindPic = true;
        				// A missing record, a missing icon or a changed URL all count as a miss.
        				// The new URL is saved right away, so the next bind treats it as a match
        				// even if the download has not finished yet.
        				if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(items.get(position).getBitImageUrl())) {
        					isFindPic = false;
        					FriendUserModel saveModel = new FriendUserModel();
        					saveModel.setMobile(items.get(position).getMobile());
        					saveModel.setIcon(items.get(position).getBitImageUrl());
        					saveFriendUser(saveModel);
        				}
        				// The file name depends only on the URL's userid part, so the same user's
        				// file is overwritten when the avatar changes.
        				final String picName = getPicName(items.get(position).getBitImageUrl());//头像名称查询
        				Bitmap locBit = getLocalPic(picName);
        				if (locBit != null && isFindPic) {
        					theImage.setImageBitmap(locBit, imageHeight);
        				} else {
	        				// A throwaway ImageView is passed to the loader, since the result is
	        				// shown through the callback and the return value instead.
	        				ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
	        				final String imgUrl = items.get(position).getBitImageUrl();
	        				Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
	        					
	        					@Override
	        					public void imageLoad(ImageView imageView, Bitmap bitmap) {
	        						// The image is shown only when the view's tag still holds this
	        						// URL, so a recycled row is not given another visitor's
	        						// avatar. The file is saved either way.
	        						if (imgUrl != null && imgUrl.equals(theImage.getTag()))
	        							theImage.setImageBitmap(bitmap, imageHeight);
	        						savePic(bitmap, picName);
	        					}
	        				});
	        				// A non-null return means the loader could supply the bitmap at once,
	        				// so it is shown and saved without waiting for the callback.
	        				if (bitmap != null) {
	        					theImage.setImageBitmap(bitmap, imageHeight);
	        					savePic(bitmap, picName);
	        				}
        				}
        			} catch (Exception e) {
        				
        			}
                    break;
	            case TYPE_VISIT_MORE: {
	            	ViewHolder_VisitMore holder_more = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_visit_more, null);  
                        holder_more = new ViewHolder_VisitMore(convertView);
                        convertView.setTag(holder_more);  
                    } else {     
                    	holder_more = (ViewHolder_VisitMore) convertView.getTag();  
                    }
             
        			holder_more.title.setText(items.get(position).getTitle());
        			boolean isImg1 = true;
        			boolean isImg2 = true;
        			boolean isImg3 = true;
        			boolean isImg4 = true;
        			
        			// The number of stored visitors, zero to four, decides how many of the four
        			// slots are visible.
        			int vcount = items.get(position).getMoreSize();
        			// Slots 2 to 4 are made visible again first, because a recycled view may still
        			// have them hidden from an earlier, smaller group.
        			holder_more.user_img2.setVisibility(View.VISIBLE);
        			holder_more.user_title2.setVisibility(View.VISIBLE);
        			holder_more.user_time2.setVisibility(View.VISIBLE);
        			holder_more.user_img3.setVisibility(View.VISIBLE);
        			holder_more.user_title3.setVisibility(View.VISIBLE);
        			holder_more.user_time3.setVisibility(View.VISIBLE);
        			holder_more.user_img4.setVisibility(View.VISIBLE);
        			holder_more.user_title4.setVisibility(View.VISIBLE);
        			holder_more.user_time4.setVisibility(View.VISIBLE);
        			// A count of 0 leaves every slot visible and tries all four. The first
        			// getMoreItem that throws then ends the case through the catch's break.
        			if (vcount == 0) {
        				
        			} else if (vcount == 1) {
        				isImg2 = false;
        				isImg3 = false;
        				isImg4 = false;
        				holder_more.user_img2.setVisibility(View.INVISIBLE);
        				holder_more.user_img3.setVisibility(View.INVISIBLE);
        				holder_more.user_img4.setVisibility(View.INVISIBLE);
        				holder_more.user_title2.setVisibility(View.INVISIBLE);
        				holder_more.user_title3.setVisibility(View.INVISIBLE);
        				holder_more.user_title4.setVisibility(View.INVISIBLE);
        				holder_more.user_time2.setVisibility(View.INVISIBLE);
        				holder_more.user_time3.setVisibility(View.INVISIBLE);
        				holder_more.user_time4.setVisibility(View.INVISIBLE);
        			} else if (vcount == 2) {
        				isImg3 = false;
        				isImg4 = false;
        				holder_more.user_img3.setVisibility(View.INVISIBLE);
        				holder_more.user_img4.setVisibility(View.INVISIBLE);
        				holder_more.user_title3.setVisibility(View.INVISIBLE);
        				holder_more.user_title4.setVisibility(View.INVISIBLE);
        				holder_more.user_time3.setVisibility(View.INVISIBLE);
        				holder_more.user_time4.setVisibility(View.INVISIBLE);
        			} else if (vcount == 3) {
        				isImg4 = false;
        				holder_more.user_img4.setVisibility(View.INVISIBLE);
        				holder_more.user_title4.setVisibility(View.INVISIBLE);
        				holder_more.user_time4.setVisibility(View.INVISIBLE);
        			}
        			
        			// Slots 1 to 3 follow the same pattern: fill the name and time, then resolve
        			// the avatar as in the visit-time row. A failure while reading the slot data
        			// breaks out of the switch, which skips the later slots, while a failure
        			// during avatar loading is ignored.
        			if (isImg1) {
        				try {
        					final VisitMoreItem vitem1 = items.get(position).getMoreItem(0);
        					holder_more.user_title1.setText(vitem1.getName());
        					holder_more.user_time1.setText(vitem1.getTime());
        					try {
        						final CircleImageView1 theImage = holder_more.user_img1;
        						final int imageHeight = holder_more.image_height;
        						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        						
        						FriendUserModel friendModel = getFriendInfo(vitem1.getMobile());
        						boolean isFindPic = true;
        						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem1.getImage())) {
        							isFindPic = false;
        							FriendUserModel saveModel = new FriendUserModel();
        							saveModel.setMobile(vitem1.getMobile());
        							saveModel.setIcon(vitem1.getImage());
        							saveFriendUser(saveModel);
        						}
        						final String picName = getPicName(vitem1.getImage());//头像名称查询
        						Bitmap locBit = getLocalPic(picName);
        						if (locBit != null && isFindPic) {
        							theImage.setImageBitmap(locBit, imageHeight);
        						} else {
        							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
        							final String imgUrl = vitem1.getImage();
        							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
        								
        								@Override
        								public void imageLoad(ImageView imageView, Bitmap bitmap) {
        									// Unlike the visit-time row, this callback does not
        									// check which URL the view expects, so a download that
        									// arrives late sets its image on whatever row the view
        									// now shows.
        									theImage.setImageBitmap(bitmap, imageHeight);
        									savePic(bitmap, picName);
        								}
        							});
        							if (bitmap != null) {
        								theImage.setImageBitmap(bitmap, imageHeight);
        								savePic(bitmap, picName);
        							}
        						}
        					} catch (Exception e) {
        						
        					}
        				} catch (Exception e) {
        					// This break leaves the switch statement, not just this block. The
        					// view is still returned with whatever slots were filled before.
        					break;
        				}
        			}
        			if (isImg2) {
        				try {
        					final VisitMoreItem vitem2 = items.get(position).getMoreItem(1);
        					holder_more.user_title2.setText(vitem2.getName());
        					holder_more.user_time2.setText(vitem2.getTime());
        					try {
        						final CircleImageView1 theImage = holder_more.user_img2;
        						final int imageHeight = holder_more.image_height;
        						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        						
        						FriendUserModel friendModel = getFriendInfo(vitem2.getMobile());
        						boolean isFindPic = true;
        						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem2.getImage())) {
        							isFindPic = false;
        							FriendUserModel saveModel = new FriendUserModel();
        							saveModel.setMobile(vitem2.getMobile());
        							saveModel.setIcon(vitem2.getImage());
        							saveFriendUser(saveModel);
        						}
        						final String picName = getPicName(vitem2.getImage());//头像名称查询
        						Bitmap locBit = getLocalPic(picName);
        						if (locBit != null && isFindPic) {
        							theImage.setImageBitmap(locBit, imageHeight);
        						} else {
        							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
        							final String imgUrl = vitem2.getImage();
        							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
        								
        								@Override
        								public void imageLoad(ImageView imageView, Bitmap bitmap) {
        									theImage.setImageBitmap(bitmap, imageHeight);
        									savePic(bitmap, picName);
        								}
        							});
        							if (bitmap != null) {
        								theImage.setImageBitmap(bitmap, imageHeight);
        								savePic(bitmap, picName);
        							}
        						}
        					} catch (Exception e) {
        						
        					}
        				} catch (Exception e) {
        					break;
        				}
        			}
        			if (isImg3) {
        				try {
        					final VisitMoreItem vitem3 = items.get(position).getMoreItem(2);
        					holder_more.user_title3.setText(vitem3.getName());
        					holder_more.user_time3.setText(vitem3.getTime());
        					try {
        						final CircleImageView1 theImage = holder_more.user_img3;
        						final int imageHeight = holder_more.image_height;
        						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        						
        						FriendUserModel friendModel = getFriendInfo(vitem3.getMobile());
        						boolean isFindPic = true;
        						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem3.getImage())) {
        							isFindPic = false;
        							FriendUserModel saveModel = new FriendUserModel();
        							saveModel.setMobile(vitem3.getMobile());
        							saveModel.setIcon(vitem3.getImage());
        							saveFriendUser(saveModel);
        						}
        						final String picName = getPicName(vitem3.getImage());//头像名称查询
        						Bitmap locBit = getLocalPic(picName);
        						if (locBit != null && isFindPic) {
        							theImage.setImageBitmap(locBit, imageHeight);
        						} else {
        							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
        							final String imgUrl = vitem3.getImage();
        							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
        								
        								@Override
        								public void imageLoad(ImageView imageView, Bitmap bitmap) {
        									theImage.setImageBitmap(bitmap, imageHeight);
        									savePic(bitmap, picName);
        								}
        							});
        							if (bitmap != null) {
        								theImage.setImageBitmap(bitmap, imageHeight);
        								savePic(bitmap, picName);
        							}
        						}
        					} catch (Exception e) {
        						
        					}
        				} catch (Exception e) {
        					break;
        				}
        			}
        			if (isImg4) {
        				try {
        					final VisitMoreItem vitem4 = items.get(position).getMoreItem(3);
        					holder_more.user_title4.setText(vitem4.getName());
        					holder_more.user_time4.setText(vitem4.getTime());
							final CircleImageView1 theImage = holder_more.user_img4;
							final int imageHeight = holder_more.image_height;
							AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
							
							FriendUserModel friendModel = getFriendInfo(vitem4.getMobile());
    						boolean isFindPic = true;
    						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem4.getImage())) {
    							isFindPic = false;
    							FriendUserModel saveModel = new FriendUserModel();
    							saveModel.setMobile(vitem4.getMobile());
    							saveModel.setIcon(vitem4.getImage());
    							saveFriendUser(saveModel);
    						}
    						final String picName = getPicName(vitem4.getImage());//头像名称查询
    						Bitmap locBit = getLocalPic(picName);
    						if (locBit != null && isFindPic) {
    							theImage.setImageBitmap(locBit, imageHeight);
    						} else {
    							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
    							final String imgUrl = vitem4.getImage();
    							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
    								
    								@Override
    								public void imageLoad(ImageView imageView, Bitmap bitmap) {
    									theImage.setImageBitmap(bitmap, imageHeight);
    									savePic(bitmap, picName);
    								}
    							});
    							if (bitmap != null) {
    								theImage.setImageBitmap(bitmap, imageHeight);
    								savePic(bitmap, picName);
    							}
    						}
        				} catch (Exception e) {}
        			}
                    break;
	            }
	            case TYPE_VISIT_SUBMORE: {
	            	ViewHolder_VisitSubMore holder_submore = null;  
                    if (convertView == null) {  
                        convertView = LayoutInflater.from(context).inflate(  
                                R.layout.listitem_friend_visit_more_sub, null);  
                        holder_submore = new ViewHolder_VisitSubMore(convertView);
                        convertView.setTag(holder_submore);  
                    } else {     
                    	holder_submore = (ViewHolder_VisitSubMore) convertView.getTag();  
                    }
                    
        			boolean isImg1 = true;
        			boolean isImg2 = true;
        			boolean isImg3 = true;
        			boolean isImg4 = true;
        			
        			// Same slot logic as the "more" row, for groups after the first; this layout
        			// has no title field.
        			int vcount = items.get(position).getMoreSize();
        			holder_submore.user_img2.setVisibility(View.VISIBLE);
        			holder_submore.user_title2.setVisibility(View.VISIBLE);
        			holder_submore.user_time2.setVisibility(View.VISIBLE);
        			holder_submore.user_img3.setVisibility(View.VISIBLE);
        			holder_submore.user_title3.setVisibility(View.VISIBLE);
        			holder_submore.user_time3.setVisibility(View.VISIBLE);
        			holder_submore.user_img4.setVisibility(View.VISIBLE);
        			holder_submore.user_title4.setVisibility(View.VISIBLE);
        			holder_submore.user_time4.setVisibility(View.VISIBLE);
        			if (vcount == 0) {
        				
        			} else if (vcount == 1) {
        				isImg2 = false;
        				isImg3 = false;
        				isImg4 = false;
        				holder_submore.user_img2.setVisibility(View.INVISIBLE);
        				holder_submore.user_img3.setVisibility(View.INVISIBLE);
        				holder_submore.user_img4.setVisibility(View.INVISIBLE);
        				holder_submore.user_title2.setVisibility(View.INVISIBLE);
        				holder_submore.user_title3.setVisibility(View.INVISIBLE);
        				holder_submore.user_title4.setVisibility(View.INVISIBLE);
        				holder_submore.user_time2.setVisibility(View.INVISIBLE);
        				holder_submore.user_time3.setVisibility(View.INVISIBLE);
        				holder_submore.user_time4.setVisibility(View.INVISIBLE);
        			} else if (vcount == 2) {
        				isImg3 = false;
        				isImg4 = false;
        				holder_submore.user_img3.setVisibility(View.INVISIBLE);
        				holder_submore.user_img4.setVisibility(View.INVISIBLE);
        				holder_submore.user_title3.setVisibility(View.INVISIBLE);
        				holder_submore.user_title4.setVisibility(View.INVISIBLE);
        				holder_submore.user_time3.setVisibility(View.INVISIBLE);
        				holder_submore.user_time4.setVisibility(View.INVISIBLE);
        			} else if (vcount == 3) {
        				isImg4 = false;
        				holder_submore.user_img4.setVisibility(View.INVISIBLE);
        				holder_submore.user_title4.setVisibility(View.INVISIBLE);
        				holder_submore.user_time4.setVisibility(View.INVISIBLE);
        			}
        			
        			if (isImg1) {
        				try {
        					final VisitMoreItem vitem1 = items.get(position).getMoreItem(0);
        					holder_submore.user_title1.setText(vitem1.getName());
        					holder_submore.user_time1.setText(vitem1.getTime());
        					try {
        						final CircleImageView1 theImage = holder_submore.user_img1;
        						final int imageHeight = holder_submore.image_height;
        						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        						
        						FriendUserModel friendModel = getFriendInfo(vitem1.getMobile());
        						boolean isFindPic = true;
        						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem1.getImage())) {
        							isFindPic = false;
        							FriendUserModel saveModel = new FriendUserModel();
        							saveModel.setMobile(vitem1.getMobile());
        							saveModel.setIcon(vitem1.getImage());
        							saveFriendUser(saveModel);
        						}
        						final String picName = getPicName(vitem1.getImage());//头像名称查询
        						Bitmap locBit = getLocalPic(picName);
        						if (locBit != null && isFindPic) {
        							theImage.setImageBitmap(locBit, imageHeight);
        						} else {
        							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
        							final String imgUrl = vitem1.getImage();
        							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
        								
        								@Override
        								public void imageLoad(ImageView imageView, Bitmap bitmap) {
        									theImage.setImageBitmap(bitmap, imageHeight);
        									savePic(bitmap, picName);
        								}
        							});
        							if (bitmap != null) {
        								theImage.setImageBitmap(bitmap, imageHeight);
        								savePic(bitmap, picName);
        							}
        						}
        					} catch (Exception e) {
        						
        					}
        				} catch (Exception e) {
        					break;
        				}
        			}
        			if (isImg2) {
        				try {
        					final VisitMoreItem vitem2 = items.get(position).getMoreItem(1);
        					holder_submore.user_title2.setText(vitem2.getName());
        					holder_submore.user_time2.setText(vitem2.getTime());
        					try {
        						final CircleImageView1 theImage = holder_submore.user_img2;
        						final int imageHeight = holder_submore.image_height;
        						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        						
        						FriendUserModel friendModel = getFriendInfo(vitem2.getMobile());
        						boolean isFindPic = true;
        						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem2.getImage())) {
        							isFindPic = false;
        							FriendUserModel saveModel = new FriendUserModel();
        							saveModel.setMobile(vitem2.getMobile());
        							saveModel.setIcon(vitem2.getImage());
        							saveFriendUser(saveModel);
        						}
        						final String picName = getPicName(vitem2.getImage());//头像名称查询
        						Bitmap locBit = getLocalPic(picName);
        						if (locBit != null && isFindPic) {
        							theImage.setImageBitmap(locBit, imageHeight);
        						} else {
        							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
        							final String imgUrl = vitem2.getImage();
        							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
        								
        								@Override
        								public void imageLoad(ImageView imageView, Bitmap bitmap) {
        									theImage.setImageBitmap(bitmap, imageHeight);
        									savePic(bitmap, picName);
        								}
        							});
        							if (bitmap != null) {
        								theImage.setImageBitmap(bitmap, imageHeight);
        								savePic(bitmap, picName);
        							}
        						}
        					} catch (Exception e) {
        						
        					}
        				} catch (Exception e) {
        					break;
        				}
        			}
        			if (isImg3) {
        				try {
        					final VisitMoreItem vitem3 = items.get(position).getMoreItem(2);
        					holder_submore.user_title3.setText(vitem3.getName());
        					holder_submore.user_time3.setText(vitem3.getTime());
        					try {
        						final CircleImageView1 theImage = holder_submore.user_img3;
        						final int imageHeight = holder_submore.image_height;
        						AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
        						
        						FriendUserModel friendModel = getFriendInfo(vitem3.getMobile());
        						boolean isFindPic = true;
        						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem3.getImage())) {
        							isFindPic = false;
        							FriendUserModel saveModel = new FriendUserModel();
        							saveModel.setMobile(vitem3.getMobile());
        							saveModel.setIcon(vitem3.getImage());
        							saveFriendUser(saveModel);
        						}
        						final String picName = getPicName(vitem3.getImage());//头像名称查询
        						Bitmap locBit = getLocalPic(picName);
        						if (locBit != null && isFindPic) {
        							theImage.setImageBitmap(locBit, imageHeight);
        						} else {
        							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
        							final String imgUrl = vitem3.getImage();
        							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
        								
        								@Override
        								public void imageLoad(ImageView imageView, Bitmap bitmap) {
        									theImage.setImageBitmap(bitmap, imageHeight);
        									savePic(bitmap, picName);
        								}
        							});
        							if (bitmap != null) {
        								theImage.setImageBitmap(bitmap, imageHeight);
        								savePic(bitmap, picName);
        							}
        						}
        					} catch (Exception e) {
        						
        					}
        				} catch (Exception e) {
        					break;
        				}
        			}
        			if (isImg4) {
        				try {
        					final VisitMoreItem vitem4 = items.get(position).getMoreItem(3);
        					holder_submore.user_title4.setText(vitem4.getName());
        					holder_submore.user_time4.setText(vitem4.getTime());
							final CircleImageView1 theImage = holder_submore.user_img4;
							final int imageHeight = holder_submore.image_height;
							AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
							
							FriendUserModel friendModel = getFriendInfo(vitem4.getMobile());
    						boolean isFindPic = true;
    						if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(vitem4.getImage())) {
    							isFindPic = false;
    							FriendUserModel saveModel = new FriendUserModel();
    							saveModel.setMobile(vitem4.getMobile());
    							saveModel.setIcon(vitem4.getImage());
    							saveFriendUser(saveModel);
    						}
    						final String picName = getPicName(vitem4.getImage());//头像名称查询
    						Bitmap locBit = getLocalPic(picName);
    						if (locBit != null && isFindPic) {
    							theImage.setImageBitmap(locBit, imageHeight);
    						} else {
    							ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
    							final String imgUrl = vitem4.getImage();
    							Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
    								
    								@Override
    								public void imageLoad(ImageView imageView, Bitmap bitmap) {
    									theImage.setImageBitmap(bitmap, imageHeight);
    									savePic(bitmap, picName);
    								}
    							});
    							if (bitmap != null) {
    								theImage.setImageBitmap(bitmap, imageHeight);
    								savePic(bitmap, picName);
    							}
    						}
        				} catch (Exception e) {}
        			}
                    break;
	            }
	            // The end-marker row has no data. Its holder only sets the fixed 38-unit height.
	            case TYPE_POINT:
            	ViewHolder_Point holder_point = null;
                  if (convertView == null) {  
                      convertView = LayoutInflater.from(context).inflate(  
                              R.layout.listitem_friend_point, null);  
                      holder_point = new ViewHolder_Point(convertView);
                      convertView.setTag(holder_point);  
                  } else {     
                  	holder_point = (ViewHolder_Point) convertView.getTag();  
                  }
                  break;
	            // Reached only for a style outside 0 to 11, in which case no layout is inflated.
	            default:
	            	System.out.println("getView default!!!!!!!!!!!!!");
	            	break;
			 }
					
			// In the default case this returns the recycled view or null, as passed in.
			return convertView;
		}
		
		
		/**
		 * Wraps the spacer container whose height getView sets each time from the item's
		 * noneHeight.
		 */
		private class ViewHolder_hline {
			//组件声明
			LinearLayout ll_top;
			
			public ViewHolder_hline(View view){
				//组件初始化
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_hline);
			}
		}
		
		private class ViewHolder_none {
			//组件声明
			LinearLayout ll_top;
			
			public ViewHolder_none(View view){
				//组件初始化
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_none);
			}
		}
		
		/**
		 * Sizing is done once, when the holder is created, because factHeight does not change
		 * while the activity runs. A recycled view keeps these heights.
		 */
		private class ViewHolder_CITT {
			//图标
			CircleImageView image;
			TextView title;
			TextView rightTitle;
			LinearLayout ll_top;
			int image_height;
			
			public ViewHolder_CITT(View view){
				//组件初始化
				image = (CircleImageView)view.findViewById(R.id.iv_friend_pic_citt);
				title = (TextView)view.findViewById(R.id.tv_friend_title_citt);
				rightTitle = (TextView)view.findViewById(R.id.tv_friend_righttitle_citt);
				
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 204 / 1920;
				// 118 + 24 design pixels give 142 units. With factHeight 1800 the image height is
				// 133 pixels and the row height, 204 units, is 191 pixels.
				image_height = factHeight * (118+24) / 1920;
					
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_citt);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		/**
		 * Holder for the request row with the agree button, sized the same way as the
		 * authorised-request row.
		 */
		private class ViewHolder_CITB {
			//图标
			CircleImageView image;
			TextView title;
			Button rightBtn;
			LinearLayout ll_top;
			int image_height;
			
			public ViewHolder_CITB(View view){
				//组件初始化
				image = (CircleImageView)view.findViewById(R.id.iv_friend_pic_citb);
				title = (TextView)view.findViewById(R.id.tv_friend_title_citb);
				rightBtn = (Button)view.findViewById(R.id.bt_friend_btn_citb);
				
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 204 / 1920;
				// image_height is computed but not read in getView for this type, which sets the
				// avatar from a resource id instead.
				image_height = factHeight * (118+24) / 1920;
				
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_citb);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		private class ViewHolder_CIT {
			//图标
			CircleImageView image;
			TextView title;
			LinearLayout ll_top;
			int image_height;
			
			public ViewHolder_CIT(View view){
				//组件初始化
				image = (CircleImageView)view.findViewById(R.id.iv_friend_pic_cit);
				title = (TextView)view.findViewById(R.id.tv_friend_title_cit);
				
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 204 / 1920;
				image_height = factHeight * (118+24) / 1920;
					
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_cit);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		/**
		 * Holder for the date header row. Its fixed 70-unit height is 65 pixels at factHeight
		 * 1800.
		 */
		private class ViewHolder_B {
			Button rightBtn;
			LinearLayout ll_top;
			
			public ViewHolder_B(View view){
				//组件初始化
				rightBtn = (Button)view.findViewById(R.id.bt_friend_btn_b);
				
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 70 / 1920;
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_b);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		/**
		 * Holder for the section title row. The title is an EditText, filled through setText.
		 */
		private class ViewHolder_T {
			EditText title;
			LinearLayout ll_top;
			
			public ViewHolder_T(View view){
				//组件初始化
				title = (EditText)view.findViewById(R.id.et_friend_title_t);
				
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 114 / 1920;
				
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_t);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		/**
		 * Each holder creates its own strip adapter. Because addAll stores the shared weekVisit
		 * reference, every strip shows the same list.
		 */
		private class ViewHolder_WeekVisit {
			//组件定义
			LinearLayout ll_top;
			HorizontialListView hlv_visit_list;
			WeekVisitListAdapter wvAdapter;
			
			
			public ViewHolder_WeekVisit(View view){
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 456 / 1920;
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_weekvisit);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
				
				//组件初始化
				hlv_visit_list = (HorizontialListView)view.findViewById(R.id.hlv_visit_list);
				// The context passed is the outer adapter's context, which is this activity, as
				// WeekVisitListAdapter needs for its inflater.
				wvAdapter = new WeekVisitListAdapter(context);
			}
		}
		
		/**
		 * Holder for a detailed visit row. The avatar is sized from the screen width, while the
		 * row height comes from factHeight.
		 */
		private class ViewHolder_VisitTime {
			//组件定义
			TextView title;
			TextView rightTitle;
			EditText etTitle;
			CircleImageView image;
			LinearLayout ll_top;
			int image_height;
			
			public ViewHolder_VisitTime(View view){
				//组件初始化
				title = (TextView)view.findViewById(R.id.tv_friend_time_visittime);
				rightTitle = (TextView)view.findViewById(R.id.tv_friend_name_visittime);
				etTitle = (EditText)view.findViewById(R.id.et_friend_detail_visittime);
				image = (CircleImageView)view.findViewById(R.id.iv_friend_pic_visittime);

				/** 设置背景高度和位置等 */
				int height_top = factHeight * 184 / 1920;
				// Scaled against a 1080-pixel-wide reference. A 720-pixel-wide screen gives 720 *
				// 184 / 1080 = 122 pixels.
				image_height = dm.widthPixels * 184 / 1080;	//184 图片高度
				
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_visittime);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
		
		/**
		 * Holder for the first "more" row. It has four fixed visitor slots of image, name and
		 * time, and a title.
		 */
		private class ViewHolder_VisitMore {
			//组件定义
			TextView title;
			
			CircleImageView1 user_img1;
			CircleImageView1 user_img2;
			CircleImageView1 user_img3;
			CircleImageView1 user_img4;
			
			TextView user_title1;
			TextView user_title2;
			TextView user_title3;
			TextView user_title4;
			
			EditText user_time1;
			EditText user_time2;
			EditText user_time3;
			EditText user_time4;
			
			LinearLayout ll_top;
			int image_height;
			
			public ViewHolder_VisitMore(View view){
				//组件初始化
				title = (TextView)view.findViewById(R.id.tv_friend_more_morevisit);
				
				user_img1 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic1_morevisit);
				user_img2 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic2_morevisit);
				user_img3 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic3_morevisit);
				user_img4 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic4_morevisit);
				
				user_title1 = (TextView)view.findViewById(R.id.tv_friend_name1_morevisit);
				user_title2 = (TextView)view.findViewById(R.id.tv_friend_name2_morevisit);
				user_title3 = (TextView)view.findViewById(R.id.tv_friend_name3_morevisit);
				user_title4 = (TextView)view.findViewById(R.id.tv_friend_name4_morevisit);
				
				user_time1 = (EditText)view.findViewById(R.id.et_friend_day1_morevisit);
				user_time2 = (EditText)view.findViewById(R.id.et_friend_day2_morevisit);
				user_time3 = (EditText)view.findViewById(R.id.et_friend_day3_morevisit);
				user_time4 = (EditText)view.findViewById(R.id.et_friend_day4_morevisit);

				/** 设置背景高度和位置等 */
				int height_top = factHeight * 298 / 1920;
				
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_morevisit);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
				
				// 152 units at factHeight 1800 gives 142 pixels, used for every slot's avatar.
				image_height = factHeight * 152 / 1920;	//152 图片高度
			}
		}
		
		/**
		 * Same four-slot layout as the "more" holder without the title, used for the second to
		 * fourth groups.
		 */
		private class ViewHolder_VisitSubMore {
			//组件定义
			CircleImageView1 user_img1;
			CircleImageView1 user_img2;
			CircleImageView1 user_img3;
			CircleImageView1 user_img4;
			
			TextView user_title1;
			TextView user_title2;
			TextView user_title3;
			TextView user_title4;
			
			EditText user_time1;
			EditText user_time2;
			EditText user_time3;
			EditText user_time4;
			
			LinearLayout ll_top;
			int image_height;
			
			public ViewHolder_VisitSubMore(View view){
				//组件初始化
				user_img1 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic1_submore);
				user_img2 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic2_submore);
				user_img3 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic3_submore);
				user_img4 = (CircleImageView1)view.findViewById(R.id.iv_friend_pic4_submore);
				
				user_title1 = (TextView)view.findViewById(R.id.tv_friend_name1_submore);
				user_title2 = (TextView)view.findViewById(R.id.tv_friend_name2_submore);
				user_title3 = (TextView)view.findViewById(R.id.tv_friend_name3_submore);
				user_title4 = (TextView)view.findViewById(R.id.tv_friend_name4_submore);
				
				user_time1 = (EditText)view.findViewById(R.id.et_friend_day1_submore);
				user_time2 = (EditText)view.findViewById(R.id.et_friend_day2_submore);
				user_time3 = (EditText)view.findViewById(R.id.et_friend_day3_submore);
				user_time4 = (EditText)view.findViewById(R.id.et_friend_day4_submore);

				/** 设置背景高度和位置等 */
				int height_top = factHeight * 298 / 1920;
				
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_submore);
				
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
				
				image_height = factHeight * 152 / 1920;	//152 图片高度
			}
		}
		
		/**
		 * Holds only the sized container of the end-of-list marker.
		 */
		private class ViewHolder_Point {
			//组件定义
			LinearLayout ll_top;
			
			public ViewHolder_Point(View view){
				/** 设置背景高度和位置等 */
				int height_top = factHeight * 38 / 1920;
				ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_top_point);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}
	}


	/**
	 * Feeds the horizontal weekly-visitor strip. Each cell shows a visit count, a name and an
	 * avatar, resolved with the same database-and-cache rule as the main list.
	 */
	private class WeekVisitListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		/**
		 * Starts as an empty list, but addAll swaps in the caller's list by reference, after which
		 * addItem and clearAll act on that caller's list.
		 */
		private List<FriendVisitItemInfo> visitList = null;
		
		public WeekVisitListAdapter(Context c){
			mContext = c;
			visitList = new ArrayList<FriendVisitItemInfo>();
			mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(FriendVisitItemInfo item) {
			visitList.add(item);
		}
		
		/**
		 * Replaces the reference without copying. A null argument is tolerated by getCount, which
		 * then reports 0.
		 */
		public void addAll(List<FriendVisitItemInfo> items) {
			visitList = items;
		}
		
		public void clearAll() {
			visitList.clear();
		}

		@Override
		public int getCount() {
			// The null check lets the strip be drawn even when the activity's weekVisit has never
			// been created.
			return visitList != null ? visitList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return visitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A new view is inflated for every cell and the recycled one is ignored. This stays
			// simple at the cost of allocation, which suits the short weekly list.
			view = mInflater.inflate(R.layout.friend_weekvisit_useritem, null);// 实例化布局
			FriendVisitItemInfo info = visitList.get(pos);
			
			TextView tv_friend_trip_visititem = (TextView)view.findViewById(R.id.tv_friend_trip_visititem);
			tv_friend_trip_visititem.setText(info.getCount());
			TextView tv_title_visititem = (TextView)view.findViewById(R.id.tv_title_visititem);
			tv_title_visititem.setText(info.getTitle());
			final CircleImageView1 imageView = (CircleImageView1)view.findViewById(R.id.iv_friend_pic_visititem);
			/** 设置背景高度和位置等 */
			int height_top = factHeight * 268 / 1920;
			// The 268-unit height is used both for the cell container and, below, as the avatar
			// size. At factHeight 1800 it is 251 pixels.
			LinearLayout ll_top = (LinearLayout)view.findViewById(R.id.ll_friend_visititem);
			
			LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams)ll_top.getLayoutParams();
			llayoutParams.height = height_top;
			ll_top.setLayoutParams(llayoutParams);
			
			try {
				FriendUserModel friendModel = getFriendInfo(info.getMobile());
				boolean isFindPic = true;
				// Same miss rule as in the main adapter: a missing record, a missing icon or a
				// changed URL triggers a download and an immediate record update.
				if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(info.getImgurl())) {
					isFindPic = false;
					FriendUserModel saveModel = new FriendUserModel();
					saveModel.setMobile(info.getMobile());
					saveModel.setIcon(info.getImgurl());
					saveFriendUser(saveModel);
				}
				final int imageHeight = height_top;
				final CircleImageView1 theImage = imageView;
				AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();	//项目中建议以单例形式创建
				final String picName = getPicName(info.getImgurl());//头像名称查询
				Bitmap locBit = getLocalPic(picName);
				// The cached file is shown only when both the file exists and the stored URL
				// matched. Otherwise the loader result or its later callback sets the image and
				// refreshes the cached file.
				if (locBit != null && isFindPic)
					theImage.setImageBitmap(locBit, imageHeight);
				else {
					ImageView myImageView = new ImageView(FriendMessageCenterActivity.this);
					final String imgUrl = info.getImgurl();
					Bitmap bitmap = bitmapLoad.loadBitmap(myImageView, imgUrl, new AsyncBitmapLoader.ImageCallBack() {
						
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							theImage.setImageBitmap(bitmap, imageHeight);
							savePic(bitmap, picName);
						}
					});
					if (bitmap != null) {
						theImage.setImageBitmap(bitmap, imageHeight);
						savePic(bitmap, picName);
					}
				}
			} catch(Exception e) {
				
			}
			
			return view;
		}
		
	}
}
