/*
 * Shows the signed-in user's fans in a swipeable list and lets the user delete a fan or mark one
 * as the emergency contact. Loading runs through the Handler `uiHandle`: each resume posts a
 * fetch, the HTTP callback parses the reply into `fans` and posts a finish message, and `doFinish`
 * rebuilds the row list from `fans` and then fills in avatars from a local cache or the network.
 * The fields `fans` and `items` are kept index-aligned, and the adapter shares the same `items`
 * list. Deletes and emergency-contact changes are separate POST requests whose replies update the
 * list, the local friend and settings tables, or show a dialog.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.friend.DBFriendUser;
import com.ralvaria.xinxiao.db.user.DBUserSet;
import com.ralvaria.xinxiao.dialog.Dialog2Button;
import com.ralvaria.xinxiao.dialog.Dialog2Button.Button2ClickListener;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.model.friend.FriendFansModel;
import com.ralvaria.xinxiao.model.friend.FriendUserModel;
import com.ralvaria.xinxiao.model.user.UserSetModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader.ImageCallBack;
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

public class FriendMyFansActivity extends BaseFragmentActivity {
	private DisplayMetrics dm = null;
	private int factHeight = 0;																		//实际高度，去掉状态栏，底部按钮栏
	private LinearLayout myfans_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private SwipeMenuListView lv_myfans_list = null;
	private MyFansListAdapter adapter = null;
	/**
	 * Row models built from `fans` in the same order, so index i here matches index i in `fans`;
	 * the adapter holds this same list instance after `setItems`.
	 */
	private List<FriendListViewItem> items = null;
	private LinearLayout ll_myfans_contacts = null;
	private LinearLayout ll_myfans_code = null;
	
	/**
	 * Handler message codes: fetch starts the fans request, finish rebuilds the list and loads
	 * avatars.
	 */
	private final int CMD_FANS_HTTP = 1;							//获取粉丝信息http
	private final int CMD_GET_FINISH = 2;								//获取粉丝信息完成
	/**
	 * Last parsed server fan list; stays null until the first successful fetch, and is replaced on
	 * each later one.
	 */
	private List<FriendFansModel> fans = null;
	
	/**
	 * Opened lazily by `getFriendInfo` or `saveFriendUser` on first use and then reused.
	 */
	private DBFriendUser dbFriendUser = null;
	
	/**
	 * Sets up the window and views, then calls `initListView` with `fans` still null, so the list
	 * starts empty until the fetch posted from `onResume` completes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before `setContentView`; Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.friend_my_fans);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Has to run before any row is inflated, because both view holders size their rows from
		// `factHeight`.
		setFactHeight();//设置实际的显示区域（去掉状态栏和底部按钮条）
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{    
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		    //透明通知栏
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} 
		 
		myfans_title_bar = (LinearLayout)findViewById(R.id.myfans_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);
		
		tv_usertitle_title.setText("我的粉丝");
		tv_usertitle_btn.setVisibility(View.GONE);
		
		ll_myfans_contacts = (LinearLayout)findViewById(R.id.ll_myfans_contacts);
		ll_myfans_code = (LinearLayout)findViewById(R.id.ll_myfans_code);
		
		lv_myfans_list = (SwipeMenuListView)findViewById(R.id.lv_myfans_list);
		adapter = new MyFansListAdapter(this);
		
		initListView();
		
		setViewClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Posted on every resume, so the list is reloaded when returning from the contacts, QR
		// code or fan detail screens; the 10 ms delay runs the request from the message queue
		// rather than inside the lifecycle call.
		uiHandle.sendEmptyMessageDelayed(CMD_FANS_HTTP, 10);
	}
	
	/**
	 * 设置实际的显示区域（去掉状态栏和底部按钮条）
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil(); 
		int height = util.getUsedHeight(this);
		// Screen pixel height minus whatever `DisplayMetricsUtil.getUsedHeight` returns; the row
		// holders scale their heights from this value.
		factHeight = dm.heightPixels - height;
	}
	
	/**
	 * 设置控件的点击响应事件
	 */
	private void setViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {//返回上层界面
				FriendMyFansActivity.this.finish();
			}
		});
		
		ll_myfans_contacts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {//我的亲友	
				Intent intent = new Intent();
				intent.setClass(FriendMyFansActivity.this, FriendFansTelActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// All three child screens are opened for a result with request code 1, but the
				// list refresh depends on `onResume`, not on a result callback.
				startActivityForResult(intent, 1);
			}
		});
		
		ll_myfans_code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {//我的二维码
				Intent intent = new Intent();
				intent.setClass(FriendMyFansActivity.this, FriendMyCodeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// The same list object is reused and cleared, so the adapter, which shares this reference,
		// sees the rebuilt contents.
		if(items == null) {
			items = new ArrayList<FriendListViewItem>();
		}else {
			items.clear();
		}
		
		// With `fans` null or empty, `items` stays empty and the list shows no rows.
		if(fans != null && fans.size() > 0) {
			for(int i=0; i<fans.size(); i++) {
				FriendListViewItem sub = new FriendListViewItem();
				// Style 0 is `STYLE_CI_T_T_I`, the row layout with the emergency-contact button,
				// so every row built here uses that layout.
				sub.setStyle(0);
				// A positive emergency flag gives a non-empty right title; the adapter later tests
				// that title against "" to decide whether a tap sets or cancels the emergency
				// contact.
				if(fans.get(i).getEmergency() > 0) {
					sub.setRightTitle("紧急联系人");
					sub.setRightImageId(R.drawable.ico_relative_heart);
				}else {
					sub.setRightTitle("");
					sub.setRightImageId(R.drawable.ico_relative_heart_off);
				}
				sub.setImageId(R.drawable.test_avatar);
				sub.setAlert(false);
				sub.setTitle(fans.get(i).getNick());//设置用户的显示昵称
				sub.setComment(fans.get(i).getName());//设置用户的名称
				sub.setBitImageUrl(fans.get(i).getAvatar());
				sub.setMobile(fans.get(i).getMobile());//设置用户的手机号
				items.add(sub);
			}
		}
		 
		// Setting the adapter again on each rebuild resets the list to the new rows; the swipe
		// menu and listeners below are also reattached each time.
		adapter.setItems(items);
		lv_myfans_list.setAdapter(adapter);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));// set item background
				// The delete button is 90 dp wide, converted to pixels with the screen density;
				// for example, at density 3.0 it is 270 px.
				int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);
				deleteItem.setWidth(width);// set item width
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);// set item title fontsize
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		
		lv_myfans_list.setMenuCreator(creator);
		
		// set MenuItemClickListener
		lv_myfans_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				FriendListViewItem item = items.get(position);
				// The creator adds only one menu item, so index 0 is the delete action and any
				// other index does nothing.
				switch (index) {
				case 0:
					 final Dialog2Button dialog = new Dialog2Button(
								FriendMyFansActivity.this,
								"返回",
								"确认",
								"删除后将不能查看及分享您的报告！");
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						// The clicked position is copied into a final local so the dialog callback
						// can pass it to `cancelFans_http` after the confirm button is pressed.
						final int pos = position;
						dialog.addClickListener(new Button2ClickListener() {
							@Override
							public void doRight() {
								dialog.cancel();
								cancelFans_http(pos);
							}
							
							@Override
							public void doLeft() {
								dialog.cancel();
							}
						});
					break;
				default:
					break;
				}
			}
		});
		
		// set SwipeListener
		lv_myfans_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
				
			}
		});
		
		// other setting
		lv_myfans_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		
		lv_myfans_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            	Intent intent = new Intent();
    			intent.setClass(FriendMyFansActivity.this, FriendUserBasicActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// Passes nickname, name, mobile and avatar URL from the row model; type 1 tells
    			// the detail screen it was opened from the fans list.
    			intent.putExtra("name", items.get(pos).getTitle());
    			intent.putExtra("remark", items.get(pos).getComment());
    			intent.putExtra("mobile", items.get(pos).getMobile());
    			intent.putExtra("icon", items.get(pos).getBitImageUrl());
    			intent.putExtra("type", 1);//此类型为从fans进入该页面
    			startActivityForResult(intent, 1);
            }
        });
	}
	
	/**
	 * 获取粉丝信息.http
	 */
	void getFans_http() {
		// Posts an empty JSON object with the session id in a header; the server picks the user
		// from the session.
		String sessionId = LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();

		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");

		try {
			params.setBodyEntity(new StringEntity("{}"));

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getFans_http exception:", e);//进行异常打印
		}

		String url = "http://203.0.113.24/Services/FriendRingFen/FriendRingFenSelectService";

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						//通知获取完成
						uiHandle.sendEmptyMessage(CMD_GET_FINISH);
						//msg 提示信息
						LogPrinter.print("getFans_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getFans_http return>>" + rspInfo.result);
						int code = -1;
						int error = -1;
						// Every path below, including failure, empty reply and bad JSON, posts
						// `CMD_GET_FINISH`, so the list is always rebuilt from whatever `fans`
						// holds, which may be the previous result.
						if(!ValueCheck.isNotEmpty(rspInfo.result)) {
							//通知获取完成
							uiHandle.sendEmptyMessage(CMD_GET_FINISH);
							LogPrinter.print("getFans_http send onSuccess, but response data is empty.");
						}else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								
								code = jsonObj.getInt("code");
								
								if(code == 0) {//请求成功
										// 解析推到本地数据
										parseFanInfo(rspInfo.result);										
										//发送粉丝信息已经获取完成消息
										uiHandle.sendEmptyMessage(CMD_GET_FINISH);
								}else {//请求失败
									//通知接收消息
									uiHandle.sendEmptyMessage(CMD_GET_FINISH);
									// Code 1 with error 1 logs the user out; other error values
									// are only logged.
									if(code == 1) {
										error = jsonObj.getInt("error");
										LogPrinter.print("authFollowReq_http return error data.error=" + error);
										if(error == 1) {
											UserSettingActivity.loginOut(FriendMyFansActivity.this);
										}
									}
									LogPrinter.print("getFans_http return error data.");
								}

							} catch (Exception e) {
								//通知获取完成
								uiHandle.sendEmptyMessage(CMD_GET_FINISH);
								LogPrinter.print("getFans_http send onSuccess, return json is error.", e);//进行异常打印
							}
						}
					}
		});
		
	}
	
	/**
	 * 取消粉丝.http
	 */
	private void cancelFans_http(int pos) {
		String sessionId = LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();

		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");

		String otherMobile = null;
		// `pos` indexes both `fans` and `items`; it is captured so the success callback removes
		// the same position.
		final int factPos = pos;
		try {
			otherMobile = fans.get(pos).getMobile();
			fans.get(pos).getNick();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			// `String.valueOf` turns a null mobile into the text "null", and `JSONObject.quote`
			// adds the quotes and escapes, giving a body such as {"mobile":"13800000000"}.
			String jsonStr = "{" +
					"\"mobile\":" + JSONObject.quote(String.valueOf(otherMobile)) +
					"}";
			System.out.println(jsonStr);
			params.setBodyEntity(new StringEntity(jsonStr));

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("cancelFans_http exception:", e);//进行异常打印
		}

		String url = "http://203.0.113.24/Services/FriendRingFen/FriendDeleteFans";

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showTripDialog("删除粉丝，网络连接失败，请重试");
						//msg 提示信息
						LogPrinter.print("cancelFans_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("cancelFans_http return>>" + rspInfo.result);
						int code = -1;
						int error = -1;
						if(!ValueCheck.isNotEmpty(rspInfo.result)) {
							showTripDialog("删除粉丝，网络连接失败，请重试");
							LogPrinter.print("cancelFans_http send onSuccess, but response data is empty.");
						}else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								
								code = jsonObj.getInt("code");
								
								if(code == 0) {
									// Removes the row from the local lists without reloading from
									// the server.
									doDeleteFansFinish(factPos);
									showTripDialog("删除成功!");
								}else if(code == 1) {
									error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									if(error == 1) {
										UserSettingActivity.loginOut(FriendMyFansActivity.this);
									}else {//其他错误
										showTripDialog("删除粉丝，网络操作失败！");
										LogPrinter.print("cancelFans_http return error data.");
									}
								}else {
									showTripDialog("删除粉丝，网络操作失败！");
									LogPrinter.print("cancelFans_http return error data.");
								}

							} catch (Exception e) {
								showTripDialog("删除粉丝，网络返回异常数据");
								LogPrinter.print("cancelFans_http send onSuccess, return json is error.", e);//进行异常打印
							}
						}
					}
		});
		
	}
	/**
	 * 解析处理粉丝信息
	 * @param jsonStr json格式粉丝信息
	 */
	void parseFanInfo(String jsonStr) {
		if(jsonStr != null) {
			// Replaces the whole list; a null string leaves the previous `fans` in place.
			fans = FriendFansModel.parseJson(jsonStr);
		}
	}
	/**
	 * 获取下载好友头像键值
	 * @param iconUrl　头像URL
	 * @return 
	 */
	private String getPicName(String iconUrl) {
		String ret = "avatar.png";
		try {
			// The file name is the text that follows "userid" plus one more character; for
			// example, ".../userid=42" gives "42.png". If "userid" is absent, `idx` is -1 and the
			// name starts at index 6 of the URL; a null or too-short URL throws and falls back to
			// "avatar.png".
			int idx = iconUrl.indexOf("userid");
			ret = iconUrl.substring(idx+7) + ".png";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * 获取下载缓存的用户信息
	 * @param mobile　好友手机号
	 * @return 
	 */
	private FriendUserModel getFriendInfo(String mobile) {
		if(dbFriendUser == null) {
			dbFriendUser = new DBFriendUser(this);
		}
		// A null mobile returns null without touching the database; otherwise the result is
		// whatever `DBFriendUser.find` returns, and null means no cached row.
		return (mobile==null)?(null):(dbFriendUser.find(mobile));
	}
	/**
	 * 保存用户信息
	 * @param model　需要保存的信息内容
	 */
	private void saveFriendUser(FriendUserModel model) {
		if(model != null) {
			try {
				if(dbFriendUser == null) {
					dbFriendUser = new DBFriendUser(this);
				}
				// Exceptions from the database are swallowed, so a failed save just means the
				// avatar is treated as changed again on the next load.
				dbFriendUser.saveData(model.getMaps());
			} catch (Exception e) {}
		}
	}
	/**
	 * 获取头像文件
	 * @param picName　文件名(不包括路径)
	 * @return  null:文件不存在
	 */
	private Bitmap getLocalPic(String picName) {
		Bitmap ret = null;
		File picFile = getPicFile(picName);
		// Returns null when `getPicFile` rejects the name; `BitmapFactory.decodeFile` also returns
		// null when the file does not exist or cannot be decoded.
		if(picFile == null) {
			return ret;
		}
		String fileUrl = picFile.getPath();
		
		try {
			ret = BitmapFactory.decodeFile(fileUrl);
		} catch (Exception e) {
			System.out.println("showLocalPic fail send to server get code:" + picName);
		}
		
		return ret;
	}
	/**
	 * 本地存储头像
	 * @param b 图片位图
	 * @param picName　文件名(不包括路径)
	 */
	private void savePic(Bitmap b,String picName) {
		File picFile = getPicFile(picName);
		if(picFile == null) {
			return;
		}
		String fileUrl = picFile.getPath();
		FileOutputStream fos = null;
		try {
			// Creates the avatar directory on first save; the call has no effect if the directory
			// already exists.
			picFile.getParentFile().mkdirs();
			fos = new FileOutputStream(fileUrl);
			if (null != fos) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 获取头像目录下的文件
	 * @param picName　文件名(不包括路径)
	 * @return null:文件不在头像目录下
	 */
	private File getPicFile(String picName) {
		File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/");
		File file = new File(base, picName);
		try {
			// Compares canonical paths so that a name like "../x.png", which resolves outside the
			// avatar directory, gives null and is neither read nor written.
			if(file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * UI消息处理：获取粉丝信息及获取完成后的显示
	 */
	private Handler uiHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CMD_FANS_HTTP:
					getFans_http();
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
	 * 获取粉丝信息完成
	 */
	void doFinish() {
		// Rebuilds `items` from `fans` first, so `items.get(i)` below refers to the row for
		// `fans.get(i)`.
		initListView();
		// The null check is part of the loop condition, so a fetch that never succeeded skips
		// avatar loading entirely.
		for(int i=0; fans != null && i<fans.size(); i++) {
			try {
				FriendUserModel friendModel = getFriendInfo(fans.get(i).getMobile());
				boolean isFindPic = true;
				// A missing cached row, a missing icon or an avatar URL different from the cached
				// one counts as changed: the new URL is saved and the local file is ignored,
				// because an old picture may sit under the same file name.
				if(friendModel == null || friendModel.getIcon() == null || (!friendModel.getIcon().equals(fans.get(i).getAvatar()))) {
					//数据库中没有好友的头像信息或者头像信息有变化，更新数据库中的头像信息
					isFindPic = false;
					FriendUserModel saveModel = new FriendUserModel();
					saveModel.setMobile(fans.get(i).getMobile());
					saveModel.setNick(fans.get(i).getNick());
					saveModel.setIcon(fans.get(i).getAvatar());
					saveFriendUser(saveModel);
				}
				
				// Captured as final so the asynchronous image callback updates this row even after
				// the loop has moved on.
				final FriendListViewItem loopItem = items.get(i);
				String picName = getPicName(fans.get(i).getAvatar());
				Bitmap locBit = getLocalPic(picName);
				// The cached file is used only when it exists and the avatar URL is unchanged;
				// otherwise the picture is loaded through `AsyncBitmapLoader`.
				if(locBit != null && isFindPic) {
					items.get(i).setBitImage(locBit);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}else {
					// A throwaway ImageView is passed only to satisfy the loader signature; the
					// callback updates the row model and refreshes the adapter instead.
					AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
					Bitmap bitmap = bitmapLoad.loadBitmap(new ImageView(this), fans.get(i).getAvatar(), new ImageCallBack(){
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							//asyncLoadBitmap会从网络异步加载图片，首次会返回null。
							//如果asyncLoadBitmap第一次返回值不为null（通常是内存缓存命中后返回不为null），则直接操作view，否则操作回调参数进行图片赋值。表示网络加载完成
							loopItem.setBitImage(bitmap);
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							savePic(bitmap,picName);
						}
					});
					// A non-null immediate result is stored and saved here without a
					// `notifyDataSetChanged`; a null result leaves the row on its placeholder
					// until the callback runs.
					if (bitmap != null) {
						items.get(i).setBitImage(bitmap);
						savePic(bitmap,picName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * 删除粉丝完成
	 */
	private void doDeleteFansFinish(int pos) {
		try {
			// Removes the same index from both lists so they stay aligned; an out-of-range index
			// throws and is silently ignored.
			fans.remove(pos);
			items.remove(pos);
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	/**
	 * 显示系统提示
	 * @param msg　提示信息
	 */
	private void showTripDialog(String msg) {
		DialogTrip tripDialog = new DialogTrip(this, msg);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}
	/**
	 * 添加/取消紧急联系人.http
	 * @param pos 用户位置序号
	 * @param special 1:add 0:cancel
	 */
	private void setEmergency_http(int pos,int special) {
		String sessionId = LocalShareInfo.getSessionId(this);

		RequestParams params = new RequestParams();

		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");

		String otherMobile = null;
		String otherName = null;
		try {
			// Any `special` greater than 0 sends this fan's name and mobile; 0 or less sends empty
			// strings, which is the cancel request.
			if(special > 0) {
				otherMobile = fans.get(pos).getMobile();
				otherName = fans.get(pos).getName();
			}else {
				otherMobile = "";
				otherName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			// Encoding to UTF-8 and decoding back gives the same string; the body's bytes are set
			// by the "utf-8" charset on the `StringEntity`.
			String username = new String(otherName.getBytes("utf-8"), "utf-8");
			String jsonStr = "{" +
					"\"emergencycontact\":{" +
					"\"name\":" + JSONObject.quote(username) + "," +
					"\"contact\":" + JSONObject.quote(String.valueOf(otherMobile)) +
					"}" +
					"}";
			System.out.println(jsonStr);
			params.setBodyEntity(new StringEntity(jsonStr,"utf-8"));

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("setEmergency_http exception:", e);//进行异常打印
		}
		
		final int spec = special;
		final int locpos = pos;
		String url = "http://203.0.113.24/Services/UserAndValidCodeService/UpdateEmergencyContact";

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						showTripDialog("网络连接失败，请重试");
						//msg 提示信息
						LogPrinter.print("setEmergency_http send onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("setEmergency_http return>>" + rspInfo.result);
						int code = -1;
						int error = -1;
						if(!ValueCheck.isNotEmpty(rspInfo.result)) {
							showTripDialog("网络连接失败，请重试");
							LogPrinter.print("setEmergency_http send onSuccess, but response data is empty.");
						}else {
							try {
								JSONTokener jsonParser = new JSONTokener(rspInfo.result);
								JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
								
								code = jsonObj.getInt("code");
								
								if(code == 0) {
									// On success the fans list is reloaded, so the emergency flags
									// and right titles come from the server rather than being
									// changed locally.
									uiHandle.sendEmptyMessageDelayed(CMD_FANS_HTTP, 10);
									//操作成功
									if(spec == 0) {
										showTripDialog("取消紧急联系人操作成功！");
										saveLocalUrgentUser("","");
									}else if(spec == 1) {
										showTripDialog("设置紧急联系人操作成功！");
										// Reads `fans` at the captured position when the reply
										// arrives, so this stores whoever is at that index at that
										// moment.
										saveLocalUrgentUser(fans.get(locpos).getMobile(),fans.get(locpos).getName());
									}
								}else {
									if(code == 1) {
										error = jsonObj.getInt("error");
										LogPrinter.print("authFollowReq_http return error data.error=" + error);
										if(error == 1) {
											UserSettingActivity.loginOut(FriendMyFansActivity.this);
											return;
										}
									}
									showTripDialog("网络操作失败！");
									LogPrinter.print("setEmergency_http return error data.");
								}

							} catch (Exception e) {
								showTripDialog("网络返回异常数据");
								LogPrinter.print("setEmergency_http send onSuccess, return json is error.", e);//进行异常打印
							}
						}
					}
		});
		
	}
	/**
	 * 本地保存紧急联系人信息
	 * @param urgentPhone 紧急联系人手机号
	 * @param urgentUser 紧急联系人名称
	 */
	private void saveLocalUrgentUser(String urgentPhone,String urgentUser) {
		try {
			DBUserSet dbSet = new DBUserSet(this);
			String locmobile = LocalShareInfo.getMobile(this);
			// Loads the settings row for the signed-in mobile, or creates one, and overwrites only
			// the two emergency-contact fields; cancelling stores empty strings.
			UserSetModel userSetModel = dbSet.find(locmobile);
			if (userSetModel == null) {	// no settings row yet: start one
				userSetModel = new UserSetModel();
				userSetModel.setMobile(locmobile);
			}
			userSetModel.setUrgentPhone(urgentPhone);
			userSetModel.setUrgentUser(urgentUser);
			dbSet.saveData(userSetModel.getMaps());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Binds `FriendListViewItem` rows to one of two layouts chosen by the item's style, and wires
	 * the emergency-contact button and icon in each row to `setEmergency_http`.
	 */
	public class MyFansListAdapter extends BaseAdapter {
		/**
		 * Must equal the number of style constants, because `getItemViewType` returns the item's
		 * style directly and ListView needs it to be below this count.
		 */
		static final int VIEW_TYPE_COUNT = 2;
		private int fontsize = 46; // 默认文字大小
		private int titlefontsize = 54; // 默认文字标题大小
		//两种不同风格的显示
		static final int STYLE_CI_T_T_I = 0;
		static final int STYLE_CI_T_I = 1;
		
		private LayoutInflater mInflater;
		private List<FriendListViewItem> items;
		private Context context;
		

		public MyFansListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<FriendListViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(FriendListViewItem item){
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void deleteItem(int pos) {
			items.remove(pos);
			notifyDataSetChanged();
		}
					
		/**
		 * Stores the caller's list reference without copying; the activity calls
		 * `notifyDataSetChanged` itself after changing it.
		 */
		public void setItems(List<FriendListViewItem> items) {
			this.items = items;
		}

		public void setFontSize(int size) {
			fontsize = size;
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
		 * The style must be 0 or 1; `getView` only fills a view for those two values.
		 */
		@Override
		public int getItemViewType(int position) {
			FriendListViewItem item = items.get(position);
			return item.getStyle();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled `convertView` always matches this type because ListView recycles views by
			// view type, so the tag cast is safe for each branch.
			int type = getItemViewType(position);
			final int pos = position;
			switch (type) {
			case STYLE_CI_T_I:
				ViewHolder_CITI holder_citi;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_friend_ci_t_i,null);
					holder_citi = new ViewHolder_CITI(convertView);
					convertView.setTag(holder_citi);
				} else {
					holder_citi = (ViewHolder_CITI) convertView.getTag();
				}
				
				if (items.get(position).getBitImage() != null) {// asyncLoadBitmap会从网络异步加载图片
					holder_citi.image.setImageBitmap(items.get(position).getBitImage(),holder_citi.image_height);
				} else {
					holder_citi.image.setImageResource(items.get(position).getImageId(), holder_citi.image_height);
				}
				holder_citi.title.setText(items.get(position).getTitle());
				holder_citi.rightImage.setImageResource(items.get(position).getRightImageId());

				break;
			case STYLE_CI_T_T_I:
				ViewHolder_CITTI holder_citti;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_friend_ci_t_t_i,null);
					holder_citti = new ViewHolder_CITTI(convertView);
					convertView.setTag(holder_citti);
				} else {
					holder_citti = (ViewHolder_CITTI) convertView.getTag();
				}
				
				if (items.get(position).getBitImage() != null) {// asyncLoadBitmap会从网络异步加载图片
					holder_citti.image.setImageBitmap(items.get(position).getBitImage(),holder_citti.image_height);
				} else {
					holder_citti.image.setImageResource(items.get(position).getImageId(), holder_citti.image_height);
				}
				holder_citti.title.setText(items.get(position).getTitle());
				holder_citti.rightTitle.setText(items.get(position).getRightTitle());
				holder_citti.rightImage.setImageResource(items.get(position).getRightImageId());
				//rightTitle为空时仍设置标题文字，但以透明色显示
				if(items.get(position).getRightTitle().equals("")) {
					holder_citti.rightTitle.setText("紧急联系人");
					holder_citti.rightTitle.setTextColor(getResources().getColor(R.color.transparent));
				} else
					holder_citti.rightTitle.setTextColor(getResources().getColor(R.color.tm60_white));
				ImageView rightImage = holder_citti.rightImage;
				Button rightTitle = holder_citti.rightTitle;
				// Listeners are set again on every bind because recycled views move between
				// positions, and `pos` must be the current row; an empty title sends 1 (set) and a
				// non-empty title sends 0 (cancel).
				holder_citti.rightTitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(items.get(pos).getRightTitle().equals("")) {
							setEmergency_http(pos,1);
						}else {
							setEmergency_http(pos,0);
						}
					}
				});
				holder_citti.rightImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(items.get(pos).getRightTitle().equals("")) {
							setEmergency_http(pos,1);
						}else {
							setEmergency_http(pos,0);
						}
					}
				});
				break;
			}
			return convertView;
		}
		
		/**
		 * Caches the views of the layout without the right title, and sets its top area height
		 * from `factHeight`.
		 */
		private class ViewHolder_CITI {
			CircleImageView image;
			TextView title;
			ImageView rightImage;
			
			LinearLayout ll_top;
			int image_height;

			public ViewHolder_CITI(View view) {
				image = (CircleImageView) view
						.findViewById(R.id.iv_friend_pic_citi);
				title = (TextView) view.findViewById(R.id.tv_friend_name_citi);
				rightImage = (ImageView) view.findViewById(R.id.iv_friend_ti_citi);
				
				// Multiplies before dividing so the integer result keeps precision; for example,
				// with `factHeight` 1600 the top height is 1600*204/1920 = 170 px and the image
				// height is 1600*142/1920 = 118 px.
				int height_top = factHeight * 204 / 1920;
				
				image_height = factHeight * 142 / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_friend_top_citi);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);

			}
		}
		
		/**
		 * 说明：带右侧标题按钮项的视图缓存
		 */
		private class ViewHolder_CITTI {
			CircleImageView image;
			TextView title;
			Button rightTitle;
			ImageView rightImage;
			
			LinearLayout ll_top;
			int image_height;

			public ViewHolder_CITTI(View view) {
				image = (CircleImageView) view
						.findViewById(R.id.iv_friend_pic_citti);
				title = (TextView) view.findViewById(R.id.tv_friend_name_citti);
				rightTitle = (Button) view.findViewById(R.id.bt_friend_ti_citti);
				rightImage = (ImageView) view.findViewById(R.id.iv_friend_ti_citti);
				
				int height_top = factHeight * 204 / 1920;
				image_height = factHeight * 142 / 1920;

				ll_top = (LinearLayout) view
						.findViewById(R.id.ll_friend_top_citti);
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				ll_top.setLayoutParams(llayoutParams);

			}
		}
	}
	
}
