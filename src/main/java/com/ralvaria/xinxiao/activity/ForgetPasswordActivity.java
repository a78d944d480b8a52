/*
 * Lets a user reset a forgotten password by phone. The screen first asks a web service to send an
 * SMS verification code, then posts the phone number, the code and the new password to a second
 * service. The focus and editor listeners walk the user from phone to code to password to
 * confirmation, swapping hints and showing or hiding the keyboard on the way. The button listeners
 * validate input through ValueCheck, disable themselves and start the HTTP calls, and every
 * failure path turns them back on. The uiHandle Handler shares state with the HTTP callbacks: it
 * runs a 60-second countdown on the code button after a code is sent, and it moves to MainActivity
 * two seconds after a successful change.
 */
package com.ralvaria.xinxiao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.MainActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogNotify;
import com.ralvaria.xinxiao.dialog.DialogTrip2Text;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.InputUtil;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.MD5;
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
 * Holds the view references looked up once in onCreate, plus the countdown state shared by
 * getCode_http and uiHandle.
 */
public class ForgetPasswordActivity extends Activity {
	//设备数据
	private DisplayMetrics dm=null;//手机分辨率类
	private int factHeight=0;//最大高度
	//界面资源
	private LinearLayout ll_whole=null;//总layout
	private ImageView iv_forgetpsw_logo=null;//logo组件
	private ImageView iv_forgetpsw_phone=null;//手机组件
	private ImageView iv_forgetpsw_code=null;//验证码组件
	private ImageView iv_forgetpsw_password=null;//密码组件
	private ImageView iv_forgetpsw_okpsw=null;//确认密码组件
	private LinearLayout ll_forgetpsw_logo=null;//logo界面元素
	private LinearLayout ll_forgetpsw_app_en=null;//英文app标签界面元素
	private LinearLayout ll_forgetpsw_app_ch=null;//中文app标签界面元素
	private LinearLayout ll_forgetpsw_phone=null;//手机输入界面元素
	private LinearLayout ll_forgetpsw_code=null;//验证码输入界面元素
	private LinearLayout ll_forgetpsw_password=null;//密码输入界面元素
	private LinearLayout ll_forgetpsw_okpsw=null;//确认密码输入界面元素
	private LinearLayout ll_forgetpsw_okbtn=null;//忘记密码按钮
	private LinearLayout ll_forgetpsw_code_right=null;//在右侧的验证码按钮
	private TextView tv_forgetpsw_app_en=null;//英文app名
	private TextView tv_forgetpsw_app_ch=null;//中文app名
	private EditText et_forgetpsw_phone=null;//手机号码字段
	private EditText et_forgetpsw_codetext=null;//验证码字段
	private EditText et_forgetpsw_password=null;//密码字段
	private EditText et_forgetpsw_okpsw=null;//确认密码字段
	private Button bt_forgetpsw_codebtn=null;//验证码按钮
	private Button bt_forgetpsw_okbtn=null;//修改密码按钮
	private Button bt_forgetpsw_returnbtn=null;//返回登录按钮
	private View forgetpsw_phone_line_view=null;//手机下的下划线
	private View forgetpsw_code_line_view=null;//验证码下的下划线
	private View forgetpsw_setpsw_line_view=null;//密码下的下划线
	private View forgetpsw_okpsw_line_view=null;//确认密码下的下划线
	
	//内部变量
	private long startGetCodeMillses=0;//获取验证码的第一次时间
	/**
	 * Milliseconds before the first countdown tick, so the button shows "60秒" almost at once;
	 * later ticks use ONE_SECOND_TIME.
	 */
	private int DELAY_TIME=10;//更新UI间隔
	private int ONE_SECOND_TIME=1000;//一秒的毫秒数
	private int ONE_MINUTE_TIME=60;//一分钟的秒数
	
	//消息定义
	private final int CMD_CODE_GET=1;//获取验证码
	private final int CMD_EXIT=2;//退出
	
	//标志位
	private boolean isShowTime=false;//是否显示时间
	/**
	 * Kept in a field so the CMD_EXIT handler can close the dialog before the activity finishes.
	 */
	private DialogNotify succDialog=null;//成功提示框，跳转前关闭
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		dm = new DisplayMetrics();
		//获取最大高度
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		setFactHeight();
		//透明状态栏，4.4以上版本适用
		if(Build.VERSION.SDK_INT>=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		//整界面
		ll_whole=(LinearLayout)findViewById(R.id.ll_whole);
		//初始化控件对象
		iv_forgetpsw_logo=(ImageView)findViewById(R.id.iv_forgetpsw_logo);
		iv_forgetpsw_phone=(ImageView)findViewById(R.id.iv_forgetpsw_phone);
		iv_forgetpsw_code=(ImageView)findViewById(R.id.iv_forgetpsw_code);
		iv_forgetpsw_password=(ImageView)findViewById(R.id.iv_forgetpsw_password);
		iv_forgetpsw_okpsw=(ImageView)findViewById(R.id.iv_forgetpsw_okpsw);
		ll_forgetpsw_logo=(LinearLayout)findViewById(R.id.ll_forgetpsw_logo);
		ll_forgetpsw_app_en=(LinearLayout)findViewById(R.id.ll_forgetpsw_app_en);
		ll_forgetpsw_app_ch=(LinearLayout)findViewById(R.id.ll_forgetpsw_app_ch);
		ll_forgetpsw_phone=(LinearLayout)findViewById(R.id.ll_forgetpsw_phone);
		ll_forgetpsw_code=(LinearLayout)findViewById(R.id.ll_forgetpsw_code);
		ll_forgetpsw_password=(LinearLayout)findViewById(R.id.ll_forgetpsw_password);
		ll_forgetpsw_okpsw=(LinearLayout)findViewById(R.id.ll_forgetpsw_okpsw);
		ll_forgetpsw_okbtn=(LinearLayout)findViewById(R.id.ll_forgetpsw_okbtn);
		ll_forgetpsw_code_right=(LinearLayout)findViewById(R.id.ll_forgetpsw_code_right);
		et_forgetpsw_phone=(EditText)findViewById(R.id.et_forgetpsw_phone);
		et_forgetpsw_codetext=(EditText)findViewById(R.id.et_forgetpsw_codetext);
		et_forgetpsw_password=(EditText)findViewById(R.id.et_forgetpsw_password);
		et_forgetpsw_okpsw=(EditText)findViewById(R.id.et_forgetpsw_okpsw);
		bt_forgetpsw_codebtn=(Button)findViewById(R.id.bt_forgetpsw_codebtn);
		bt_forgetpsw_okbtn=(Button)findViewById(R.id.bt_forgetpsw_okbtn);
		bt_forgetpsw_returnbtn=(Button)findViewById(R.id.bt_forgetpsw_returnbtn);
		forgetpsw_phone_line_view=findViewById(R.id.forgetpsw_phone_line_view);
		forgetpsw_code_line_view=findViewById(R.id.forgetpsw_code_line_view);
		forgetpsw_setpsw_line_view=findViewById(R.id.forgetpsw_setpsw_line_view);
		forgetpsw_okpsw_line_view=findViewById(R.id.forgetpsw_okpsw_line_view);
		
		//按点击钮联动
		setImageViewClick();
		//设置焦点事件
		setFocusClick();
		openLog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick and the delayed CMD_EXIT, so neither fires after the
		// activity is gone, for example by opening MainActivity after the user has left.
		uiHandle.removeCallbacksAndMessages(null);
		closeLog();
	}

	/**
	 * The log printer is opened in onCreate and closed in onDestroy; exceptions are only printed,
	 * so logging problems never stop the screen.
	 */
	private void openLog(){
		try{
			LogPrinter.openPrint();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void closeLog(){
		try{
			LogPrinter.closePrint();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * factHeight is the screen height minus whatever getUsedHeight returns for this activity.
	 */
	private void setFactHeight(){
		DisplayMetricsUtil dmu=new DisplayMetricsUtil();
		factHeight=dm.heightPixels-dmu.getUsedHeight(this);
	}
	
	private void setFocusClick(){
		//手机号码获得焦点
		et_forgetpsw_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus==true){
					et_forgetpsw_phone.setHint(getString(R.string.phone_detail_trip));
					InputUtil inpt=new InputUtil();
					inpt.openInputMethod(et_forgetpsw_phone,ForgetPasswordActivity.this);
				}else{
					InputUtil inpt=new InputUtil();
					inpt.hideInputMethod(et_forgetpsw_phone, ForgetPasswordActivity.this);
					if(!ValueCheck.isNotEmpty(et_forgetpsw_phone.getText().toString())){
						et_forgetpsw_phone.setHint(getString(R.string.login_phone_trip));
					}
				}
			}
		});
		
		//设置手机焦点
		et_forgetpsw_phone.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					et_forgetpsw_phone.clearFocus();
					et_forgetpsw_codetext.requestFocus();
				}
				return false;
			}
		});
		
		//验证码获得焦点
		et_forgetpsw_codetext.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus==true){
					et_forgetpsw_codetext.setHint(getString(R.string.code_detail_trip));
					InputUtil inpt=new InputUtil();
					inpt.openInputDelay(et_forgetpsw_codetext,ForgetPasswordActivity.this);
				}else{
					InputUtil inpt=new InputUtil();
					inpt.hideInputMethod(et_forgetpsw_codetext, ForgetPasswordActivity.this);
					if(!ValueCheck.isNotEmpty(et_forgetpsw_codetext.getText().toString())){
						et_forgetpsw_codetext.setHint(getString(R.string.reg_code_trip));
					}
				}
			}
		});
		
		//设置验证码焦点
		et_forgetpsw_codetext.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					et_forgetpsw_codetext.clearFocus();
					et_forgetpsw_password.requestFocus();
				}
				return false;
			}
		});
		
		//密码获得焦点
		et_forgetpsw_password.setOnFocusChangeListener(new OnFocusChangeListener() {	
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus==true){
					et_forgetpsw_password.setHint(getString(R.string.password_detail_trip));
					InputUtil inpt=new InputUtil();
					inpt.openInputDelay(et_forgetpsw_password,ForgetPasswordActivity.this);
				}else{
					InputUtil inpt=new InputUtil();
					inpt.hideInputMethod(et_forgetpsw_password, ForgetPasswordActivity.this);
					if(!ValueCheck.isNotEmpty(et_forgetpsw_password.getText().toString())){
						et_forgetpsw_password.setHint(getString(R.string.reg_setpsw_trip));
					}
				}
			}	
		});
		
		//设置密码焦点
		et_forgetpsw_password.setOnEditorActionListener(new OnEditorActionListener() {	
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					et_forgetpsw_password.clearFocus();
					et_forgetpsw_okpsw.requestFocus();
				}
				return false;
			}
		});
		
		//确认密码获得焦点
		et_forgetpsw_okpsw.setOnFocusChangeListener(new OnFocusChangeListener() {	
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus==true){
					et_forgetpsw_okpsw.setHint(getString(R.string.okpassword_detail_trip));
					InputUtil inpt=new InputUtil();
					inpt.openInputDelay(et_forgetpsw_okpsw,ForgetPasswordActivity.this);
				}else{
					InputUtil inpt=new InputUtil();
					inpt.hideInputMethod(et_forgetpsw_okpsw, ForgetPasswordActivity.this);
					if(!ValueCheck.isNotEmpty(et_forgetpsw_okpsw.getText().toString())){
						et_forgetpsw_okpsw.setHint(getString(R.string.reg_okpsw_trip));
					}
				}
			}	
		});
		
		//点击空白处，焦点移到整界面
		ll_whole.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				ll_whole.requestFocus();
				return true;
			}
		});
	}
	
	private void setImageViewClick(){
		//确认提交按钮
		bt_forgetpsw_okbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled until the callback of changePassword_http turns it
				// back on, so repeated taps cannot send duplicate requests.
				if(checkInput()==true){
					bt_forgetpsw_okbtn.setEnabled(false);
					changePassword_http();//http访问
				}
			}
		});
		
		//返回登录按钮
		bt_forgetpsw_returnbtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				// Goes back to LoginActivity and finishes this screen, so Back does not return
				// here.
				Intent intent=new Intent();
				intent.setClass(ForgetPasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		//获得验证码按钮
		bt_forgetpsw_codebtn.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// setError with a Drawable needs the icon's bounds set beforehand, so they are set
				// to its intrinsic size.
				Drawable drawable= getResources().getDrawable(R.drawable.ico_register_alert);
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
				String phone=et_forgetpsw_phone.getText().toString();
				// The phone is checked for emptiness first, then for format. Only when both pass
				// are both code controls disabled, so neither can send a second request while one
				// is pending or the countdown runs.
				if(!ValueCheck.isNotEmpty(phone)){
					et_forgetpsw_phone.setError(getString(R.string.error_empty_phone),drawable);
				}else if(!ValueCheck.isMobileNO(phone)){
					et_forgetpsw_phone.setError(getString(R.string.error_illegal_phone),drawable);
				}else{
					bt_forgetpsw_codebtn.setEnabled(false);
					ll_forgetpsw_code_right.setEnabled(false);
					getCode_http();//http访问获取验证码
				}
			}
		});
		
		//右侧获取验证码按钮
		ll_forgetpsw_code_right.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				Drawable drawable= getResources().getDrawable(R.drawable.ico_register_alert);
				drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
				String phone=et_forgetpsw_phone.getText().toString();
				if(!ValueCheck.isNotEmpty(phone)){
					et_forgetpsw_phone.setError(getString(R.string.error_empty_phone),drawable);
				}else if(!ValueCheck.isMobileNO(phone)){
					et_forgetpsw_phone.setError(getString(R.string.error_illegal_phone),drawable);
				}else{
					bt_forgetpsw_codebtn.setEnabled(false);
					ll_forgetpsw_code_right.setEnabled(false);
					getCode_http();//http访问获取验证码
				}
			}
		});
	}
	
	/**
	 * Checks the fields from top to bottom and stops at the first failure, so at most one error
	 * marker appears per attempt; it returns true only when every check passes.
	 */
	private boolean checkInput(){
		boolean isPass=false;
		Drawable drawable= getResources().getDrawable(R.drawable.ico_register_alert);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		String phone=et_forgetpsw_phone.getText().toString();
		if(!ValueCheck.isNotEmpty(phone)){
			et_forgetpsw_phone.setError(getString(R.string.error_empty_phone),drawable);
		}else if(!ValueCheck.isMobileNO(phone)){
			et_forgetpsw_phone.setError(getString(R.string.error_illegal_phone),drawable);
		}else{
			String code=et_forgetpsw_codetext.getText().toString();
			if(!ValueCheck.isNotEmpty(code)){
				et_forgetpsw_codetext.setError(getString(R.string.error_empty_code),drawable);
			}else if(!ValueCheck.isCode(code)){
				et_forgetpsw_codetext.setError(getString(R.string.error_illegal_code),drawable);
			}else{
				String psw=et_forgetpsw_password.getText().toString();
				if(!ValueCheck.isNotEmpty(psw)){
					et_forgetpsw_password.setError(getString(R.string.error_empty_password),drawable);
				}else if(!ValueCheck.isPassword(psw)){
					et_forgetpsw_password.setError(getString(R.string.error_illegal_password),drawable);
				}else{
					String okpsw=et_forgetpsw_okpsw.getText().toString();
					if(!ValueCheck.isNotEmpty(okpsw)){
						et_forgetpsw_okpsw.setError(getString(R.string.error_empty_password),drawable);
					}else if(!ValueCheck.isPassword(okpsw)){
						et_forgetpsw_okpsw.setError(getString(R.string.error_illegal_password),drawable);
					}else if(!okpsw.equals(psw)){
						et_forgetpsw_okpsw.setError(getString(R.string.error_unsame_password),drawable);
					}else if(psw.length()>20){
						et_forgetpsw_password.setError(getString(R.string.psw_overload),drawable);
					}else if(okpsw.length()>20){
						et_forgetpsw_okpsw.setError(getString(R.string.psw_overload),drawable);
					}else{
						isPass=true;
					}
				}
			}
		}
		return isPass;
	}
	
	//获得验证码http访问
	private void getCode_http(){
		//准备参数
		List<NameValuePair> paris=new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile",et_forgetpsw_phone.getText().toString()));
		paris.add(new BasicNameValuePair("req","password"));
		String postStr=SendJsonUtil.getJsonString(paris);//json打包
		RequestParams params = new RequestParams();
		// If StringEntity throws, the error is only logged and the request still goes out without
		// this body.
		try{
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		}catch(UnsupportedEncodingException e){
			LogPrinter.print("register_http exception:",e);
		}
		//发送请求
		HttpUtils http=new HttpUtils();
		// POST to the code service. A failure, an empty reply, a non-zero "code" or a parse error
		// each show a dialog and re-enable both code controls.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/UserAndValidCodeService/GetValidateCode", params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showTripDialog("验证码请求发送失败","请重新点击获取");
				LogPrinter.print("getCode_http send onFailure:"+arg1);
				bt_forgetpsw_codebtn.setEnabled(true);
				ll_forgetpsw_code_right.setEnabled(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				LogPrinter.print("getCode_http return>>"+rspInfo.result);
				if((!ValueCheck.isNotEmpty(rspInfo.result))){
					showTripDialog("验证码请求，网络返回为空","请重新点击获取");
					LogPrinter.print("getCode_http send onSuccess, but response data is empty.");
					bt_forgetpsw_codebtn.setEnabled(true);
					ll_forgetpsw_code_right.setEnabled(true);
				}else{
					try{
						JSONTokener jsonParser=new JSONTokener(rspInfo.result);//此处将json字符串转为JSONObject对象
						// The reply must be a JSON object with an integer "code", where 0 means
						// sent. A reply that is not an object makes the cast throw, which lands in
						// the catch below.
						int code=((JSONObject)jsonParser.nextValue()).getInt("code");
						if(code!=0){
							showTripDialog("验证码请求，网络返回为失败","请重新点击获取");
							LogPrinter.print("getCode_http send onSuccess, but response error.");
							bt_forgetpsw_codebtn.setEnabled(true);
							ll_forgetpsw_code_right.setEnabled(true);
						}else{
							DialogTrip2Text dialog=new DialogTrip2Text(ForgetPasswordActivity.this,"验证码已发送","请注意查收短信");
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							// On success the countdown starts: the time is stamped, the flag is
							// set and the first tick comes after DELAY_TIME ms. The buttons stay
							// disabled until the handler ends the countdown.
							startGetCodeMillses=System.currentTimeMillis();
							isShowTime=true;
							uiHandle.sendEmptyMessageDelayed(CMD_CODE_GET, DELAY_TIME);
						}
					}catch(Exception e){
						showTripDialog("验证码请求，网络返回异常","请重新点击获取");
						LogPrinter.print("getCode_http send onSuccess, return json is error.", e);
						bt_forgetpsw_codebtn.setEnabled(true);
						ll_forgetpsw_code_right.setEnabled(true);
					}
				}
			}
		});	
	}
	
	//修改密码http访问
	private void changePassword_http(){
		//准备参数
		List<NameValuePair> paris=new ArrayList<NameValuePair>();
		paris.add(new BasicNameValuePair("mobile",et_forgetpsw_phone.getText().toString()));//手机号码
		paris.add(new BasicNameValuePair("code",et_forgetpsw_codetext.getText().toString()));//验证码
		paris.add(new BasicNameValuePair("psw",MD5.GetMD5(et_forgetpsw_password.getText().toString())));//密码
		String postStr=SendJsonUtil.getJsonString(paris);//json打包
		RequestParams params = new RequestParams();
		try{
			params.setContentType("application/json");
			params.setBodyEntity(new StringEntity(postStr));
		}catch(UnsupportedEncodingException e){
			LogPrinter.print("changePassword_http exception:",e);
		}
		//发送请求
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/UserAndValidCodeService/Modpsw",params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showTripDialog("网络连接失败","请重新提交");
				LogPrinter.print("changePassword_http send onFailure:"+arg1);
				bt_forgetpsw_okbtn.setEnabled(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> rspInfo) {
				//返回内容含sessionId，不写入日志
				LogPrinter.print("changePassword_http return");
				if((!ValueCheck.isNotEmpty(rspInfo.result))){
					showTripDialog("网络返回为空","请重新提交");
					LogPrinter.print("changePassword_http send onSuccess, but response data is empty.");
					bt_forgetpsw_okbtn.setEnabled(true);
				}else{
					try{
						JSONTokener jsonParser=new JSONTokener(rspInfo.result);//此处将json字符串转为JSONObject对象
						JSONObject jsonObj=(JSONObject)jsonParser.nextValue();
						int code=jsonObj.getInt("code");
						if(code==0){//判断是否修改成功
							// On success the reply carries result.sessionId. It is saved in the
							// "uuid" preferences together with the phone and the typed password.
							String sessionId=jsonObj.getJSONObject("result").getString("sessionId");
							SharedPreferences UUIDsharedPreferences=getSharedPreferences("uuid",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor=UUIDsharedPreferences.edit(); //获取Editor 
							editor.putString("sessionid", sessionId); //得到Editor后，写入需要保存的数据 put..
							// If the phone differs from the stored "phone" (an empty default when
							// none is stored), append_ismeuser is set to true; this code never
							// clears it.
							if(!et_forgetpsw_phone.getText().toString().equals(UUIDsharedPreferences.getString("phone", ""))){//换了账号，看自己的报告
								editor.putBoolean("append_ismeuser", true);
							}
							editor.putString("phone", et_forgetpsw_phone.getText().toString());
							editor.putString("psw", et_forgetpsw_password.getText().toString());
							// commit writes the preferences synchronously, before doSuccess
							// schedules the exit.
							editor.commit();   //提交当前数据
							//报告成功并跳转到主页面
							doSuccess();
						}else{//错误处理
							// For a non-zero code, "error" 1001 gets its own message and any other
							// value gets a generic one; a missing "error" key throws and is caught
							// below.
							int error=jsonObj.getInt("error");
							if(error==1001){//验证码错误
								showTripDialog("验证码输入错误","请重新获取验证码");
							}else{
								showTripDialog("未知错误","请重新提交");
							}
						}
					}catch(Exception e){
						showTripDialog("网络返回异常","请重新提交");
						LogPrinter.print("changePassword_http send onSuccess, return json is error.", e);
					}
					// Runs after success, server error and parse error alike; after a success the
					// screen leaves two seconds later anyway.
					bt_forgetpsw_okbtn.setEnabled(true);
				}
			}
		});
	}
	
	//弹出提示框
	private void showTripDialog(String title1,String title2){
		// Shows a notice with two lines of text and the alert icon, which a touch outside closes;
		// every failure message goes through here.
		DialogNotify dialog=new DialogNotify(ForgetPasswordActivity.this,title1,title2,R.drawable.ico_bomb_alert);//绘制dialog
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Shows the success notice and schedules CMD_EXIT 2000 ms later, so the message stays up for
	 * two seconds before MainActivity opens.
	 */
	private void doSuccess(){
		succDialog=new DialogNotify(ForgetPasswordActivity.this,"密码修改成功","系统将自动跳转到最新报告",R.drawable.ico_bomb_determine);//绘制dialog
		succDialog.setCanceledOnTouchOutside(true);
		succDialog.show();
		uiHandle.sendEmptyMessageDelayed(CMD_EXIT, 2000);
	}
	
	/**
	 * Created during field initialisation on the thread that builds the activity, the main thread,
	 * so its messages run there and can update views directly.
	 */
	private Handler uiHandle=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case CMD_CODE_GET:{//时间更新
				long curMisec=System.currentTimeMillis();
				// Whole seconds since the code was sent. For example, 2,500 ms gives curDiv 2 and
				// the label "58秒"; at 60,000 ms curDiv reaches 60 and the else branch resets the
				// button.
				int curDiv=(int)((curMisec-startGetCodeMillses)/ONE_SECOND_TIME);
				if(curDiv<ONE_MINUTE_TIME){
					int remainder=ONE_MINUTE_TIME-curDiv;
					bt_forgetpsw_codebtn.setText(remainder+"秒");
					if(isShowTime){
						// Each tick schedules the next one a second later; since curDiv is
						// recomputed from the clock each time, a late tick does not stretch the
						// countdown.
						uiHandle.sendEmptyMessageDelayed(CMD_CODE_GET, ONE_SECOND_TIME);
					}
				}else if(curDiv>=ONE_MINUTE_TIME){
					isShowTime=false;
					bt_forgetpsw_codebtn.setText("获取验证码");
					bt_forgetpsw_codebtn.setEnabled(true);
					ll_forgetpsw_code_right.setEnabled(true);
				}
			}break;
			case CMD_EXIT:{//重定向
				// The success dialog is closed first, so its window is not left attached to a
				// finishing activity.
				if(succDialog!=null){
					succDialog.cancel();
				}
				Intent intent=new Intent();//启动Activity
				// Opens MainActivity and finishes this screen, so Back from the main page does not
				// return to the reset form.
				intent.setClass(ForgetPasswordActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}break;
			}
		}
	};
}
