/*
 * Shows a friend's live heart rate, breathing, body movement and bed status from a TCP server
 * whose address is first fetched over HTTP. A delayed message starts the HTTP lookup with the
 * friend's mobile; a good reply stores ip and port and starts SocThread, which connects, logs in
 * with the user's own mobile and MD5-hashed password, and parses framed JSON replies, plus
 * SendThread, which asks for data every 2 seconds. Replies update shared fields on the socket
 * thread, and a 100 ms timer drives the UI handler that copies them into the views. The screen can
 * be shared, and each pause posts a visit record.
 */
package com.ralvaria.xinxiao.friend;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.ScreenShot;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.MD5;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FriendMonitorWeb extends BaseFragmentActivity {
	private LinearLayout ll_headbar_monitor_http=null;
	private LinearLayout ll_friend_leftimg = null;
	private LinearLayout ll_usertitle_title=null;
	private TextView tv_friend_title = null;
	private TextView tv_friend_btn = null;

	private TextView tv_value_hesrt = null;
	private TextView tv_value_breath = null;
	private TextView tv_value_sleep = null;

	private String friendMobile = null;
	private String friendNick = null;

	/**
	 * Seconds since the epoch, set in onCreate and again in every onResume, and sent as the In
	 * time of the visit record; -1 means it was never set, and then onPause finishes the activity
	 * instead of posting.
	 */
	private long startInTime = -1;//标识进入时间
	/**
	 * Chosen by doServerRsp on the socket thread; ChangeText copies it into
	 * tv_title_trip_monitor_http on the UI thread.
	 */
	private String nowtv_usertitle_title="当前状态：离床";//当前状态：显示文本；
	private TextView tv_title_trip_monitor_http=null;//在床状态提示
	
	

	/**
	 * Filled from the HTTP lookup reply; connTCP reads both on every connect and reconnect.
	 */
	private String remoteIp = null;
	private int remotePort = 0;

	// 登录时的用户账号
	private String username = null;
	// 登录时的用户密码
	private String psw = null;

	// 登录后返回的用户标识
	private String sessionId = null;

	/**
	 * SendThread polls only while this is non-null and running, so closing it or setting it to
	 * null ends the poll loop within one 2 second sleep.
	 */
	private SocThread mainTread = null;
	private SendThread mSendThread = null;

	/**
	 * Written by doServerRsp on the socket thread only when the status is 1, so the last in-bed
	 * readings stay on screen while the friend is away.
	 */
	private int heart = 0;
	private int breath = 0;
	private int bodyMove = 0;

	// 更新视图的次数
	private int showViewC = 0;

	// 用来标记当前窗口是否被退出了
	private boolean isExistWindow = false;
	/**
	 * Rebuilt on each onResume and cancelled on disconnect, on lookup errors and in onDestroy;
	 * while it runs it posts CMD_SHOW_VIEW every 100 ms.
	 */
	private Timer timer = null;
	private MyTimerTask mTask = null;

	/**
	 * Codes for uiHandle messages; both the timer task and the socket thread post these so that
	 * every view change happens on the thread that owns the views.
	 */
	private final int CMD_GET_TCP_IP = 1;
	private final int CMD_SEND_KA = 3;
	private final int CMD_SHOW_VIEW = 6;
	private final int CMD_RESIZE_FONT = 7;
	private final int CMD_START_SHARE = 8;
	private final int CMD_SHARE_WEIBO = 9;
	private final int CMD_SHARE_WEIXIN = 10;
	private final int CMD_SHARE_QQ = 11;
	private final int CMD_SHARE_QQ_ZONE = 12;

	// 自动调整topbar的字体大小
	private final int CMD_SET_TITLE_SIZE = 13;

	/*
	 * 提示服务器连接断开的消息
	 */
	private final int CMD_BOX_UNCONN = 15;

	/**
	 * Created in onCreate with reference counting off, held from onResume to onPause so the screen
	 * stays on while watching.
	 */
	private PowerManager.WakeLock wakeLock = null; // 电源管理:应用背光的控制对象
	private PowerManager powerManager = null; // 电源管理:实例化此对象

	/**
	 * Created on the main thread with no looper argument, so every message below runs on the UI
	 * thread, whichever thread posted it.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_GET_TCP_IP:
				getIpAddr_http();
				break;
			case CMD_SEND_KA:
				sendKA();
				break;
			case CMD_SHOW_VIEW:
				// With the 100 ms timer the count goes 1 to 10 each second: at 9 the three values
				// are blanked, at 10 they are redrawn and the count resets, so the numbers blink
				// off for one tick each second. Extra posts from doServerRsp also advance the
				// count.
				showViewC++;
				if (showViewC == 9) {
					tv_value_hesrt.setText("");
					tv_value_breath.setText("");
					tv_value_sleep.setText("");
				} else if (showViewC == 10) {
					tv_value_hesrt.setText(String.valueOf(heart));
					tv_value_breath.setText(String.valueOf(breath));
					tv_value_sleep.setText(String.valueOf(bodyMove));
					showViewC = 0;
				}
				// Runs on every tick, not just on ticks 9 and 10, so a status change shows within
				// about 100 ms.
				ChangeText();//判断在床状态显示
				break;

			case CMD_RESIZE_FONT:
				changeFontSize();
				break;
			case CMD_START_SHARE:
				// The button was disabled at click time so a second screenshot cannot start before
				// this dialog opens.
				tv_friend_btn.setEnabled(true);
				doShare();
				break;

			case CMD_SHARE_WEIBO:
				shareWeibo();
				break;

			case CMD_SHARE_WEIXIN:
				shareWeixin();
				break;
			case CMD_SHARE_QQ:
				shareQQ();
				break;
			case CMD_SHARE_QQ_ZONE:
				shareQQZone();
				break;
			case CMD_SET_TITLE_SIZE:
				String tv_usertitle_title=tv_friend_title.getText().toString();
				// getTextSize returns pixels while setTextSize(float) takes scaled points; for a
				// 40 px title this sets 14.
				float goalSize=0.35F*(float)tv_friend_title.getTextSize();
				tv_friend_title.setTextSize(goalSize);
				break;
			case CMD_BOX_UNCONN:

				// Stops the timer, closes the socket thread and drops the send thread reference;
				// without the close the reading loop would keep retrying.
				try {
					if (timer!=null) {
						timer.cancel();
						timer=null;
					}
					if (mainTread!=null) {
						
						mainTread.close();
						mainTread=null;
					}
					if (mSendThread!=null) {
						mSendThread=null;
					}
				} catch (Exception e) {
				}
				// Shown after the socket thread has failed all its reconnect attempts.
				showTripDialog("服务器断开连接!");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_monitor_http);
		
		// Translucent status and navigation bars are only applied from API level 19 up.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ll_headbar_monitor_http=(LinearLayout)findViewById(R.id.ll_headbar_monitor_http);
		
		ll_friend_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		tv_friend_title = (TextView) findViewById(R.id.tv_usertitle_title);
		ll_usertitle_title=(LinearLayout)findViewById(R.id.ll_usertitle_title);
		
		tv_friend_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		tv_friend_btn.setText("分享");

		tv_value_hesrt = (TextView) findViewById(R.id.tv_value_hesrt);
		tv_value_breath = (TextView) findViewById(R.id.tv_value_breath);
		tv_value_sleep = (TextView) findViewById(R.id.tv_value_sleep);
		
		tv_title_trip_monitor_http=(TextView)findViewById(R.id.tv_title_trip_monitor_http);

		try {
			friendMobile = getIntent().getStringExtra("friendmobile");
			friendNick = getIntent().getStringExtra("friendnick");
			String strTitle = friendNick + "的实时监控";
			tv_friend_title.setText(strTitle);
			// Entry time in seconds; onResume overwrites it, so it marks the start of the latest
			// visible period.
			startInTime = System.currentTimeMillis() / 1000;
		} catch (Exception e) {
		}
		// Click listeners need the views found above, so this must follow the findViewById calls.
		setViewClick();

		try {

			// 基于电源管理初始化电源管理锁以保持手机唤醒
			powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK, "MY Lock");
			// With reference counting off, one release() undoes any number of acquire() calls, so
			// the releases in onPause and onDestroy need not match the acquire in onResume.
			wakeLock.setReferenceCounted(false);

		} catch (Exception e) {
		}

		// The 10 ms delay lets onCreate return before the lookup starts; the lookup result then
		// drives the whole connection chain.
		uiHandle.sendEmptyMessageDelayed(CMD_GET_TCP_IP, 10);
	}
	
	private void ChangeText() {
		// Only calls setText when the text differs, which avoids a relayout on every 100 ms tick.
		if (!nowtv_usertitle_title.equals(tv_title_trip_monitor_http.getText().toString())) {
			tv_title_trip_monitor_http.setText(nowtv_usertitle_title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// initTimer cancels any earlier timer first, so repeated resumes never leave two
			// timers posting.
			initTimer();
			startInTime = System.currentTimeMillis() / 1000;
			wakeLock.acquire();
			// Clears the exit flag so dialogs show again after a return to this screen.
			isExistWindow = false;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		
		try {
			// The visit record uses startInTime from the last onResume and the current time as its
			// Out value.
			sendVisitStat_http();
			wakeLock.release();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Same teardown as the disconnect message: timer first so no more ticks arrive, then
			// the socket thread.
			if (timer!=null) {
				timer.cancel();
				timer=null;
			}
			if (mainTread!=null) {
				
				mainTread.close();
				mainTread=null;
			}
			if (mSendThread!=null) {
				mSendThread=null;
			}
			wakeLock.release();
		} catch (Exception e) {
		}
	}

	private void setViewClick() {
		tv_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled here and re-enabled when CMD_START_SHARE is handled, or when the share
				// dialog is dismissed with its delete action.
				tv_friend_btn.setEnabled(false);
				// 截图分享
				ScreenShot
						.fullShoot(FriendMonitorWeb.this, "friendwebmonitorshare");
				// The share dialog opens 500 ms after the capture call; the four share methods
				// read an image whose file name matches the name passed here.
				uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 500);
			}

		});

		ll_friend_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks a user exit so pending dialogs are skipped and the visit record callbacks
				// call finish.
				isExistWindow = true;
				FriendMonitorWeb.this.finish();
			}

		});
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves view work to the
	 * handler.
	 */
	private class MyTimerTask extends TimerTask {

		Handler handler = null;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(CMD_SHOW_VIEW);
		}

	}

	private void initTimer() {
		// Cancels the old timer before creating a new one, because a cancelled Timer cannot be
		// rescheduled.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		mTask = new MyTimerTask(uiHandle);
		// 定时刷新视图
		timer = new Timer();
		// First tick after 1000 ms, then one every 100 ms.
		timer.schedule(mTask, 1000, 100);
	}

	/*
	 * 社交分享模块
	 */
	private void doShare() {
		// Each platform button posts its own message, so the share call runs later on the UI
		// thread, apart from the dialog callback.
		DialogCodeShare dialog = new DialogCodeShare(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		dialog.addCodeShareClickListener(new DialogCodeShare.CodeShareClickListener() {
			@Override
			public void doWeixin() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIXIN, 10);
			}

			@Override
			public void doWeiBo() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_WEIBO, 10);
			}

			@Override
			public void doQQKongjian() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ_ZONE, 10);
			}

			@Override
			public void doQQ() {
				uiHandle.sendEmptyMessageDelayed(CMD_SHARE_QQ, 10);
			}

			@Override
			public void doDelete() {
				// The delete action is the only dialog path shown that re-enables the share button
				// itself.
				dialog.cancel();
				tv_friend_btn.setEnabled(true);
			}

		});
	}
	// 微博单个接口
	private void shareWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Falls back to this text if reading the title throws; the title normally holds the
		// friend's nickname.
		String shareTxt = "我的实时监控";
		try {
			shareTxt = tv_friend_title.getText().toString();
		} catch (Exception e) {
		}
		sp.setText(shareTxt);

		// Same file path in all four share methods.
		String fileUrl = (Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/friendwebmonitorshare.png");
		sp.setImagePath(fileUrl);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);

		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("weibo onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("weibo onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("weibo onCancel");
			}
		});
		weibo.share(sp);
	}
	// 微信单个接口
	private void shareWeixin() {
		Platform.ShareParams sp = new Platform.ShareParams();
		String shareTxt = "我的实时监控";
		try {
			shareTxt = tv_friend_title.getText().toString();
		} catch (Exception e) {
		}
		sp.setTitle(shareTxt);

		// Sharing as an image type makes the screenshot, not a link, the content.
		sp.setShareType(Platform.SHARE_IMAGE);
		String fileUrl = (Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/friendwebmonitorshare.png");
		sp.setImagePath(fileUrl);

		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);

		weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("wx onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("wx onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("wx onCancel");
			}
		});
		weixin.share(sp);
	}
	// QQ空间单个接口
	private void shareQQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();

		String shareTxt = "我的实时监控";
		try {
			shareTxt = tv_friend_title.getText().toString();
		} catch (Exception e) {
		}
		sp.setTitle(shareTxt);
		sp.setTitleUrl("http://www.sleepshare.example");
		sp.setText(shareTxt);

		String fileUrl = (Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/friendwebmonitorshare.png");
		sp.setImagePath(fileUrl);

		sp.setSite("心晓");
		sp.setSiteUrl("http://www.sleepshare.example");

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qqzone onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("qqzone onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qqzone onCancel");
			}
		});
		qzone.share(sp);
	}
	// QQ单个接口
	private void shareQQ() {
		// Only the image is set here; no title or text goes to this platform.
		Platform.ShareParams sp = new Platform.ShareParams();

		String fileUrl = (Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/friendwebmonitorshare.png");
		sp.setImagePath(fileUrl);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qq onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				System.out.println("qq onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qq onCancel");
			}
		});
		qq.share(sp);
	}

	/*
	 * 标题的字体缩小为当前大小的0.6倍
	 */
	private void changeFontSize() {
		// Scales the pixel size by 0.6 and sets it as scaled points; a 40 px title becomes 24.
		float size = 0.60F * tv_friend_title.getTextSize();
		tv_friend_title.setTextSize(size);

	}

	// 通过http请求方式获取宝盒的IP地址
	private void getIpAddr_http() {

		// The stored app session, not the sessionId field, which is only filled by the TCP login
		// reply.
		String sessionId = LocalShareInfo.getSessionId(this);

		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", friendMobile));
		// The body is a JSON object with the friend's mobile, sent with the stored session in a
		// header.
		String postStr = SendJsonUtil.getJsonString(paris);

		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));

		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getIpAddr_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.24/Services/TcpService/GetBoxServerInfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("getIpAddr_http send onFailure:" + msg);
						showTripDialog("网络连接错误，请网络是否正常！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("getIpAddr_http return>>"
								+ rspInfo.result);

						if (!ValueCheck.isNotEmpty(rspInfo.result)) {
							// 没有返回数据
							LogPrinter
									.print("getIpAddr_http send onSuccess, but response data is empty.");
							showTripDialog("暂无空闲的服务器，请稍后重试！");
							return;
						}

						try {
							// JSON对象解析
							JSONTokener jsonParser = new JSONTokener(
									rspInfo.result);
							// A reply that is not a JSON object throws a ClassCastException here,
							// which the outer catch reports as bad data.
							JSONObject jsonObj = (JSONObject) jsonParser
									.nextValue();// JSONObject验证
							int code = jsonObj.getInt("code");
							// code 0 means success; any other value is followed by an error number
							// read below.
							if (code == 0) {
								// 成功，获取返回信息
								JSONObject retObj = jsonObj
										.getJSONObject("result");
								remoteIp = retObj
										.getString("ip");
								remotePort = retObj
										.getInt("port");
								// 连接TCP服务器
								connect_server_tcp();
							} else {
								// 出现异常
								LogPrinter
										.print("getIpAddr_http return error data.");
								try {
                                // On any lookup error the refresh timer is stopped, since no data
                                // will arrive.
                                if (timer!=null) {
									timer.cancel();
									timer=null;
								}
								int error = jsonObj
										.getInt("error");
								// Each known error number maps to its own message, and 1 logs the
								// user out instead of showing a dialog; an unknown number is shown
								// with its value.
								if (error == 2000) {
									showTripDialog("请求的手机号不能为空！");
								} else if (error == 2001) {
									showTripDialog("不存在该用户的信息！");
								} else if (error == 2002) {
									showTripDialog("该用户未绑定设备！");
								} else if (error == 2003) {
									showTripDialog("盒子不在线！");
								} else if (error==1) {
									UserSettingActivity.loginOut(FriendMonitorWeb.this);
								} else {
									showTripDialog("服务器返回未知错误:"
											+ error);
								}
								
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} catch (Exception e) {
							LogPrinter
									.print("getIpAddr_http send onSuccess, return json is error.",
											e);
							// Also stops the timer, as the error path does.
							showTripDialog("服务器返回数据格式非法!");
							try {
								if (timer!=null) {
									timer.cancel();
									timer=null;
								}	
							} catch (Exception e2) {
							}
							
						}

					}
				});
	}

	/**
	 * Credentials come from local storage each time, so a changed password is used on the next
	 * connect.
	 */
	private void connect_server_tcp() {
		username = LocalShareInfo.getMobile(this);
		psw = LocalShareInfo.getPassword(this);
		psw = MD5.GetMD5(psw);

		inintSocThread();
	}

	private void inintSocThread() {
		// An earlier socket thread is closed first so two readers never share the state.
		if (mainTread != null) {
			mainTread.close();
		}
		mainTread = new SocThread(username, psw);
		mainTread.start();

		// Starts at once, alongside the socket thread; the first requests may come before the
		// login reply sets sessionId.
		mSendThread = new SendThread();
		mSendThread.start();
	}

	public class SendThread extends Thread {

		@Override
		public void run() {
			// Checks both the reference and the run flag, so either close() or setting mainTread
			// to null stops polling.
			while (mainTread != null && mainTread.isRun) {

				Log.i("SocThread", "CMD_GET_DATA");
				getData();

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void sendKA() {
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("cmd",
				"heart"));
		paris.add(new BasicNameValuePair("cmdId",
				"tcp_ka"));
		// sessionId comes from the TCP login reply, so heartbeats sent before login carry no valid
		// session.
		paris.add(new BasicNameValuePair("sessionId", sessionId));

		String postStr = SendJsonUtil.getJsonString(paris);
		if (mainTread != null) {
			mainTread.Send(postStr);
		}
	}

	private void getData() {
		// Built by string concatenation, so a quote in friendMobile would change the JSON
		// structure.
		String postStr = "{\"cmd\":\"reqstatistic\", \"cmdId\":\"tcp_getdata\", "
				+ "\"sessionId\":\"" + sessionId
				+ "\", \"data\":{\"mobile\":\"" + friendMobile + "\"}}";
		if (mainTread != null) {
			mainTread.Send(postStr);
		}
	}

	public class SocThread extends Thread {

		/**
		 * Set to false only by close(); the read loop, reconnect loop and SendThread all stop on
		 * it.
		 */
		public boolean isRun = true;

		private Socket socket = null;
		private InputStream in = null;
		private OutputStream out = null;

		private final String TAG = "SocThread";

		/**
		 * Counts failed attempts in one reconnect run; reset only on success.
		 */
		private int whileConnectionCount = 0;
		private int maxWhileConnectionCount = 10;

		private String mobile = null;
		private String psw = null;

		public SocThread(String mobile, String psw) {
			this.mobile = mobile;
			this.psw = psw;
		}

		public synchronized boolean connTCP() {
			boolean isConnection = false;
			try {
				Log.i(TAG, "连接中……");
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				// A new socket per attempt, closing the previous one above so its streams are not
				// left open.
				socket = new Socket(remoteIp, remotePort);
				// A read that waits 100 seconds without data throws, and the catch in run then
				// reconnects and logs in again.
				socket.setSoTimeout(100 * 1000);

				Log.i(TAG, "连接成功");

				in = socket.getInputStream();
				out = socket.getOutputStream();
				// Leftover bytes from the old connection are dropped so a partial frame is not
				// joined to new data.
				recvBuf.reset();
				Log.i(TAG, "输入输出流获取成功");
				isConnection = true;
			} catch (UnknownHostException e) {
				Log.i(TAG, "连接错误UnknownHostException 重新获取");
				e.printStackTrace();
				isConnection = false;
			} catch (IOException e) {
				Log.i(TAG, "连接服务器io错误");
				e.printStackTrace();
				isConnection = false;
			} catch (Exception e) {
				Log.i(TAG, "连接服务器错误Exception" + e.getMessage());
				e.printStackTrace();
				isConnection = false;
			}

			return isConnection;
		}

		public boolean inintConnection() {
			boolean isConnection = false;
			while (!isConnection && isRun) {

				// Checked before each attempt, so with a limit of 10 there are 11 tries (counts 0
				// to 10); at count 11 the UI gets CMD_BOX_UNCONN and this returns false.
				if (whileConnectionCount > maxWhileConnectionCount) {
					Message msg = new Message();
					msg.what = CMD_BOX_UNCONN;
					uiHandle.sendMessage(msg);
					return false;
				}

				isConnection = connTCP();
				Log.i(TAG, "连接服务器状态=" + isConnection);
				whileConnectionCount += 1;
			}

			whileConnectionCount = 0;
			return true;
		}

		public void SendLoginCMD() {
			// Sent after every connect and reconnect, since each new socket needs a fresh login.
			String postStr = "{\"cmd\":\"login\", \"cmdId\":\"tcp_login\", \"data\":{\"loginId\":\""
					+ username + "\",\"password\":\"" + psw + "\"}}";
			if (mainTread != null) {
				mainTread.Send(postStr);
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "线程socket开始运行");
			// If the first connect run gives up, run ends without reading.
			if (inintConnection()) {
				SendLoginCMD();

				Log.i(TAG, "1.run开始");
				while (isRun) {
					try {
						if (socket != null && socket.isConnected()
								&& !(socket.isInputShutdown())) {

							// Blocks until data arrives, the timeout passes or the socket is
							// closed.
							byte[] allBuf = new byte[1024];
							int tmpL = in.read(allBuf);
							if (tmpL > 0) {
								Log.i(TAG, "2.检测数据 Len:" + tmpL + " " + allBuf[0]);
								recvBuf.write(allBuf, 0, tmpL);
								byte[] data = recvBuf.toByteArray();
								int pos = 0;
								// Frames are 0x00, four length bytes, the JSON text and 0xFF. For
								// 00 0B 00 00 00, ten text bytes and FF: si is 0, the search for
								// FF starts at 5, ei is 15, and bytes 5 to 14 become the content.
								while (pos < data.length) {
									// With no 0x00 left, pos moves to the end and all remaining
									// bytes are dropped.
									int si = findByte(data, pos, (byte) 0x00);
									if (si == -1) {
										pos = data.length;
										break;
									}
									// Starts past the four length bytes, since they may hold 0xFF;
									// the length value itself is not checked.
									int ei = findByte(data, si + 5, (byte) 0xFF);
									if (ei == -1) {
										// An unfinished frame is kept from its 0x00 so the next
										// read can complete it.
										pos = si;
										break;
									}
									// A frame with no bytes between the header and 0xFF is logged
									// and skipped.
									if (si + 5 < ei) {
										content = new String(data, si + 5, ei
												- (si + 5));

										try {
											// Errors in one frame are caught here so the remaining
											// frames in the buffer are still parsed.
											doServerRsp(content);
										} catch (Exception ex) {
											Log.i(TAG, "处理单包数据出现错误"
													+ ex.getMessage());
										}
									} else {
										Log.i(TAG, "2. 检测数据格式错误");
									}
									pos = ei + 1;
								}
								// Keeps only the bytes from pos on, which holds either nothing or
								// the start of an unfinished frame.
								recvBuf.reset();
								recvBuf.write(data, pos, data.length - pos);

							} else if (tmpL < 0 && isRun) {
								Log.i(TAG, "2.服务器关闭连接，正在重新接入");
								if (!inintConnection()) {
									break;
								}
								SendLoginCMD();
							} else {
								Log.i(TAG, "2.检测数据 Len 0");
							}
						} else {
							Log.i(TAG, "没有可用连接");
						}
					} catch (Exception e) {

						// close() sets isRun before closing the socket, so the exception that
						// close causes in read does not reconnect.
						if (isRun) {
							Log.i(TAG, "数据接收错误，正在重新接入" + e.getMessage());
							if (!inintConnection()) {
								break;
							}
							SendLoginCMD();
						}
					}
				}
			}
		}

		/**
		 * Returns the index of the first b at or after from, or -1; a from past the end also gives
		 * -1.
		 */
		private int findByte(byte[] buffer, int from, byte b) {
			for (int i = from; i < buffer.length; i++) {
				if (buffer[i] == b) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Returns the first index below allLen holding 0x00, or -1.
		 */
		private int getStartIndex(byte[] buffer, int allLen) {
			for (int i = 0; i < allLen; i++) {
				if (buffer[i] == 0x00) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Returns the first index below allLen holding 0xFF, or -1.
		 */
		private int getEndIndex(byte[] buffer, int allLen) {
			for (int i = 0; i < allLen; i++) {
				if (buffer[i] == 0xFF || buffer[i] == (byte) 0xFF) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Synchronized on this thread object, like connTCP, so a frame is never written while the
		 * socket is being replaced and two senders cannot interleave bytes.
		 */
		public synchronized void Send(String cmd) {
			try {
				Log.i(TAG, "发送数据");
				Log.i(TAG, "socket!=null" + (socket != null)
						+ " socket.isConnected()" + (socket != null && socket.isConnected())
						+ " (!socket.isInputShutdown())" + (socket != null && !socket.isInputShutdown()));
				if (socket != null && socket.isConnected()
						&& !(socket.isInputShutdown())) {
					try {

						byte[] b = cmd.getBytes("utf-8");
						int dataLen = b.length;
						// write(int) keeps only the low 8 bits, so the four shifted writes give
						// the length least significant byte first. The length is the text bytes
						// plus one: 10 bytes of text give 0B 00 00 00.
						out.write(0x00); // 帧起始标识
						// 4字节小端长度
						out.write((dataLen + 1) & 0xFF);
						out.write((dataLen + 1) >> 8); 
						out.write((dataLen + 1) >> 16); 
						out.write((dataLen + 1) >> 24); 
						out.write(b);
						out.write(0xFF); // 帧结束标识
						out.flush();

						Log.i(TAG, "发送成功");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no usable socket this runs a reconnect without logging in again, and
					// the command is not sent.
					inintConnection();
					Log.i(TAG, "client 不存在,正在重新连接");
				}
			} catch (Exception e) {
				Log.i(TAG, "send error");
				e.printStackTrace();
			} finally {
				Log.i(TAG, "发送完毕");
			}

		}

		public void close() {
			// Set first so the reading loop and SendThread see it before the streams close.
			isRun = false;
			try {
				if (socket != null) {

					Log.i(TAG, "close in");
					in.close();

					Log.i(TAG, "close out");
					out.close();

					Log.i(TAG, "close client");
					socket.close();
				}

				isRun = false;

			} catch (Exception e) {
				Log.i(TAG, "close err");
				e.printStackTrace();
			}
		}

		private String content = null;

		/**
		 * Holds bytes between reads so frames split across reads can be joined.
		 */
		private ByteArrayOutputStream recvBuf = new ByteArrayOutputStream();

	}

	/**
	 * Runs on the socket thread; it only changes fields and posts messages, leaving views to
	 * uiHandle.
	 */
	private void doServerRsp(String rspStr) {
		try {

			System.out.println("monitor web tcp doServerRsp:" + rspStr);
			List<NameValuePair> info = new ArrayList<NameValuePair>();

			JSONTokener jsonParser = new JSONTokener(rspStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();// JSONObject验证

			String type = jsonObj.getString("cmdId");
			Log.i("fill_sm", type);
			// Replies are routed by cmdId, which matches the cmdId of the request sent.
			if (type.equals("tcp_login")) {
				JSONObject dataObj = jsonObj.getJSONObject("data");
				int status = dataObj.getInt("status");
				if (status == 1) {
					sessionId = dataObj
							.getString("sessionId");

					// A successful login stores the session and asks for data at once, without
					// waiting for the next 2 second poll.
					getData();
				}
			} else if (type.equals("tcp_ka")) {
				// The server's heartbeat is answered with a heartbeat carrying the current
				// session.
				sendKA();
			} else if (type.equals("tcp_getdata")) {
				String statusStr = null;
				JSONObject dataObj = jsonObj.getJSONObject("data");
				try {
					int status = dataObj.getInt("status");
					statusStr = String.valueOf(status);
				} catch (Exception e) {
				}
				Log.i("fill_sm", statusStr);
				
				// Status 1 means in bed and is the only case that reads the three vitals; 2 and 0
				// show off bed, 3 shows off pillow, and other values keep the previous text.
				if (statusStr.equals("1")) {
					//在床
					nowtv_usertitle_title="当前状态：在床";
					heart = dataObj.getInt("pluse");
					breath = dataObj.getInt("breath");
					bodyMove = dataObj.getInt("bodyMove");
					Log.i("SocThread", "heart" + heart + " breath=" + breath
							+ " bodyMove=" + bodyMove);
				} else if (statusStr.equals("2") || statusStr.equals("0")) {
					nowtv_usertitle_title="当前状态：离床";
				} else if (statusStr.equals("3")) {
					nowtv_usertitle_title="当前状态：离枕";
				}
				// Posting here moves the display counter as well, so replies can bring the blink
				// forward.
				uiHandle.sendEmptyMessageDelayed(CMD_SHOW_VIEW, 10);
			}

		} catch (Exception e) {
			LogPrinter.print("doServerRsp exp:", e);
		}

	}

	// 标识一次访问
	private void sendVisitStat_http() {
		String networktype = "101";
		try {
			networktype = LocalShareInfo.getNetworkType(this);
		} catch (Exception e1) {
		}

		try {

			// startInTime is set in onCreate, so -1 is reached only if that setup threw.
			if (startInTime == -1) {
				finish();
			} else {

				String sessionId = LocalShareInfo.getSessionId(this);
				String mobile = friendMobile;

				List<NameValuePair> paris = new ArrayList<NameValuePair>();
				// The record spans from the last resume to now, both in seconds.
				long time = System.currentTimeMillis() / 1000;
				paris.add(new BasicNameValuePair("pid", String
						.valueOf(1003)));
				paris.add(new BasicNameValuePair("In", Long
						.toString(startInTime)));
				paris.add(new BasicNameValuePair("Out", Long
						.toString(time)));
				paris.add(new BasicNameValuePair("Channel",
						networktype));
				paris.add(new BasicNameValuePair("Who",
						mobile));

				paris.add(new BasicNameValuePair("Os", String
						.valueOf(1)));
				String postStr = SendJsonUtil.getJsonString(paris);

				RequestParams params = new RequestParams();
				try {
					params.setHeader("sessionId", sessionId);
					params.setContentType("application/json");
					params.setBodyEntity(new StringEntity(postStr));

				} catch (UnsupportedEncodingException e1) {
					LogPrinter.print("sendVisitStat_http exception:", e1);
				}
				HttpUtils http = new HttpUtils();
				http.send(
						HttpRequest.HttpMethod.POST,
						"http://203.0.113.24/Services/UserAndValidCodeService/BrowseRecordForApp", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								LogPrinter
										.print("sendVisitStat_http send onFailure:"
												+ msg);
								// Finishes only when the user chose to leave; a plain pause keeps
								// the activity.
								if (isExistWindow) {
									finish();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> rspInfo) {
								LogPrinter
										.print("sendVisitStat_http return>>"
												+ rspInfo.result);
								if (isExistWindow) {
									finish();
								}
							}
						});
			}
		} catch (Exception e) {
		}
	}

	private void showTripDialog(String message) {

		try {

			// No dialog after a user exit, when the window may already be going away.
			if (isExistWindow) {
				return;
			}
			DialogTrip tripDialog = new DialogTrip(this, message);
			tripDialog.setCanceledOnTouchOutside(true);
			tripDialog.show();
		} catch (Exception e) {
		}

	}
	
	/**
	 * Tries text sizes from 10 up to height and returns one less than the first size whose
	 * measured width reaches width; if none reaches it, returns height. For a text that first
	 * reaches the width at size 18, this returns 17.
	 */
	private float getTopTitleSize(String tStr, float width, float height) {
		Paint textPaint = new Paint();
		int goalSize = 10;

		int i = goalSize;
		for (; i <= height; i++) {
			textPaint.setTextSize(i);
			if (textPaint.measureText(tStr) >= width) {
				// 最大的尺寸为i-1
				return (float) (i - 1);
			}
		}

		if (i <= 0) {
			height = goalSize;
		}

		return height;
	}

}
