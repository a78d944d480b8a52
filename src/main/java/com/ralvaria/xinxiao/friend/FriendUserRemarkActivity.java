/*
 * Lets the user edit a friend's remark name. onCreate reads the friend's nickname, current remark,
 * mobile and type from the launching Intent, and the title-bar right button sends the new remark
 * as a JSON POST. The HTTP callback reads the reply's code field; on code 0 it posts CMD_FINISH to
 * uiHandle, which returns the edited text to the caller and closes the screen. An error reply, an
 * empty or malformed body, or a network failure shows a DialogTrip message, while code 1 with
 * error 1 logs the user out instead.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.ralvaria.xinxiao.util.ValueCheck;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改好友备注名的Activity
 */
public class FriendUserRemarkActivity extends BaseFragmentActivity {
	private DisplayMetrics dm 								= null;
	private int factHeight									= 0; 	//屏幕高度减去已占用的高度
	
	private LinearLayout frienduremark_title_bar  			= null;
	private LinearLayout ll_usertitle_head                 	= null;
	private LinearLayout ll_usertitle_leftimg             	= null;
	private LinearLayout ll_usertitle_rightimg            	= null;
	private TextView iv_usertitle_returnback            	= null;
	private TextView tv_usertitle_title                 	= null;
	private TextView tv_usertitle_btn                 		= null;
	
	private TextView tv_name_frienduremark                  = null;
    private EditText et_remark_frienduremark                = null;
	/**
	 * mobile and friendType come from the Intent extras "mobile" and "type" (default 0) and are
	 * copied into the request body's mobile and type fields.
	 */
	private String mobile                                   = null;
	private int friendType                                  = 0;
	
	/**
	 * Message code that uiHandle handles by handing the edited remark back and finishing.
	 */
	private final int CMD_FINISH							= 0x01;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.friend_user_change_remark);
		
		// 初始化获取屏幕信息
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Must follow the getMetrics call, because setFactHeight reads dm.heightPixels and dm is
		// null until the line above runs.
		setFactHeight();
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		frienduremark_title_bar = (LinearLayout)findViewById(R.id.frienduremark_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);
		tv_usertitle_title.setText("修改备注名");
		tv_usertitle_btn.setText("完成");
		
		tv_name_frienduremark = (TextView) findViewById(R.id.tv_name_frienduremark);
		et_remark_frienduremark = (EditText) findViewById(R.id.et_remark_frienduremark);
		
		// name is only displayed, while remark pre-fills the editor only when present, so a
		// missing remark leaves the field empty; an exception here leaves the remaining fields at
		// their defaults.
		try{
			String nick = getIntent().getStringExtra("name");
	    	tv_name_frienduremark.setText(nick);
	    	String remark = getIntent().getStringExtra("remark");
	    	if(remark != null){
	    		et_remark_frienduremark.setText(remark);
	    	}
	    	mobile = getIntent().getStringExtra("mobile");
	    	friendType = getIntent().getIntExtra("type", 0);
		}catch(Exception e){
		}
		
		
		setViewClick();
	}
	
	private void setFactHeight(){
        DisplayMetricsUtil util = new DisplayMetricsUtil();
		// Screen height minus the height DisplayMetricsUtil reports as taken, e.g. a 1920 px
		// screen with 120 px used gives 1800.
		factHeight = dm.heightPixels - util.getUsedHeight(this);
	}

	private void setViewClick(){
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendUserRemarkActivity.this.finish();
			}
		});
		// Empty or whitespace-only text such as "   " shows an inline error on the editor and
		// sends nothing; any other text is sent unchanged, surrounding spaces included.
		ll_usertitle_rightimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String remark = et_remark_frienduremark.getText().toString();
	    		if(remark.trim().equals("")){
					Drawable myDrawable = getResources().getDrawable(R.drawable.ico_register_alert);
					// setError with a Drawable needs the bounds already set, otherwise the icon
					// has no size to draw at.
					myDrawable.setBounds(new Rect(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight()));
					et_remark_frienduremark.setError(getString(R.string.error_empty_remark), myDrawable);
				}else{
					setRemark_http(remark);
				}
			}
		});
	}
	
	/**
	 * Builds the body by hand, e.g. mobile 123, type 2 and remark Tom give
	 * {"mobile":"123","type":2,"nick":"Tom"}; only nick goes through JSONObject.quote, which adds
	 * the quotes and escapes characters such as quotes and backslashes. The session id from
	 * LocalShareInfo travels in the sessionId header.
	 */
	private void setRemark_http(String remark){
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams emrp = new RequestParams();
    	emrp.setHeader("sessionId", sessionId);
    	emrp.setContentType("application/json");
    	try {
    		String postStr = "{\"mobile\":\"" + mobile + "\",";
    		postStr += "\"type\":" + friendType + ",";
    		postStr += "\"nick\":" + JSONObject.quote(new String(remark.getBytes("utf-8"), "utf-8")) + "}";
    		emrp.setBodyEntity(new StringEntity(postStr ,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("setRemark_http exception:", e);
		}
    	
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.24/Services/FriendRingFen/AlterNick",
				emrp,
			    new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException error, String msg) {
						showTripDialog("网络异常，修改备注名 命令发送失败！");
						LogPrinter.print("setRemark_http send onFailure:" + msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> rspInfo) {
						LogPrinter.print("setRemark_http return>>" + rspInfo.result);
						// A false isNotEmpty means there is no body to parse, so the method
						// reports it and stops here.
						if(!ValueCheck.isNotEmpty(rspInfo.result)){
							showTripDialog("修改备注名 ，服务端返回空数据！");
							LogPrinter.print("setRemark_http send onSuccess, but response data is empty.");
							return;
						}
						try {
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
							// nextValue returns whatever JSON value the text starts with; a
							// non-object reply makes this cast throw, and so does a missing code
							// key on the next line, and both end in the malformed-format dialog
							// below.
							JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
							int code = jsonObj.getInt("code");
							if(code == 0){
								// The result and finish are done by uiHandle on the looper it was
								// bound to, not inside this callback.
								uiHandle.sendEmptyMessage(CMD_FINISH);
							}else{
								// Only code 1 with error 1 logs out and skips the dialog; any
								// other non-zero code, or code 1 with another error value, falls
								// through to the generic failure dialog.
								if(1 == code){
									int error = jsonObj.getInt("error");
									LogPrinter.print("authFollowReq_http return error data.error=" + error);
									// error 为 1 时登录已失效，需重新登录
									if(error == 1){
										UserSettingActivity.loginOut(FriendUserRemarkActivity.this);
										return;
									}
								}
								showTripDialog("修改备注名 ，服务端返回失败！");
								LogPrinter.print("setRemark_http return error data.");
							}
						} catch (Exception e) {
							showTripDialog("修改备注名 ，服务端返回格式非法！");
							LogPrinter.print("setRemark_http send onSuccess, return json is error.", e);
						}
					}	
		});
	}
	
	//打开提示对话框
	private void showTripDialog(String mess){
		// A new dialog is built for each message and can be dismissed by tapping outside it.
		DialogTrip dialogTrip = new DialogTrip(this, mess);
		dialogTrip.setCanceledOnTouchOutside(true);
		dialogTrip.show();
	}
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the looper of the
	 * thread that builds the activity.
	 */
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case CMD_FINISH:{
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// Returns the editor's current text, which is the text just sent, under key remark
				// with result code 1.
				bundle.putString("remark", et_remark_frienduremark.getText().toString());
				resultIntent.putExtras(bundle);
				FriendUserRemarkActivity.this.setResult(1, resultIntent);
				FriendUserRemarkActivity.this.finish();
			}break;
			default:{
			}
			}
		}
	};
}
