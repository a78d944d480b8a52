/*
 * Shows the signed-in user's list of followed users, which it fetches from a server. From this
 * screen the user can unfollow a row through a swipe menu, toggle a row's special-follow mark,
 * open a user's home page, or add follows through contacts or a scanned QR code. Work runs through
 * the uiHandle message queue: onResume posts CMD_FOLLOW_HTTP, the fetch callback stores parsed
 * results in follows and posts CMD_GET_FINISH, and doFinish rebuilds items from follows and fills
 * in avatars from local files or downloads. follows and items stay index-aligned, one row per
 * follow, and every child activity is started with request code 1 so its result returns through
 * onActivityResult.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.ralvaria.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.ralvaria.swipemenulistview.SwipeMenuListView.OnSwipeListener;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.friend.DBFriendUser;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.Dialog2Button.Button2ClickListener;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.model.friend.FriendFollowModel;
import com.ralvaria.xinxiao.model.friend.FriendUserModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader.ImageCallBack;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView;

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

public class FriendMyFollowActivity extends BaseFragmentActivity {
	private DisplayMetrics dm = null;
	/**
	 * Usable screen height in pixels, set once in onCreate. Both ViewHolder constructors scale row
	 * and avatar sizes from it.
	 */
	private int factHeight = 0;

	/**
	 * Broadcast action sent after a successful special-follow change. Its extras are filled in
	 * setSpecialFollow_http.
	 */
	public static final String ACTION_FOLLOW_CHANGED = "com.ralvaria.xinxiao.friend.action.ACTION_FOLLOW_CHANGED";

	private LinearLayout myfollow_title_bar = null;

	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private SwipeMenuListView lv_myfollow_list = null;
	private MyFollowListAdapter adapter = null;
	/**
	 * Rows backing the list. The same list object is handed to the adapter through setItems, so
	 * edits here appear after notifyDataSetChanged.
	 */
	private List<FriendListViewItem> items = null;

	private LinearLayout ll_myfollow_contacts = null;
	private LinearLayout ll_myfollow_code = null;

	/**
	 * Message codes handled by uiHandle. Only CMD_FOLLOWREQ_FORSCAN carries data, the scanned
	 * mobile in msg.obj.
	 */
	private final int CMD_FOLLOW_HTTP = 1;
	private final int CMD_GET_FINISH = 2;
	private final int CMD_FOLLOWREQ_FORSCAN = 3;
	private final int CMD_ERR_SCANCODE = 4;
	private final int CMD_ERR_ONLYMYCODE = 5;

	/**
	 * Last follow list parsed from the server. It is null until the first successful fetch, and
	 * index i matches row i of items.
	 */
	private List<FriendFollowModel> follows = null;
	/**
	 * Created lazily by getFriendInfo or saveFriendUser on first use.
	 */
	private DBFriendUser dbFriendUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_my_follow);

		// 获得当前分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run before any list row is inflated, because the ViewHolder constructors read
		// factHeight.
		setFactHeight();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		// 第一部分 标题部分 用于布局
		// title
		myfollow_title_bar = (LinearLayout) findViewById(R.id.myfollow_title_bar);
		ll_usertitle_head = (LinearLayout) findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_title.setText("我的关注");
		tv_usertitle_btn.setVisibility(View.GONE);

		// 功能菜单 用于布局
		ll_myfollow_contacts = (LinearLayout) findViewById(R.id.ll_myfollow_contacts);
		ll_myfollow_code = (LinearLayout) findViewById(R.id.ll_myfollow_code);
		// 关注列表 用于布局
		lv_myfollow_list = (SwipeMenuListView) findViewById(R.id.lv_myfollow_list);
		adapter = new MyFollowListAdapter(this);

		// follows is still null here, so the list starts empty but with its swipe menu and click
		// listeners already attached.
		initListView();
		setViewClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume re-fetches the list, so returning from a child activity refreshes it. The
		// request is issued from the handler after a 10 ms delay.
		uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
	}

	private void setFactHeight() {
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		// Subtracts the height DisplayMetricsUtil reports as used from the full display height.
		factHeight = dm.heightPixels - dmu.getUsedHeight(this);
	}

	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ll_myfollow_contacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendMyFollowActivity.this, FriendFollowTelActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});
		ll_myfollow_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendMyFollowActivity.this, FriendCodeScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Clears and refills items from follows, then reattaches the adapter, swipe menu and
	 * listeners. It runs from onCreate and again from doFinish after each fetch. Rows start with
	 * the test_avatar resource until doFinish supplies bitmaps.
	 */
	private void initListView() {
		if (items == null) {
			items = new ArrayList<FriendListViewItem>();
		} else {
			items.clear();
		}
		if (follows != null && follows.size() > 0) {
			for (int i = 0; i < follows.size(); i++) {
				FriendListViewItem sub = new FriendListViewItem();
				sub.setStyle(0);
				// A positive special value marks a special follow. A non-empty rightTitle is the
				// marker that the adapter and click handlers later test for special status.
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
		// Passes the shared items list without copying it. setAdapter then makes the list build
		// its rows again.
		adapter.setItems(items);
		lv_myfollow_list.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "cancel attention" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);
				deleteItem.setWidth(width);
				// set item title
				deleteItem.setTitle("取消\n关注");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_myfollow_list.setMenuCreator(creator);

		lv_myfollow_list.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				FriendListViewItem item = items.get(position);
				switch (index) {
				// Index 0 is the only item the creator adds to the menu.
				case 0:// 取消关注
					final Dialog2Button dialog = new Dialog2Button(FriendMyFollowActivity.this, "返回", "确认", "取消关注，您将不能查看对方的报告！");
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					// The row position is copied into a final local so the dialog callback can
					// hand it to cancelFollow_http.
					final int pos = position;
					dialog.addClickListener(new Button2ClickListener() {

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
		lv_myfollow_list.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

		lv_myfollow_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long-press event unconsumed.
				return false;
			}
		});

		// 跳转到用户个人页面
		lv_myfollow_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent intent = new Intent();
				intent.setClass(FriendMyFollowActivity.this, FriendUserHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("name", items.get(pos).getTitle());
				intent.putExtra("remark", items.get(pos).getComment());
				intent.putExtra("mobile", items.get(pos).getMobile());
				intent.putExtra("icon", items.get(pos).getBitImageUrl());
				// hidespec is 0 for a special follow, whose rightTitle is non-empty, and 1
				// otherwise.
				if (!items.get(pos).getRightTitle().equals("")) {
					intent.putExtra("hidespec", 0);
				} else {
					intent.putExtra("hidespec", 1);
				}
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * POSTs an empty JSON object with the session id in a header. Every outcome except a logout
	 * posts CMD_GET_FINISH. If parsing fails, the rebuild uses whatever follows already holds.
	 */
	private void getFollows_http() {
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		try {
			params.setBodyEntity(new StringEntity("{}"));
		} catch (UnsupportedEncodingException ex) {
			LogPrinter.print("getFollows_http exception:", ex);
		}

		HttpUtils http = new HttpUtils();
		String url = "http://203.0.113.24/Services/FriendRingFen/FriendSelWatch";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				uiHandle.sendEmptyMessage(CMD_GET_FINISH);
				LogPrinter.print("getFollows_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getFollows_http return>>" + rspInfo.result);

				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					LogPrinter.print("getFollows_http send onSuccess, but response data is empty.");
					return;
				}

				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int resultIndex = jsonObj.getInt("code");

					// Response convention shared by all three requests: code 0 is success, and
					// code 1 carries an error field. Error 1 logs the user out, and in that case
					// the list is not rebuilt.
					if (resultIndex == 0) {
						parseFollowInfo(rspInfo.result);
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					} else if (resultIndex == 1) {
						// 请求处理返回错误
						int errno = jsonObj.getInt("error");
						LogPrinter.print("authFollowReq_http return error data.error=" + errno);
						if (errno == 1) {
							UserSettingActivity.loginOut(FriendMyFollowActivity.this);
						} else {
							uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						}
						LogPrinter.print("getFollows_http return error data.");
					} else {
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						LogPrinter.print("getFollows_http return error data.");
					}
				} catch (Exception ex) {
					uiHandle.sendEmptyMessage(CMD_GET_FINISH);
					LogPrinter.print("getFollows_http send onSuccess, return json is error.", ex);
				}
			}
		});
	}

	/**
	 * Reads the mobile and nick of the follow at pos, sends the mobile to the cancel endpoint, and
	 * on success drops that row from both lists. A failure only shows a dialog, and the list stays
	 * as it was.
	 */
	private void cancelFollow_http(int pos) {
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		String usermobile = null;
		String usernick = null;
		int currPos = pos;
		try {
			usermobile = follows.get(pos).getMobile();
			usernick = follows.get(pos).getNick();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// The body is built by string concatenation, e.g. mobile abc gives {"mobile":"abc"}.
			String reqStr = "{\"mobile\":\"" + usermobile + "\"}";
			System.out.println(reqStr);
			params.setBodyEntity(new StringEntity(reqStr));
		} catch (UnsupportedEncodingException ex) {
			LogPrinter.print("cancelFollow_http exception:", ex);
		}
		final String currNick = usernick;

		HttpUtils http = new HttpUtils();
		String url = "http://203.0.113.24/Services/FriendRingFen/CancelFocus";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				showTripDialog("取消关注，网络连接失败，请重试");
				LogPrinter.print("cancelFollow_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("cancelFollow_http return>>" + rspInfo.result);

				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					showTripDialog("取消关注，网络连接失败，请重试");
					LogPrinter.print("cancelFollow_http send onSuccess, but response data is empty.");
					return;
				}

				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int resultIndex = jsonObj.getInt("code");

					if (resultIndex == 0) {
						// Removes the same index from follows and items so the two lists stay
						// aligned.
						doDeleteFollowFinish(currPos);
						String msg = "您已经取消对" + currNick + "的关注";
						showTripDialog(msg);
					} else if (resultIndex == 1) {
						// 请求处理返回错误
						int errno = jsonObj.getInt("error");
						LogPrinter.print("authFollowReq_http return error data.error=" + errno);
						if (errno == 1) {
							UserSettingActivity.loginOut(FriendMyFollowActivity.this);
						} else {
							showTripDialog("取消关注，网络操作失败！");
							LogPrinter.print("cancelFollow_http return error data.");
						}
					} else {
						showTripDialog("取消关注，网络操作失败！");
						LogPrinter.print("cancelFollow_http return error data.");
					}
				} catch (Exception ex) {
					showTripDialog("取消关注，网络返回异常数据");
					LogPrinter.print("cancelFollow_http send onSuccess, return json is error.", ex);
				}
			}
		});
	}

	/**
	 * Sends flag 1 to set or 0 to clear the special mark for the follow at pos, with the body
	 * built by SendJsonUtil from name-value pairs. Every outcome except a logout re-posts
	 * CMD_FOLLOW_HTTP. The list is therefore reloaded from the server, which replaces any change
	 * the row click handler already made on screen.
	 */
	private void setSpecialFollow_http(int pos, int flag) {
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");
		String mobile = null;
		String username = null;
		try {
			mobile = follows.get(pos).getMobile();
			username = follows.get(pos).getNick();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		final String currMobile = mobile;
		final String currNick = username;
		try {
			// 把list数组参数转换成json格式字符串
			List<NameValuePair> parmList = new ArrayList<NameValuePair>();
			parmList.add(new BasicNameValuePair("mobile", mobile));// 用户手机号
			parmList.add(new BasicNameValuePair("special", String.valueOf(flag)));
			String reqStr = SendJsonUtil.getJsonString(parmList);
			System.out.println(reqStr);
			params.setBodyEntity(new org.apache.http.entity.StringEntity(reqStr));
		} catch (UnsupportedEncodingException ex) {
			LogPrinter.print("setSpecialFollow_http exception:", ex);
		}
		final int currFlag = flag;

		HttpUtils http = new HttpUtils();
		String url = "http://203.0.113.24/Services/FriendRingFen/FriendSetIsSpecialReq";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				showTripDialog("网络连接失败，请重试");
				uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
				LogPrinter.print("setSpecialFollow_http send onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("setSpecialFollow_http return>>" + rspInfo.result);

				if (!ValueCheck.isNotEmpty(rspInfo.result)) {
					showTripDialog("网络连接失败，请重试");
					uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
					LogPrinter.print("setSpecialFollow_http send onSuccess, but response data is empty.");
					return;
				}

				try {
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					int resultIndex = jsonObj.getInt("code");

					if (resultIndex == 0) {
						uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
						if (currFlag == 0) {
							showTripDialog("取消特别关注操作成功！");

							// Clearing sends empty mobile and nick extras with append_ismeuser
							// true. Setting, below, sends this follow's mobile and nick with
							// append_ismeuser false.
							Intent intent = new Intent(ACTION_FOLLOW_CHANGED);
							intent.putExtra("append_firend_mobile", "");
							intent.putExtra("append_firend_nikename", "");
							intent.putExtra("append_ismeuser", true);
							sendBroadcast(intent);

						} else if (currFlag == 1) {
							showTripDialog("设置特别关注操作成功！");

							Intent intent = new Intent(ACTION_FOLLOW_CHANGED);
							intent.putExtra("append_firend_mobile", currMobile);
							intent.putExtra("append_firend_nikename", currNick);
							intent.putExtra("append_ismeuser", false);
							sendBroadcast(intent);
						}
					} else if (resultIndex == 1) {
						// 请求处理返回错误
						int errno = jsonObj.getInt("error");
						LogPrinter.print("authFollowReq_http return error data.error=" + errno);
						if (errno == 1) {
							UserSettingActivity.loginOut(FriendMyFollowActivity.this);
						} else {
							showTripDialog("网络操作失败！");
							uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
							LogPrinter.print("setSpecialFollow_http return error data.");
						}
					} else {
						showTripDialog("网络操作失败！");
						uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
						LogPrinter.print("setSpecialFollow_http return error data.");
					}
				} catch (Exception ex) {
					showTripDialog("网络返回异常数据");
					uiHandle.sendEmptyMessageDelayed(CMD_FOLLOW_HTTP, 10);
					LogPrinter.print("cancelFollow_http send onSuccess, return json is error.", ex);
				}
			}
		});
	}

	/**
	 * 解析用户信息
	 */
	private void parseFollowInfo(String jsonStr) {
		// A null string leaves follows as it was.
		if (jsonStr != null) {
			follows = FriendFollowModel.parseJson(jsonStr);
		}
	}

	/**
	 * Derives a local file name from the avatar URL, falling back to avatar.png when an exception
	 * occurs, such as a null URL.
	 */
	private String getPicName(String avater) {
		String ret = "avatar.png";
		try {
			final String TAG = "userid";
			int idx = avater.indexOf(TAG);
			// Skips the six-letter tag plus the next character, e.g. a?userid=42 gives index 2,
			// then substring(9) is 42 and the name is 42.png.
			ret = avater.substring(idx + 7) + ".png";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	private FriendUserModel getFriendInfo(String mobile) {
		if (dbFriendUser == null) {
			dbFriendUser = new DBFriendUser(this);
		}
		// A null mobile returns null without a database lookup, but the helper is still created.
		return mobile != null ? dbFriendUser.find(mobile) : null;
	}

	private void saveFriendUser(FriendUserModel fm) {
		if (fm != null) {
			try {
				if (dbFriendUser == null) {
					dbFriendUser = new DBFriendUser(this);
				}
				// Exceptions while saving are ignored.
				dbFriendUser.saveData(fm.getMaps());
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Resolves picName inside the xinxiao folder of external storage. It returns null when the
	 * canonical path falls outside that folder, e.g. ../x.png. Appending the separator makes a
	 * sibling such as xinxiao2 fail the prefix test too.
	 */
	private File getPicFile(String picName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "xinxiao");
		File file = new File(dir, picName);
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			return null;
		}
		return file;
	}

	/**
	 * Returns null for a rejected name, a missing or undecodable file, or any exception.
	 * BitmapFactory.decodeFile yields null when the file cannot be decoded.
	 */
	private Bitmap getLocalPic(String picName) {
		Bitmap bitMap = null;
		try {
			File file = getPicFile(picName);
			if (file == null) {
				return null;
			}
			bitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitMap != null) {
				return bitMap;
			}
		} catch (Exception ex) {
			System.out.println("showLocalPic fail send to server get code:" + picName);
		}
		return null;
	}

	private void savePic(Bitmap b, String picName) {
		try {
			File file = getPicFile(picName);
			if (file == null) {
				return;
			}
			// Creates the xinxiao folder on first save.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				if (null != fos) {
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				}
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the rows, then for each follow syncs the cached user record and picks an avatar
	 * source. It uses the local file only when the stored icon URL equals the server's, and
	 * otherwise downloads and saves the picture. Each follow runs in its own try block, so one
	 * failure skips only that row.
	 */
	private void doFinish() {
		initListView();

		for (int i = 0; follows != null && i < follows.size(); i++) {
			try {
				FriendUserModel friendModel = this.getFriendInfo(follows.get(i).getMobile());
				boolean isFindPic = true;

				// A missing record, a null icon or a changed URL saves a fresh record and sets
				// isFindPic false. That forces a download even if an old file with the same name
				// exists.
				if (friendModel == null || friendModel.getIcon() == null || !friendModel.getIcon().equals(follows.get(i).getAvatar())) {
					// 服务端头像地址与本地地址不一致，更新本地数据库头像地址，重新下载头像。
					isFindPic = false;
					FriendUserModel om = new FriendUserModel();
					om.setMobile(follows.get(i).getMobile());
					om.setNick(follows.get(i).getNick());
					om.setIcon(follows.get(i).getAvatar());
					this.saveFriendUser(om);
				}

				// 头像
				String picName = getPicName(follows.get(i).getAvatar());
				Bitmap locBit = getLocalPic(picName);

				// The local bitmap is used only when the cached URL matched; otherwise the file is
				// treated as stale.
				if (locBit != null && isFindPic) {
					items.get(i).setBitImage(locBit);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();

				} else {
					// 创建异步加载 Bitmap 的对象
					AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();
					// Captures this row's object so the asynchronous callback updates the row it
					// was started for, even after the loop has moved on.
					final FriendListViewItem loopItem = items.get(i);
					// 加载 Bitmap 图片
					Bitmap bitmap = asyncLoader.loadBitmap(new ImageView(this), follows.get(i).getAvatar(), new ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							loopItem.setBitImage(bitmap);
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							savePic(bitmap, picName);
						}
					});

					// Handles a bitmap that the loader returns at once instead of through the
					// callback. It is attached to the row and written to disk.
					if (bitmap != null) {
						items.get(i).setBitImage(bitmap);
						savePic(bitmap, picName);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Any exception during removal is ignored.
	 */
	private void doDeleteFollowFinish(int pos) {
		try {
			follows.remove(pos);
			items.remove(pos);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
		}
	}

	private void showTripDialog(String msg) {
		final DialogTrip tripDialog = new DialogTrip(this, msg);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread. The network callbacks post here to trigger fetches and rebuilds.
	 */
	private Handler uiHandle = new Handler() {// handle
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_FOLLOW_HTTP:// 从http请求我的关注
				getFollows_http();
				break;
			case CMD_GET_FINISH:
				doFinish();
				break;
			case CMD_FOLLOWREQ_FORSCAN:
				String mobile = msg.obj.toString();
				// 跳转到 扫码关注 界面
				Intent intent = new Intent();
				intent.setClass(FriendMyFollowActivity.this, FriendSendScanFollowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("peermobile", mobile);
				// Uses request code 1 like the other children, so this screen's result also comes
				// back through onActivityResult.
				FriendMyFollowActivity.this.startActivityForResult(intent, 1);
				break;
			case CMD_ERR_SCANCODE:
				DialogNotify dialog = new DialogNotify(FriendMyFollowActivity.this, "无法识别二维码", "非心晓用户二维码", R.drawable.ico_bomb_alert);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case CMD_ERR_ONLYMYCODE:
				DialogNotify mydialog = new DialogNotify(FriendMyFollowActivity.this, "非法关注", "不能自己关注自己", R.drawable.ico_bomb_alert);
				mydialog.setCanceledOnTouchOutside(true);
				mydialog.show();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code 1 is handled. The scan result is read from the
		// result extra.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				String mobile = null;
				try {
					String mecode = bundle.getString("result");
					System.out.println("MyFollowActivity onActivityResult mecode>>" + mecode);
					// 取出二维码中 id= 之后、& 之前的手机号
					int index = mecode.indexOf("id=");
					// Searches for & starting at id=. For example, id=abc&x=1 gives index 0 and
					// indexofk 6, so substring(3, 6) yields abc. Without &, the rest of the string
					// is taken.
					int indexofk = mecode.indexOf('&', index);
					if (indexofk == -1) {
						mobile = mecode.substring(index + 3);
					} else {
						mobile = mecode.substring(index + 3, indexofk);
					}

					String locMobile = null;
					try {
						locMobile = LocalShareInfo.getMobile(this);
					} catch (Exception ex) {
					}

					// A value like abc fails the mobile check and shows the unrecognised-code
					// notice. Your own number shows the cannot-follow-yourself notice instead.
					if (!ValueCheck.isMobileNO(mobile)) {
						uiHandle.sendEmptyMessageDelayed(CMD_ERR_SCANCODE, 10);
					} else if (locMobile != null && locMobile.equals(mobile)) {
						// 不能关注自己
						uiHandle.sendEmptyMessageDelayed(CMD_ERR_ONLYMYCODE, 10);
					} else {
						// Compares against the rows currently shown, so an already-followed user
						// gets a notice instead of a follow request.
						if (isOnFollows(mobile)) {
							uiHandle.post(new Runnable() {
								@Override
								public void run() {
									showTripDialog("该用户已在您的关注列表中。");
								}
							});
						} else {
							Message message = new Message();
							message.what = CMD_FOLLOWREQ_FORSCAN;
							message.obj = mobile;
							uiHandle.sendMessage(message);
							System.out.println("MyFollowActivity onActivityResult mobile:" + mobile);
						}
					}
					// The return sits inside the try. Any exception, such as null data or a
					// missing extra, is swallowed and falls through to break.
					return;
				} catch (Exception ex) {
				}
			}
			break;
		}
	}

	/**
	 * Returns false for an empty mobile, a null or empty items list, or no row with that mobile.
	 */
	private synchronized boolean isOnFollows(String mobile) {
		if (!TextUtils.isEmpty(mobile) && items != null && items.size() > 0) {
			for (FriendListViewItem m : items) {
				if (m != null && mobile.equals(m.getMobile())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Renders FriendListViewItem rows in one of two layouts chosen by each item's style. Views are
	 * recycled through a holder stored as the view tag.
	 */
	public class MyFollowListAdapter extends BaseAdapter {

		static final int STYLE_CI_T_T_I = 0;
		static final int STYLE_CI_T_I = 1;
		/**
		 * ListView expects getItemViewType to return 0 to count minus 1, so this must exceed the
		 * largest style value. initListView gives every row style 0.
		 */
		static final int VIEW_TYPE_COUNT = 2;
		private List<FriendListViewItem> items;
		private Context context;
		private LayoutInflater mInflater;
		private int fontsize = 46;
		private int titlefontsize = 54;

		public MyFollowListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<FriendListViewItem>();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * After setItems, this list is the activity's own items list, so addItem and deleteItem
		 * change it too.
		 */
		public void addItem(FriendListViewItem toAdd) {
			items.add(toAdd);
			notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list. Callers follow it with notifyDataSetChanged or setAdapter.
		 */
		public void setItems(List<FriendListViewItem> items) {
			this.items = items;
		}

		public void setFontSize(int size) {
			fontsize = size;
		}

		public void setTitlefontsize(int size) {

			titlefontsize = size;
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
			// do not ignore style number
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getStyle();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder_CITTI holder_citti = null;
			ViewHolder_CITI holder_citi = null;
			int type = getItemViewType(position);
			// Because getViewTypeCount is declared, a recycled convertView always comes from the
			// same view type, so the tag cast below matches.
			if (convertView == null) {
				switch (type) {
				case STYLE_CI_T_T_I:
					convertView = mInflater.inflate(R.layout.listitem_friend_ci_t_t_i, null);
					holder_citti = new ViewHolder_CITTI(convertView);
					convertView.setTag(holder_citti);
					break;
				case STYLE_CI_T_I:
					convertView = mInflater.inflate(R.layout.listitem_friend_ci_t_i, null);
					holder_citi = new ViewHolder_CITI(convertView);
					convertView.setTag(holder_citi);
					break;
				default:
					break;
				}
			} else {

				switch (type) {
				case STYLE_CI_T_T_I:
					holder_citti = (ViewHolder_CITTI) convertView.getTag();
					break;
				case STYLE_CI_T_I:
					holder_citi = (ViewHolder_CITI) convertView.getTag();
					break;
				default:
					break;
				}
			}

			switch (type) {

			case STYLE_CI_T_T_I:
				if (items.get(position).getBitImage() != null) {
					// 有图自适应
					holder_citti.image.setImageBitmap(items.get(position).getBitImage(), holder_citti.image_height);
				} else {
					// 无图用资源图固定尺寸
					holder_citti.image.setImageResource(items.get(position).getImageId(), holder_citti.image_height);
				}

				holder_citti.title.setText(items.get(position).getTitle());
				holder_citti.rightTitle.setText(items.get(position).getRightTitle());
				holder_citti.rightImage.setImageResource(items.get(position).getRightImageId());

				// 选中变色效果
				if (items.get(position).getRightTitle().equals("")) {
					holder_citti.rightTitle.setText("特别关注");
					holder_citti.rightTitle.setTextColor(getResources().getColor(R.color.transparent));
				} else
					holder_citti.rightTitle.setTextColor(getResources().getColor(R.color.tm60_white));

				final ImageView rImage = holder_citti.rightImage;
				final Button rTitle = holder_citti.rightTitle;

				// Tapping the label only sends the request. The row changes when the follow-up
				// refetch rebuilds the list.
				holder_citti.rightTitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg1) {
						if (items.get(pos).getRightTitle().equals("")) {
							setSpecialFollow_http(pos, 1);// 服务器得到标志 1
						} else {
							setSpecialFollow_http(pos, 0);// 服务器得到标志 0
						}
					}
				});

				// Tapping the icon flips the row's marker, label and icon at once, then sends the
				// request. The later refetch replaces this with the server's state.
				holder_citti.rightImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg1) {
						if (items.get(pos).getRightTitle().equals("")) {
							setSpecialFollow_http(pos, 1);// 服务器得到标志 1
							items.get(pos).setRightTitle("特别关注");
							rTitle.setText("特别关注");
							rTitle.setTextColor(getResources().getColor(R.color.tm60_white));
							rImage.setImageResource(R.drawable.ico_relative_care);
						} else {
							setSpecialFollow_http(pos, 0);// 服务器得到标志 0
							items.get(pos).setRightTitle("");
							rTitle.setTextColor(getResources().getColor(R.color.transparent));
							rImage.setImageResource(R.drawable.ico_relative_care_off);
						}

					}
				});

				break;
			case STYLE_CI_T_I:
				if (items.get(position).getBitImage() != null) {
					// 有图自适应
					holder_citi.image.setImageBitmap(items.get(position).getBitImage(), holder_citi.image_height);
				} else {
					// 无图用资源图固定尺寸
					holder_citi.image.setImageResource(items.get(position).getImageId(), holder_citi.image_height);
				}
				holder_citi.title.setText(items.get(position).getTitle());
				holder_citi.rightImage.setImageResource(items.get(position).getRightImageId());

				break;
			default:
				break;
			}
			return convertView;
		}

		private class ViewHolder_CITTI {// 列表item内部组件类
			CircleImageView image;
			LinearLayout ll_image;
			TextView title;
			Button rightTitle;
			ImageView rightImage;
			LinearLayout ll_top;
			int image_height;

			public ViewHolder_CITTI(View view) {
				image = (CircleImageView) view.findViewById(R.id.iv_friend_pic_citti);
				ll_image = (LinearLayout) view.findViewById(R.id.ll_friend_pic_citti);
				title = (TextView) view.findViewById(R.id.tv_friend_name_citti);
				rightTitle = (Button) view.findViewById(R.id.bt_friend_ti_citti);
				rightImage = (ImageView) view.findViewById(R.id.iv_friend_ti_citti);
				// 行高与头像尺寸按 1920 高度的设计稿等比缩放
				int height_top = factHeight * 204 / 1920;
				image_height = factHeight * 142 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_friend_top_citti);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

		private class ViewHolder_CITI { // 列表item内部组件类
			CircleImageView image;
			TextView title;
			ImageView rightImage;
			LinearLayout ll_top;
			int image_height;

			public ViewHolder_CITI(View view) {
				image = (CircleImageView) view.findViewById(R.id.iv_friend_pic_citi);
				title = (TextView) view.findViewById(R.id.tv_friend_name_citi);
				rightImage = (ImageView) view.findViewById(R.id.iv_friend_ti_citi);
				// 行高与头像尺寸按 1920 高度的设计稿等比缩放
				int height_top = factHeight * 204 / 1920;
				image_height = factHeight * 142 / 1920;
				ll_top = (LinearLayout) view.findViewById(R.id.ll_friend_top_citi);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);
			}
		}

	}// adapter类完结

}
