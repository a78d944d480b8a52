/*
 * Lets the user ask to follow a peer, using the same screen flow as the fans invitation but
 * sending type 0 to the watch endpoint. onCreate reads the peer's name, mobile and the local name
 * from the Intent extras, pre-fills the request text and wires the back area and the send button.
 * The send button posts the intro and remark as JSON with the session id header. A code 0 reply
 * sets hasSuccSend and shows a dialog whose dismissal returns the peer name as RESULT_OK and
 * finishes. Error code 2004 gets its own message, error 1 logs out, and other errors get a generic
 * dialog. Dialogs are skipped once the activity is finishing.
 */
package com.ralvaria.xinxiao.friend;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发送关注要求
 */

public class FriendSendFollowActivity extends BaseFragmentActivity {

	private DisplayMetrics dm = null;
	/**
	 * Screen height minus DisplayMetricsUtil's used height, computed once in onCreate from dm.
	 */
	private int factHeight = 0;
	
	//标题控件
	private LinearLayout sendfollow_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg=null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	//范围控件
	private TextView tv_name_sendfollow = null;
	private EditText et_remark_sendfollow = null;
	private EditText et_intro_sendfollow = null;
	private Button bt_reqbtn_sendfollow = null;
	
	/**
	 * Taken from the "peermobile" extra and posted as "mobile"; it is null when the extra is
	 * missing.
	 */
	private String peerMobile = null; //请求的人登录手机号
	private String peerName = null; //请求人姓名

	/**
	 * Read by the back handler; it is true only after a code 0 reply in this activity instance.
	 */
	private boolean hasSuccSend = false; //是否有发送成功
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//屏蔽系统标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//进入页面
		setContentView(R.layout.friend_send_follow_req);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();//设置除去statusbar和actionbar之外的真实高度
		// These window flags are defined only from API 19, hence the version check.
		if (Build.VERSION.SDK_INT >= 19) { //4.4系统以上要求
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		//初始化各个控件
		sendfollow_title_bar = (LinearLayout)findViewById(R.id.sendfollow_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);
		
		//设定标题参数
		tv_usertitle_title.setText("发送请求");
		tv_usertitle_btn.setVisibility(View.GONE);

		//给各个控件赋值
		tv_name_sendfollow = (TextView)findViewById(R.id.tv_name_sendfollow);
		et_remark_sendfollow = (EditText)findViewById(R.id.et_remark_sendfollow);
		et_intro_sendfollow = (EditText)findViewById(R.id.et_intro_sendfollow);
		bt_reqbtn_sendfollow = (Button)findViewById(R.id.bt_reqbtn_sendfollow);
		
		// Also set false here at creation, matching the field initializer.
		hasSuccSend = false;
		
		// Missing extras come back as null; any exception here is dropped, and setup continues
		// with setViewClick.
		try{
			String name = getIntent().getStringExtra("name");
			tv_name_sendfollow.setText(name);
			peerName = name;
			peerMobile = getIntent().getStringExtra("peermobile");
			String localName = getIntent().getStringExtra("localname");
			et_intro_sendfollow.setText("我是"+localName+"，请求关注您，并想查看及分享您的健康报告...");
		}catch(Exception e){
			
		}
		//设定控件的点击效果
		setViewClick();
	}

	//设置除去statusbar和actionbar之外的真实高度
	private void setFactHeight(){
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Relies on dm having been filled by getMetrics earlier in onCreate.
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}
	
	//设定控件的点击效果
	private void setViewClick(){
		//返回
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a prior success, finish runs with no setResult, so the caller sees a
				// cancelled result.
				if (hasSuccSend) {
					//返回成功请求后姓名
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", peerName);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
				}
				finish();	
			}
		});
		
		//发送关注请求按钮
		bt_reqbtn_sendfollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap sends a fresh request using the current text of both fields.
				String msg = et_intro_sendfollow.getText().toString();
				String nick = et_remark_sendfollow.getText().toString();
				sendFollowReq_http(msg,nick);
			}
		});
	}
	
	//发送关注申请
	private void sendFollowReq_http(String msgStr,String nick){
		String sessionId = LocalShareInfo.getSessionId(FriendSendFollowActivity.this);
		RequestParams params = new RequestParams();
		// Authentication rides in the "sessionId" header, separate from the JSON body.
		params.setHeader("sessionId",sessionId);
		params.setContentType("application/json");
		try {
			List<NameValuePair> paris = new ArrayList<NameValuePair>();
			paris.add(new BasicNameValuePair("mobile", peerMobile));
			paris.add(new BasicNameValuePair("message", new String(msgStr.getBytes("utf-8"),"utf-8")));
			paris.add(new BasicNameValuePair("nickname", new String(nick.getBytes("utf-8"),"utf-8")));
			// Type 0 marks a follow request; the fans screen sends 1.
			paris.add(new BasicNameValuePair("type", String.valueOf(0))); //0--发送关注要求
			String postStr = SendJsonUtil.getJsonString(paris);
			System.out.println(postStr);
			//包含中文的json字串转换
			StringEntity se = new StringEntity(postStr, "utf-8");
			//再设置参数
			params.setBodyEntity(se);
		} catch (UnsupportedEncodingException e2) {
			// On this exception the body stays unset, but the POST below is still sent.
			LogPrinter.print("sendFollowReq_http exception:", e2);
		}
		//发送关注申请
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, 
				"http://203.0.113.24/Services/FriendRingFen/FriendSendWatch", 
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("sendFollowReq_http return>>"+rspInfo.result);
				// An empty reply counts as a connection failure and shows the same text as
				// onFailure.
				if(ValueCheck.isNotEmpty(rspInfo.result)){ //返回结果有内容
					try{
						JSONTokener jsonParser = new JSONTokener(rspInfo.result);
						// A non-object reply or a missing "code" throws here and is handled by the
						// outer catch as a data error.
						JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
						int code = jsonObj.getInt("code");
						//获取错误代码
						int error = 0;
						try{
							error = jsonObj.getInt("error");
						}catch(Exception e){
							
						}
						
						if (code == 0) { //发送成功
							hasSuccSend = true;
							// hasSuccSend is already set, so a later back press would still return
							// the name; only the dialog is skipped for a finishing activity.
							if (isFinishing())
								return;
							//对话框取消处理
							final DialogTrip dialog = new DialogTrip(FriendSendFollowActivity.this,"已发送");
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							// Closing the dialog by any means delivers the peer name and ends the
							// screen.
							dialog.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									//返回成功请求后姓名
									Intent resultIntent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("result", peerName);
									resultIntent.putExtras(bundle);
									setResult(RESULT_OK, resultIntent);
									finish();
								}
							});
						}else{ //发送失败
							//对方尚未绑定盒子
							if (error == 2004) {
								showTripDialog("对方未绑定盒子，无法关注！");
							}else if (error == 1) {//未登陆
								// Unlike the fans screen, this branch does not return, so the
								// failure log below still runs after logout.
								UserSettingActivity.loginOut(FriendSendFollowActivity.this);
							}else {
								showTripDialog("关注请求，网络返回失败！");
							}
							LogPrinter.print("sendFollowReq_http return error data.");
						}
					}catch(Exception e){
						// Reached on malformed JSON, a non-object reply or a missing "code".
						showTripDialog("关注请求，网络返回数据异常！");
						LogPrinter.print("sendFollowReq_http send onSuccess, return json is error.", e);
					}
				}else{
					showTripDialog("关注请求，网络连接失败！");
					LogPrinter.print("sendFollowReq_http send onSuccess, but response data is empty.");
				}
			}
			@Override
			public void onFailure(HttpException e, String msg) {
				// Handles transport failures; the dialog is still suppressed if the activity is
				// finishing.
				showTripDialog("关注请求，网络连接失败！");
				LogPrinter.print("sendFollowReq_http send onFailure:"+msg);
			}
		});
	}
	
	//显示对话框
	private void showTripDialog(String msg){
		// A reply that arrives after the screen started finishing is dropped without any dialog.
		if (isFinishing())
			return;
		DialogTrip tripDialog;
		tripDialog = new DialogTrip(FriendSendFollowActivity.this,msg);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}
	
}
