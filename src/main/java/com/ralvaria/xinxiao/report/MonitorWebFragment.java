/*
 * Shows a friend's live heart rate, breathing, body-movement total and bed status, received over a
 * framed TCP connection, and lets the user share a screenshot of it. startRealtime posts CMD_START
 * to uiHandle. That resets the counters, starts a 100 ms display timer and asks an HTTP service
 * for the box server's ip and port. On success, connect_server_tcp starts a SocThread that
 * connects, logs in and parses replies, and a SendThread that requests data every two seconds.
 * Replies go through doServerRsp, which updates the shared fields that the timer-driven
 * CMD_SHOW_VIEW copies to the views; stopRealtime, a lost connection and onDestroy all stop the
 * timer and close the socket thread.
 */
package com.ralvaria.xinxiao.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * describe:web实时监控
 *
 */

public class MonitorWebFragment extends Fragment {
	//标题栏
	private LinearLayout ll_headbar_monitor_http = null;//头部主框
	private LinearLayout ll_friend_leftimg = null;//头部左边框
	private LinearLayout ll_usertitle_title = null;//头部中间框
	private TextView tv_friend_title = null;//主标题
	private TextView tv_friend_btn = null;//右边按钮
	//监测内容
	private TextView tv_title_trip_monitor_http = null;//当前状态[在床，离床]
	/**
	 * Status text written by doServerRsp on the socket thread and copied to
	 * tv_title_trip_monitor_http only by ChangeText on the main thread; CMD_START resets it to the
	 * off-bed text.
	 */
	private String nowtv_usertitle_title = "当前状态：离床";//记录当前状态
	//心率值
	private TextView tv_value_hesrt = null;
	private TextView tv_value_breath = null;
	private TextView tv_value_sleep = null;
	//
	private String friendMobile = null;//朋友手机号
	private String friendNick = null;//朋友名称
	//
	private long startInTime = -1;
	//
	private String remoteIp = null;
	private int remotePort = 0;
	//
	private String username = null;
	private String psw = null;//加密后密码
	/**
	 * TCP session id from the tcp_login reply; until that reply arrives, getData's string
	 * concatenation embeds the text null in its requests.
	 */
	private String sessionId = null;
	//
	private SocThread mainTread = null;
	private SendThread mSendThread = null;
	//
	private int heart = 0;
	private int breath = 0;
	private int bodyMove = 0;
	/**
	 * Tick counter for CMD_SHOW_VIEW, cycling up to 10 and back to 0.
	 */
	private int showViewC = 0;
	//定时器
	private Timer timer = null;
	private MyTimerTask mTask = null;

	//界面处理器标识定义
	private final int CMD_GET_TCP_IP = 0x01;//去获取ip
	private final int CMD_TCP_LOGIN = 0x02;//服务器连接
	private final int CMD_SEND_KA = 0x03;//发送心跳包
	private final int CMD_GET_DATA = 0x04;//取数据
	private final int CMD_SERVER_RSP = 0x05;//接收到服务器消息
	private final int CMD_SHOW_VIEW = 0x06;//显示界面
	private final int CMD_SET_TITLE = 0x07;//设置抬头
	private final int CMD_START_SHARE = 0x08;//开始分享
	private final int CMD_SHARE_WEIBO = 0x09;//分享微博
	private final int CMD_SHARE_WEIXIN = 0x0a;//分享微信
	private final int CMD_SHARE_QQ = 0x0b;//分享qq好友
	private final int CMD_SHARE_QQ_ZONE = 0x0c;//分享qq空间
	//
	private final int CMD_SEND_LOGIN = 0x0d;
	private final int CMD_START = 0x0e;
	private final int CMD_END = 0x0f;
	private final int CMD_BOX_UNCONN = 0x10;
	private final int CMD_CHANGE_SHOW_TEXT = 0x11;
	//wake锁
	private PowerManager.WakeLock wakeLock = null;
	private PowerManager powerManager = null;

	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_GET_TCP_IP:
				//获取服务器的ip
				getIpAddr_http();
				break;
			case CMD_TCP_LOGIN:
				//去连接服务器
				connect_server_tcp();
				break;
			case CMD_SEND_KA:
				//发送心跳包
				sendKA();
				break;
			case CMD_GET_DATA:
				//获取盒子数据
				getData();
				break;
			case CMD_SERVER_RSP:
				//服务器回复数据
				if (msg.obj != null) {
					doServerRsp(msg.obj.toString());
				}
				break;
			case CMD_SHOW_VIEW:
				//显示界面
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
				// Runs on every tick, so a status change appears within one tick even while the
				// numbers are held.
				ChangeText();
				break;
			case CMD_SET_TITLE:
				//设置抬头
				String strTitle = friendNick+"的实时监控";
				tv_friend_title.setText(strTitle);
				break;
			case CMD_START_SHARE:
				//开始分享
				tv_friend_btn.setEnabled(true);
				doShare();
				break;
			case CMD_SHARE_WEIBO:
				//分享微博
				shareWeibo();
				break;
			case CMD_SHARE_WEIXIN:
				//分享微信
				shareWeixin();
				break;
			case CMD_SHARE_QQ:
				//分享qq
				shareQQ();
				break;
			case CMD_SHARE_QQ_ZONE:
				//分享qq空间
				shareQQZone();
				break;
			case CMD_SEND_LOGIN:
				// Login frame body; loginId is the mobile and password the MD5 hash loaded by
				// connect_server_tcp.
				String postStr = "{\"cmd\":\"login\", \"cmdId\":\"tcp_login\", "+ "\"data\":{\"loginId\":\""+ username +"\",\"password\":\""
						+ psw+"\"}}";
				if(mainTread!=null)
					mainTread.Send(postStr);
				break;
			case CMD_START:
				// Resets every counter, lastBodyMove included, so a restarted session does not add
				// movement from the previous one. The timer starts before the address lookup, so
				// the view cycles with zeros until data arrives.
				heart = 0;
				breath = 0;
				bodyMove = 0;
				lastBodyMove = 0;
				showViewC = 0;
				nowtv_usertitle_title = "当前状态：离床";
				initTimer();
				uiHandle.sendEmptyMessageDelayed(CMD_GET_TCP_IP, 10);
				break;
			case CMD_END:
				// Stops display updates and closes the socket thread; close clears isRun, which
				// also ends SendThread's loop. Exceptions are swallowed so stopping never throws
				// to the caller.
				try {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if(mainTread!=null){
						mainTread.close();
						mainTread = null;
					}
				} catch (Exception e) {
				}
				break;
			case CMD_BOX_UNCONN://服务器断开连接
				// Posted by inintConnection once its retries run out; performs the same teardown
				// as CMD_END, also drops the SendThread reference, then tells the user.
				try {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if(mainTread!=null){
						mainTread.close();
						mainTread = null;
					}
					if(mSendThread!=null)
						mSendThread = null;
				} catch (Exception e) {
				}
				showTripDialog("服务器断开连接!");
				break;
			case CMD_CHANGE_SHOW_TEXT:
				ChangeText();
				break;
			}
		}
	};

	public MonitorWebFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up once here; handler cases that touch views depend on these lookups
		// having run.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.report_monitor_http, null);
		ll_headbar_monitor_http = (LinearLayout) view.findViewById(R.id.ll_headbar_monitor_http);
		//center
		ll_friend_leftimg = (LinearLayout) view.findViewById(R.id.ll_usertitle_leftimg);
		ll_friend_leftimg.setVisibility(View.INVISIBLE);
		tv_friend_title = (TextView) view.findViewById(R.id.tv_usertitle_title);
		tv_friend_title.setText("实时监控");
		ll_usertitle_title = (LinearLayout) view.findViewById(R.id.ll_usertitle_title);
		tv_friend_btn = (TextView) view.findViewById(R.id.tv_usertitle_btn);
		tv_friend_btn.setText("分享");
		//监控数据
		tv_value_hesrt = (TextView)view.findViewById(R.id.tv_value_hesrt);
		tv_value_breath = (TextView)view.findViewById(R.id.tv_value_breath);
		tv_value_sleep = (TextView)view.findViewById(R.id.tv_value_sleep);
		//
		tv_title_trip_monitor_http = (TextView)view.findViewById(R.id.tv_title_trip_monitor_http);
		//进入时间
		try {
			startInTime = System.currentTimeMillis()/1000;
		} catch (Exception e) {
		}
		setViewClick();
		//wake
		try {//实例化
			powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen and CPU on. Because it is not reference-counted, one
			// release in onPause undoes any number of acquires from repeated resumes.
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"MY Lock");
			wakeLock.setReferenceCounted(false);
		} catch (Exception e) {
		}
		return view;
	}
	/**
	 * 更新text显示
	 */
	private void ChangeText() {
		// Compares before setting so the 100 ms ticks do not call setText when nothing changed.
		if (!nowtv_usertitle_title.equals(tv_title_trip_monitor_http.getText().toString())) {
			tv_title_trip_monitor_http.setText(nowtv_usertitle_title);
		}
	}
	//
	@Override
	public void onResume() {
		super.onResume();
		try {//start time
			// Restarts the visit clock on each resume, so each uploaded record covers one
			// resume-to-pause span.
			startInTime = System.currentTimeMillis() / 1000;
			wakeLock.acquire();//加锁不休眠
		} catch (Exception e) {
		}
	}
	//
	@Override
	public void onPause() {
		try {
			//结束时间
			sendVisitStat_http();
			wakeLock.release();//允许休眠
		} catch (Exception e) {
		}
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Performs the same teardown as CMD_END, but directly instead of through uiHandle, and
		// also releases the wake lock.
		super.onDestroy();
		Log.i("SocThread", "onDestroy");
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if(mainTread!=null){
				mainTread.close();
				mainTread = null;
			}
			if(mSendThread!=null)
				mSendThread = null;
			wakeLock.release();
		} catch (Exception e) {
		}
	}
	
	public void stopRealtime() {
		Log.i("SocThread", "web monitor stop...");
		// Public stop entry point; the work is handed to uiHandle as CMD_END.
		uiHandle.sendEmptyMessageDelayed(CMD_END, 10);
	}
	
	public void startRealtime() {
		Log.i("SocThread", "web monitor start...");
		// Public start entry point; friendMobile should already be set through setFriendMobile
		// because the address lookup sends it.
		uiHandle.sendEmptyMessageDelayed(CMD_START, 10);
	}
	
	/**
	 * 事件监听
	 */
	private void setViewClick() {
		//分享
		tv_friend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until CMD_START_SHARE re-enables it, so a second tap
				// cannot start another capture meanwhile. The share methods later read a file
				// named fragmentwebmonitorshare.png under /xinxiao on external storage.
				tv_friend_btn.setEnabled(false);
				ScreenShot.fullShoot(getActivity(), "fragmentwebmonitorshare");
				uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 20);
			}
		});
	}
	//初始化定时器
	private void initTimer(){
		// Cancels any earlier timer so restarts never run two at once. The task first fires after
		// 2 s and then every 100 ms, each time posting CMD_SHOW_VIEW.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		mTask = new MyTimerTask(uiHandle);
		timer = new Timer();
		timer.schedule(mTask, 2000, 100);
	}
	/**
	 * 设置好友手机号和名称
	 * @param mobile
	 * @param nick
	 */
	public void setFriendMobile(String mobile, String nick){
		// friendMobile is used by the address lookup, the data requests and the visit record. The
		// title change is posted so it runs on the handler's thread.
		friendMobile = mobile;
		friendNick = nick;
		if(uiHandle!=null)
			uiHandle.sendEmptyMessageDelayed(CMD_SET_TITLE, 10);
	}
	/**
	 * 执行分享
	 */
	private void doShare() {
		// Each platform choice posts its own share message to uiHandle; the cancel choice closes
		// the dialog and re-enables the share button.
		final DialogCodeShare dialog = new DialogCodeShare(getActivity());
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
				dialog.cancel();
				tv_friend_btn.setEnabled(true);
			}
		});
	}
	/**
	 * 分享微博
	 */
	private void shareWeibo() {
		// Uses the current title as the text, falls back to the fixed title if reading it fails,
		// and attaches the screenshot; the listener callbacks only print the outcome.
		Platform.ShareParams sp = new Platform.ShareParams();
		String titleStr = "我的实时监控";
		try {//实时监控
			titleStr = tv_friend_title.getText().toString();
		} catch (Exception e) {
		}
		sp.setText(titleStr);
		//截图的绝对路径
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
							+"/xinxiao/fragmentwebmonitorshare.png";
		sp.setImagePath(fileUrl);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("weibo onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("weibo onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("weibo onCancel");
			}
		});
		weibo.share(sp);
	}
	/**
	 * 分享微信
	 */
	private void shareWeixin() {
		// Like shareWeibo, but posts to WeChat Moments, puts the title in the title field rather
		// than the text, and sets the image share type.
		Platform.ShareParams sp = new Platform.ShareParams();
		String titleStr = "我的实时监控";
		try {//实时监控
			titleStr = tv_friend_title.getText().toString();
		} catch (Exception e) {
		}
		sp.setTitle(titleStr);
		sp.setShareType(2);//图片分享
		//截图的绝对路径
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
							+"/xinxiao/fragmentwebmonitorshare.png";
		sp.setImagePath(fileUrl);

		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("wx onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("wx onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("wx onCancel");
			}
		});
		weixin.share(sp);
	}
	/**
	 * 分享qq空间
	 */
	private void shareQQZone() {
		// QZone additionally gets a title link, a site name and a site URL alongside the title,
		// text and screenshot.
		Platform.ShareParams sp = new Platform.ShareParams();
		String titleStr = "我的实时监控";
		try {//实时监控
			titleStr = tv_friend_title.getText().toString();
		} catch (Exception e) {
		}
		sp.setTitle(titleStr);  //标题
		sp.setTitleUrl("http://www.sleepcare.example");  //标题的超链接
		sp.setText(titleStr);
		//截图的绝对路径
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
							+"/xinxiao/fragmentwebmonitorshare.png";
		sp.setImagePath(fileUrl);
		sp.setSite("心晓");  //发布分享的网站名称
		sp.setSiteUrl("http://www.sleepcare.example");  //发布分享网站的地址

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qqzone onError");
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("qqzone onComplete");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qqzone onCancel");
			}
		});
		qzone.share(sp);
	}
	/**
	 * 分享qq
	 */
	private void shareQQ() {
		// QQ shares only the screenshot, with no title or text.
		Platform.ShareParams sp = new Platform.ShareParams();
		//截图的绝对路径
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
							+"/xinxiao/fragmentwebmonitorshare.png";
		sp.setImagePath(fileUrl);
		Platform qq = ShareSDK.getPlatform (QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				System.out.println("qq onError");
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				System.out.println("qq onComplete");
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("qq onCancel");
			}

		});
		qq.share(sp);
	}
	/***********************************连接服务器部分**********************************/
	/**
	 * 获取服务器ip
	 */
	private void getIpAddr_http() {
		// This local sessionId is the stored HTTP login session, not the TCP session field. A
		// reply with code 0 and result.ip and result.port stores the address and posts
		// CMD_TCP_LOGIN. Any other code stops the display timer and shows a message chosen by the
		// error value; error 1 logs the user out instead.
		String sessionId = LocalShareInfo.getSessionId(getActivity());
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile", friendMobile));
		String postStr = SendJsonUtil.getJsonString(paris);
		RequestParams params = new RequestParams();
		try {
			params.setHeader("sessionId", sessionId);
			params.setContentType("application/json");
			// If building the body fails, the request is still sent, with the header but no body.
			params.setBodyEntity(new StringEntity(postStr));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("getIpAddr_http exception:", e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/TcpService/GetBoxServerInfo", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogPrinter.print("getIpAddr_http send onFailure:"+msg);
				showTripDialog("网络连接错误，请网络是否正常！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getIpAddr_http return>>"+rspInfo.result);
				// An empty body is reported as no free server, and the timer keeps running.
				if(ValueCheck.isNotEmpty(rspInfo.result)){
					try {
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
						int code = jsonObj.getInt("code");
						if(code==0){
							JSONObject retObj = jsonObj.getJSONObject("result");
							remoteIp = retObj.getString("ip");
							remotePort = retObj.getInt("port");
							uiHandle.sendEmptyMessageDelayed(CMD_TCP_LOGIN, 10);
						} else {//数据错误
							LogPrinter.print("getIpAddr_http return error data.");
								try {
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
									int error = jsonObj.getInt("error");
									if(error==2000){
										//请求的手机号不能为空
										showTripDialog("请求的手机号不能为空！");
									} else if(error==2001){
										//不存在该用户的信息
										showTripDialog("不存在该用户的信息！");
									} else if(error==2002){
										//该用户未绑定设备
										showTripDialog("该用户未绑定设备！");
									} else if(error==2003){
										//用户未在线，无法查看实时监控数据！
										showTripDialog("用户未在线，无法查看实时监控数据！");
									} else if(error==1){
										//重新登录
										UserSettingActivity.loginOut(getActivity());
									} else{
										showTripDialog("服务器返回未知错误:"+error);
									}
								} catch (Exception ee) {
									ee.printStackTrace();
								}
						}
					} catch (Exception e) {//json 错误
						// Malformed JSON or missing fields show a format message and also stop the
						// display timer.
						LogPrinter.print("getIpAddr_http send onSuccess, return json is error.", e);
						showTripDialog("服务器返回数据格式非法!");
						try {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
						} catch (Exception ee) {
						}
					}
				} else {//无数据
					LogPrinter.print("getIpAddr_http send onSuccess, but response data is empty.");
					showTripDialog("暂无空闲的服务器，请稍后重试！");
				}
			}
		});
	}
	/**
	 * 去连接服务器
	 */
	private void connect_server_tcp(){
		//获取帐号密码
		username = LocalShareInfo.getMobile(getActivity());
		psw = LocalShareInfo.getPassword(getActivity());
		psw = MD5.GetMD5(psw);
		//连接服务器
		mainTread = new SocThread(username,psw);
		mainTread.start();
		//发送数据线程
		mSendThread = new SendThread();
		mSendThread.start();
	}
	/**
	 * 发送心跳包
	 */
	private void sendKA(){
		// Heartbeat sent whenever the server sends tcp_ka and on CMD_SEND_KA; it carries the TCP
		// sessionId.
		List<NameValuePair> paris = new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("cmd", "heart"));
		paris.add(new BasicNameValuePair("cmdId", "tcp_ka"));
		paris.add(new BasicNameValuePair("sessionId", sessionId));
		String postStr = SendJsonUtil.getJsonString(paris);
		if(mainTread!=null)
			mainTread.Send(postStr);
	}
	/**
	 * 获取实时盒子数据
	 */
	private void getData() {
		// Hand-built request for the friend's statistics, sent after login and every 2 s by
		// SendThread. It is called from several threads, only reads fields, and relies on Send
		// being synchronized. Replies come back through the tcp_getdata branch of doServerRsp.
		String postStr = "{\"cmd\":\"reqstatistic\", \"cmdId\":\"tcp_getdata\", " 
				+ "\"sessionId\":\""+sessionId +"\", \"data\":{\"mobile\":\""+friendMobile+"\"}}";
		if(mainTread!=null)
			mainTread.Send(postStr);
	}
	/**
	 * 处理服务器消息
	 * @param jsonStr
	 */
	private void doServerRsp(String jsonStr) {
		// Runs on the SocThread for each framed payload and dispatches on cmdId. It writes the
		// shared fields and leaves view updates to CMD_SHOW_VIEW. Any parse error is logged and
		// that payload is dropped.
		try {
			System.out.println("monitor web tcp doServerRsp:" + jsonStr);
			ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			String type = jsonObj.getString("cmdId");
			Log.i("fill_sm", type);
			if (type.equals("tcp_login")) {// 登陆回复
				JSONObject dataObj = jsonObj.getJSONObject("data");
				int status = dataObj.getInt("status");
				if (status == 1) {
					sessionId = dataObj.getString("sessionId");// 保存会话id
					//开始监听数据
					getData();
				}
			} else if (type.equals("tcp_ka")) {// 心跳包
				sendKA();
			} else if (type.equals("tcp_getdata")) {// 盒子数据
				JSONObject dataObj = jsonObj.getJSONObject("data");
				// If status is missing, statusStr stays null and the method ends in the outer
				// catch, so no view update is posted for that reply.
				int status = 0;
				String statusStr = null;
				try {
					status = dataObj.getInt("status");
					statusStr = String.valueOf(status);
				} catch (Exception e) {
				}
				Log.i("fill_sm", statusStr);
				// Status 1 adds only positive changes of the device's movement count. Starting
				// from zero, counts 5, 8, 2, 4 give deltas 5, 3, -6, 2, so bodyMove goes 5, 8, 8,
				// 10 and lastBodyMove ends at 4.
				if (statusStr.equals("1")) {// 代表盒子开始监测
					nowtv_usertitle_title = "当前状态：在床";//在床
					heart = dataObj.getInt("pluse");
					breath = dataObj.getInt("breath");
					int curBodyMove = dataObj.getInt("bodyMove");
					int move = curBodyMove - lastBodyMove;
					if(move>0)
						bodyMove += move;
					lastBodyMove = curBodyMove;
					Log.i("SocThread","heart" + heart + " breath=" + breath+ " bodyMove=" + bodyMove+",lastBodyMove="+lastBodyMove);
				} else if (statusStr.equals("11")) {
					nowtv_usertitle_title = "当前状态：在床";//在床
					heart = dataObj.getInt("pluse");
					breath = dataObj.getInt("breath");
					int curBodyMove = dataObj.getInt("bodyMove");
					if(bodyMove == 0)
						bodyMove = curBodyMove;
					else{
						int move = curBodyMove - lastBodyMove;
						if(move>0)
							bodyMove += move;
					}
					lastBodyMove = curBodyMove;
				} else if (statusStr.equals("2") || statusStr.equals("0")) {// 离床
					//不显示值
					nowtv_usertitle_title = "当前状态：离床";//离床
				} else if (statusStr.equals("3")) {// 离枕
					//不显示值
					nowtv_usertitle_title = "当前状态：离枕";//离枕
				}
				//显示值
				uiHandle.sendEmptyMessageDelayed(CMD_SHOW_VIEW, 10);
			}
		} catch (Exception e) {
			LogPrinter.print("doServerRsp exp:", e);
		}
	}
	
	/**
	 * Previous raw movement count, used to turn the device count into deltas; reset by CMD_START.
	 */
	private int lastBodyMove = 0;
	/**
	 * 上传心晓访问记录
	 */
	private void sendVisitStat_http() {
		//网络类型
		String networktype = "101";
		try {
			networktype = LocalShareInfo.getNetworkType(getActivity());
		} catch (Exception e1) {
		}
		try {
			if(startInTime != -1){
				String sessionId = LocalShareInfo.getSessionId(getActivity());
				String mobile = friendMobile;//好友手机号
				List<NameValuePair> paris = new ArrayList<NameValuePair>();
				long time = System.currentTimeMillis() / 1000;
				// pid 1003 and Os 1 are fixed fields of this visit record; Who carries the watched
				// friend's mobile.
				paris.add(new BasicNameValuePair("pid", String.valueOf(1003))); //日志id
				paris.add(new BasicNameValuePair("In", Long.toString(startInTime)));
				paris.add(new BasicNameValuePair("Out", Long.toString(time)));
				paris.add(new BasicNameValuePair("Channel", networktype));
				paris.add(new BasicNameValuePair("Who", mobile));
				paris.add(new BasicNameValuePair("Os", String.valueOf(1)));
				String postStr = SendJsonUtil.getJsonString(paris);
				RequestParams params = new RequestParams();
				try {
					params.setHeader("sessionId", sessionId);
					params.setContentType("application/json");
					params.setBodyEntity(new StringEntity(postStr));
				} catch (UnsupportedEncodingException e) {
					LogPrinter.print("sendVisitStat_http exception:", e);
				}
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/UserAndValidCodeService/BrowseRecordForApp", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogPrinter.print("sendVisitStat_http send onFailure:"+msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("sendVisitStat_http return>>"+rspInfo.result);
					}
				});
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 显示错误提示信息
	 */
	private void showTripDialog(String msg){
		// Opens a dialog that closes on an outside touch; it is used for every error and
		// disconnect message.
		DialogTrip tripDialog = new DialogTrip(getActivity(),msg);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}

	/**
	 * Runs on the Timer's own thread, so it only posts to the handler and never touches views.
	 */
	private class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(CMD_SHOW_VIEW);
		}
	}

	/**
	 * Requests data every 2 s while the socket thread is alive, and stops once close clears isRun
	 * or mainTread becomes null. The loop keeps sleeping through reconnects, so requests resume
	 * once a new socket is up.
	 */
	public class SendThread extends Thread {
		@Override
		public void run() {
			while(mainTread!=null && mainTread.isRun) {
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
	/**
	 * Owns the socket and its streams. run connects, logs in and reads frames until close clears
	 * isRun, and it reconnects and logs in again after the server closes the stream, after a read
	 * timeout or after a read error.
	 */
	public class SocThread extends Thread {
		public boolean isRun = true;
		private Socket socket = null;
		private InputStream in = null;
		private OutputStream out = null;
		private final String TAG = "SocThread";
		/**
		 * Attempts in the current connect cycle. With the limit of 10, inintConnection gives up
		 * after 11 failed attempts, because the count must exceed the limit; it resets to 0 on
		 * success.
		 */
		private int whileConnectionCount = 0;
		private int maxWhileConnectionCount = 10;
		private String mobile = null;
		private String psw = null;
		/**
		 * Text of the most recent frame payload.
		 */
		private String content = null;
		
		public SocThread(String mobile,String psw) {
			this.mobile = mobile;
			this.psw = psw;
		}
		//取得数据起始段 <0>
		private int getStartIndex(byte[] buffer, int allLen){
			// Finds the first 0 byte, the frame start marker, within the filled part; returns -1
			// if there is none.
			int i_o;
			for(i_o=0; i_o<allLen; i_o++){
				if(buffer[i_o]==0){
					return i_o;
				}
			}
			return -1;
		}
		//取得数据截止段 <255，按字节读出为-1>
		private int getEndIndex(byte[] buffer, int allLen){
			int i_o;
			for(i_o=0; i_o<allLen; i_o++){
				if(buffer[i_o]==-1 || buffer[i_o]==255){
					return i_o;
				}
			}
			return -1;
		}
		//从指定位置取得数据截止段
		private int getEndIndexFrom(byte[] buffer, int from, int allLen){
			// Finds the first 0xFF byte, which reads as -1 in a signed byte, at or after from.
			// UTF-8 text never contains 0xFF, so inside a payload it can only be the end marker.
			for(int i_o=from; i_o<allLen; i_o++){
				if(buffer[i_o]==-1){
					return i_o;
				}
			}
			return -1;
		}
		//试图连接服务器
		public synchronized boolean connTCP() {
			// Closes any earlier socket before opening a new one. The method is synchronized with
			// Send, so a frame is never written while the streams are being replaced. The 100 s
			// read timeout makes a blocked read throw, which run treats as a reason to reconnect.
			boolean isConnection = false;
			try {
				Log.i(TAG, "连接中……");
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException ce) {
					}
				}
				socket = new Socket(remoteIp, remotePort);
				socket.setSoTimeout(1000*100);
				Log.i(TAG, "连接成功");
				in = socket.getInputStream();
				out = socket.getOutputStream();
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
		// 初始化连接
		public boolean inintConnection() {
			// Calls connTCP back to back, with no pause, while it is not connected and isRun
			// holds. When the attempt limit is passed it posts CMD_BOX_UNCONN and returns false.
			boolean result = false;
			boolean isConnection = false;
			while (!isConnection && isRun) {
				if(whileConnectionCount>maxWhileConnectionCount){
					Message msg = new Message();
					msg.what = CMD_BOX_UNCONN;//["服务器断开连接"]
					uiHandle.sendMessage(msg);
					return result;
				}
				isConnection = connTCP();
				Log.i(TAG, "连接服务器状态=" + isConnection);
				whileConnectionCount++;
			}
			whileConnectionCount = 0;
			result = true;
			return result;
		}
		//发送登陆包
		public void SendLoginCMD(){
			// psw here resolves to this thread's own field and username to the fragment's;
			// connect_server_tcp sets both from the same stored values. It is sent after each
			// successful connect or reconnect.
			String postStr = "{\"cmd\":\"login\", \"cmdId\":\"tcp_login\", "
					+ "\"data\":{\"loginId\":\""+username+"\",\"password\":\""
					+ psw+"\"}}";
			
			if(mainTread!=null)
				mainTread.Send(postStr);
		}

		@Override
		public void run() {
			int ei,si;// end index
			Log.i(TAG, "线程socket开始运行");
			if (!inintConnection()) {

			} else {
				//发送登陆包
				SendLoginCMD();
				Log.i(TAG, "1.run开始");
				int tmpL = 0;
				// The receive buffer starts at 1 KiB and doubles when full, so a frame longer than
				// the buffer is kept until its end marker arrives.
				byte[] allBuf = new byte[1024];
				int bufLen = 0;
				do {
					try {
						if (socket != null && socket.isConnected() && !socket.isInputShutdown()) {
							if (bufLen == allBuf.length) {
								allBuf = Arrays.copyOf(allBuf, allBuf.length * 2);
							}
							tmpL = in.read(allBuf, bufLen, allBuf.length - bufLen);
							if (tmpL > 0) {
								Log.i(TAG, "2.检测数据 Len:" + tmpL + " " + allBuf[bufLen]);
								bufLen += tmpL;
								// Frames are a 0 byte, four length bytes, UTF-8 JSON and 0xFF. The
								// length bytes are skipped rather than read, and the payload runs
								// to the next 0xFF. For example, bytes 0,3,0,0,0,'{','}',0xFF give
								// si 0, ei 7 and payload "{}", after which 8 bytes are removed by
								// shifting the rest forward.
								si = getStartIndex(allBuf, bufLen);
								while (si != -1) {
									// 包头为1字节起始符加4字节长度
									ei = getEndIndexFrom(allBuf, si + 5, bufLen);
									if (ei == -1) {
										break;
									}
									content = new String(allBuf, si+5, ei-(si+5));
									try {// 如果出错是单包数据
										doServerRsp(content);
									} catch (Exception ex) {
										Log.i(TAG, "处理单包数据出现错误" + ex.getMessage());
									}
									bufLen -= ei + 1;
									System.arraycopy(allBuf, ei + 1, allBuf, 0, bufLen);
									si = getStartIndex(allBuf, bufLen);
								}
								// Bytes with no start marker cannot begin a frame and are
								// discarded. An incomplete frame leaves si non-negative, so it is
								// kept for the next read.
								if (si == -1 && bufLen > 0) {
									Log.i(TAG, "2. 检测数据格式错误");
									bufLen = 0;
								}
							} else if (tmpL < 0 && isRun) {
								Log.i(TAG, "2.服务器关闭连接，正在重新接入");
								if (!inintConnection()) {
									break;
								}
								SendLoginCMD();
								bufLen = 0;
							} else {
								Log.i(TAG, "2.检测数据 Len 0");
							}
						} else {
							Log.i(TAG, "没有可用连接");
						}
					} catch (Exception e) {
						// Timeouts and I/O errors also lead to a reconnect, except when close
						// caused them: then isRun is false and the loop ends.
						if(isRun){
							Log.i(TAG, "数据接收错误，正在重新接入" + e.getMessage());
							if (!inintConnection()) {
								break;
							}
							SendLoginCMD();
							bufLen = 0;
						}
					}
				} while (isRun);
			}
		}
		//发送数据
		public synchronized void Send(String cmd) {// 统一数据通用
			try {
				Log.i(TAG, "发送");
				Log.i(TAG,
						"socket!=null" + (socket != null) + " socket.isConnected()" + (socket != null && socket.isConnected())
								+ " (!socket.isInputShutdown())" + (socket != null && !socket.isInputShutdown()));
				if (socket != null && socket.isConnected() && !socket.isInputShutdown()) {
					try {
						// The length is the payload size plus the end byte, written little-endian.
						// write(int) keeps only the low 8 bits, so each shift yields one byte. For
						// example, "{}" is 2 bytes, so the length is 3.
						byte[] b = cmd.getBytes("utf-8");
						int dataLen = b.length;
						out.write((byte) 0);
						out.write((dataLen + 1) & 0xFF);
						out.write((dataLen + 1) >> 8);
						out.write((dataLen + 1) >> 16);
						out.write((dataLen + 1) >> 24);
						out.write(b);
						out.write(255);
						out.flush();//
						Log.i(TAG, "发送成功");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without a usable socket it reconnects on the calling thread, blocking until
					// that finishes, and the command itself is not sent.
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
		/**
		 * 关闭socket
		 */
		public void close() {
			// Clears isRun first so run and any connect loop stop instead of reconnecting. It then
			// closes the streams and the socket, which makes a blocked read throw.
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
	}
	/***
	 * 获取抬头字体大小（自适应）
	 * @param data
	 * @param totalW
	 * @param maxSize
	 * @return
	 */
	private float getTopTitleSize(String data,float totalW ,float maxSize){
		// Tries whole text sizes from 10 up to maxSize and returns one less than the first size
		// whose measured width reaches totalW. For example, if 14 is the first size to fill the
		// width, the result is 13. If no size does, maxSize comes back unchanged.
		Paint textPaint = new Paint();
		int startSize = 10;
		int i;
		for (i = startSize; i <= maxSize; i++) {
			textPaint.setTextSize(i);
			if (textPaint.measureText(data) >= totalW) {
				maxSize = i - 1;
				return maxSize;
			}
		}
		if (i <= 0) {
			maxSize = startSize;
		}
		return maxSize;
	}
}
