/*
 * Confirms a follow request made by scanning a code. onCreate reads the peer's mobile number from
 * the "peermobile" extra, disables the confirm button and posts CMD_GET_USER to uiHandle, which
 * runs getUserInfo_http. A successful lookup shows the peer's nick, enables the button and passes
 * the icon URL to showHttpImage. That method updates the local friend database and either reuses
 * the avatar file under the external-storage xinxiao folder or downloads and stores it. Confirm
 * calls sendFollowReq_http with the typed remark; a zero result code posts CMD_FINISH to close the
 * screen, and errors show a DialogTrip or, for error 1, log the user out.
 */
package com.ralvaria.xinxiao.friend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.friend.DBFriendUser;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.model.friend.FriendUserModel;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.HttpUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.SendJsonUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView1;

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

/**
 * 描述：扫码关注确认界面
 *
 */
public class FriendSendScanFollowActivity extends BaseFragmentActivity {
	private DisplayMetrics dm = null;	//屏幕分辨率信息
	/**
	 * Screen height in pixels minus DisplayMetricsUtil.getUsedHeight, set once by setFactHeight,
	 * which needs dm filled first.
	 */
	private int factHeight = 0;			//实际可用显示高度
	
	private LinearLayout ll_usertitle_head = null;			//顶部标题区Hader
	private LinearLayout ll_usertitle_leftimg = null;		//顶部标题区左侧按钮区
	private LinearLayout ll_usertitle_rightimg = null;		//顶部标题区右侧按钮区
	private TextView iv_usertitle_returnback = null;		//顶部标题区<<返回按钮
	private TextView tv_usertitle_title = null;				//顶部标题区提示文字
	private TextView tv_usertitle_btn = null;				//顶部标题区右侧按钮
	
	private LinearLayout ll_pic_sendfollowconf = null;				//好友头像区
	private CircleImageView1 iv_pic_sendfollowconf = null;				//好友头像图片
	private TextView tv_gzname_sendfollowconf = null;				//关注好友昵称提示语
	private EditText et_remark_sendfollowconf = null;				//关注验证信息
	private Button bt_okbtn_sendfollowconf = null;					//确定关注按钮
	
	/**
	 * Null when the intent has no "peermobile" extra; it is both the lookup key in
	 * getUserInfo_http and the "mobile" field of the follow request.
	 */
	private String peerMobile = null;			//既将关注好友手机号码
	/**
	 * Filled from the server nick only after a successful lookup.
	 */
	private String peerName = null;				//既将关注好友姓名
	
	/**
	 * Message codes handled by uiHandle; CMD_FINISH lets the HTTP callback close the screen
	 * through the handler.
	 */
	private final int CMD_GET_USER = 1;		//界面提示类命令-获取对方用户信息
	private final int CMD_FINISH = 2;		//界面提示类命令-关闭小界面命令
	
	private DBFriendUser dbFriendUser = null;		//好友数据库操作
	
	//界面处理函数
	private Handler uiHandle = new Handler() { //定义一个内部Handler类对象，处理UI显示
		// The handler is bound to the thread that constructs the activity, so both the user lookup
		// and finish() run there.
		public void handleMessage(Message msg) {
			switch (msg.what) { //判断标志位
			case CMD_GET_USER:
				//获取关注用户信息
				getUserInfo_http(peerMobile);
				break;
			case CMD_FINISH:
				//完成直接关闭界面
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		setContentView(R.layout.friend_scan_follow_req_confirm);

		// dm has to be filled before setFactHeight reads heightPixels.
		this.dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(this.dm);// 将窗口对应的屏幕分辨率等属性传递给dm
		setFactHeight();
		
		// The translucent status and navigation bar flags only exist from API level 19, so older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		//获取标题view的变量
		this.ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		this.ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		this.ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		this.iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		this.tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		this.tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);
		
		//填充显示值
		this.tv_usertitle_title.setText("扫码关注");
		this.tv_usertitle_btn.setVisibility(View.GONE);
		
		//获取其它变量
		this.ll_pic_sendfollowconf = (LinearLayout)findViewById(R.id.ll_pic_sendfollowconf);
		this.iv_pic_sendfollowconf = (CircleImageView1)findViewById(R.id.iv_pic_sendfollowconf);
		this.tv_gzname_sendfollowconf = (TextView)findViewById(R.id.tv_gzname_sendfollowconf);
		this.et_remark_sendfollowconf = (EditText)findViewById(R.id.et_remark_sendfollowconf);
		this.bt_okbtn_sendfollowconf = (Button)findViewById(R.id.bt_okbtn_sendfollowconf);
				
		// If the extra is missing, peerMobile stays null and the lookup sends the quoted text
		// "null" as the mobile.
		try{
			//获取请求好友手机号码
			this.peerMobile = this.getIntent().getStringExtra("peermobile");
		}catch(Exception e){
			
		}
		// Clears the nickname prompt; the confirm button is then kept disabled until a lookup
		// succeeds, so no follow request can go out before the peer is resolved.
		try{this.tv_gzname_sendfollowconf.setText("");}catch(Exception e){}
		//确定为关注钮灰掉
		this.bt_okbtn_sendfollowconf.setEnabled(false);
		//设置界面事件监听
		setViewClick();	
		//发送获取用户信息命令
		this.uiHandle.sendEmptyMessageDelayed(this.CMD_GET_USER, 10);
	}
	
	/**
	 * 设置实际显示高度
	 */
	private void setFactHeight() {
		DisplayMetricsUtil dmu = new DisplayMetricsUtil();
		// For example, heightPixels 1920 and a used height of 75 give factHeight 1845.
		this.factHeight = this.dm.heightPixels - dmu.getUsedHeight(this);
	}
	
	/** 设置界面的监听事件 */
	private void setViewClick() {
		//设置左侧图标的按钮事件
		this.ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			// Closing from the back area sends nothing.
			public void onClick(View v) {
				//关闭当前界面
				FriendSendScanFollowActivity.this.finish();
			}
		});
		//确定关注按钮事件
		this.bt_okbtn_sendfollowconf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//关注请求申请
				String msg = "扫码关注请求";
				// The remark is sent as the "nickname" field, while "message" is always the fixed
				// scan-follow text; an empty remark is sent as an empty string.
				String nick = FriendSendScanFollowActivity.this.et_remark_sendfollowconf.getText().toString();
				//发送关注申请
				sendFollowReq_http(msg,nick);
			}
		});
	}
	
	/**
	 * 获取用户信息，根据好友手机号码
	 * @param mobileStr
	 */
	private void getUserInfo_http(String mobileStr){
		//检测网络状况
		boolean isNet = HttpUtil.isNetworkAvailable(this);
		// Without a network the user only sees a dialog, and the confirm button stays disabled.
		if (!isNet) {
			showTripDialog("网络连接不可用，请设置网络。");
			return;
		}
			
		//先初始化远程网络接
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json"); 
		try {
			// JSONObject.quote escapes quotes and backslashes so the number cannot break the JSON;
			// mobile 123 gives {"userinfo":{"mobile":"123"}}.
			String postStr = "{\"userinfo\":{\"mobile\":"+JSONObject.quote(String.valueOf(mobileStr))+"}}";
			System.out.println(postStr);

			StringEntity entity = new StringEntity(postStr,"utf-8");
			
			params.setBodyEntity(entity);
		} catch (Exception e) {
			LogPrinter.print("getUserInfo_http exception:" , e);
		}
			
		HttpUtils http = new HttpUtils();
		
		String httpUrlStr = "http://203.0.113.10/Services/UserAndValidCodeService/Getuserinfo";
		http.send(HttpMethod.POST, httpUrlStr,params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed lookup is only logged; no dialog appears and the button stays disabled.
				LogPrinter.print("getUserInfo_http send onFailure:"+msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogPrinter.print("getUserInfo_http return>>"+responseInfo.result);
				//反馈结果处理
				if(!ValueCheck.isNotEmpty(responseInfo.result)){
					LogPrinter.print("getUserInfo_http send onSuccess, but response data is empty.");
				} else {
					boolean isSuccess = false;
					//试图解析返回结果
					try {
						JSONTokener jsonParser = new JSONTokener(responseInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); //转为Json
						int code = jsonObj.getInt("code");
						// Code 0 counts as success even when parseJson returns null; then no
						// dialog appears and the button stays disabled.
						if(code == 0) {
							isSuccess = true;
							//查找user model数据
							UserModel um = null;
							um = UserModel.parseJson(responseInfo.result);
							//显示用户姓名
							if (um != null) {
								//界面填充用户数据
								FriendSendScanFollowActivity.this.tv_gzname_sendfollowconf.setText("您已关注" + um.getNick());
								FriendSendScanFollowActivity.this.peerName = um.getNick();
								//确定关注钮可用
								FriendSendScanFollowActivity.this.bt_okbtn_sendfollowconf.setEnabled(true);
								//读取网络图片，或是显示本地图片
								if(um.getIcon() != null) {
									// Without an icon URL, the view keeps whatever image the
									// layout gives it.
									showHttpImage(um.getIcon(),um.getMobile(),um.getNick());
								}
							}
						}else if(code == 1){
							//发生了错误
							int error = jsonObj.getInt("error");
							// Error 1 logs out through UserSettingActivity.loginOut and returns
							// before the failure dialog; other errors fall through to that dialog.
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							//票据过期自动退出
							if(error == 1){
								//清除所有记录
								UserSettingActivity.loginOut(FriendSendScanFollowActivity.this);
								return;
							}							
						}
						// Reached for any code other than 0 that was not handled by the logout
						// return.
						if(!isSuccess) {
							FriendSendScanFollowActivity.this.showTripDialog("关注请求，服务端查询用户信息失败！");
							LogPrinter.print("getUserInfo_http return error data.");
						}
					} catch (Exception e) {
						// Also catches a missing "code" key and a reply that is not a JSON object,
						// because the cast to JSONObject throws.
						FriendSendScanFollowActivity.this.showTripDialog("关注请求，服务端查询用户信息返回数据非法！");
						LogPrinter.print("getUserInfo_http send onSuccess, return json is error.", e);
					}
				}
			}
		});
	}
	
	/**
	 * 好友图片在本地存储的文件名
	 * @param iconUrl
	 * @return
	 */
	private String getPicName(String iconUrl) {
		// The name is the text seven characters after the first "userid", so ".../icon?userid=42"
		// gives "42.png"; a null URL throws, and the catch keeps "avatar.png".
		String picName = "avatar.png";
		try {
			int i = iconUrl.indexOf("userid");
			picName = iconUrl.substring(i+7)+".png";
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return picName;
	}
	
	/**
	 * 获取本地好友信息
	 * @param mobile
	 * @return
	 */
	private FriendUserModel getFriendInfo(String mobile){
		// DBFriendUser is created lazily and shared with saveFriendUser; it is created even when
		// mobile is null.
		if(this.dbFriendUser == null) {
			this.dbFriendUser = new DBFriendUser(this);
		}
		if(mobile == null) {
			return null;
		}
		//提取出好友信息
		FriendUserModel friendPartModel = this.dbFriendUser.find(mobile);
		//返回好友信息
		return friendPartModel;
	}
	
	/**
	 * 保存好友信息到本地
	 * @param myModel
	 */
	private void saveFriendUser(FriendUserModel myModel){
		// A null model is ignored, and database failures are silently swallowed.
		if(myModel != null) {
			try {
				if(this.dbFriendUser == null) {
					this.dbFriendUser = new DBFriendUser(this);
				}
				//保存到数据库中
				this.dbFriendUser.saveData(myModel.getMaps());
			}
			catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * 通过文件路径读取本地文件
	 * @param picName
	 * @return
	 */
	private Bitmap getLocalPic(String picName) {
		// picName is resolved through getPicPath, so only files inside this folder are read.
		String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/";
		try {
			String fileUrl = getPicPath(rootDir, picName);
			if(fileUrl == null)
				return null;
			// decodeFile returns null for a missing or undecodable file, which the caller treats
			// as not cached.
			Bitmap b = BitmapFactory.decodeFile(fileUrl);
			if(b != null)
				return b;
			else
				return null;
		} catch (Exception e) {
			System.out.println("showLocalPic fail send to server get code:" + picName);
			return null;
		}
	}
	
	/**
	 * 保存图标到文件路径
	 * @param b
	 * @param picName
	 */
	private void savePic(Bitmap b,String picName) {
		String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/";
		try {
			String fileUrl = getPicPath(rootDir, picName);
			if(fileUrl == null)
				return;
			// Creates the xinxiao folder, and any subfolder named in picName, before writing.
			new File(fileUrl).getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fileUrl);
			if(fos != null) {
				try {
					// PNG is lossless, so the quality value 100 has no effect; the stream is
					// flushed and then always closed in the finally block.
					b.compress(Bitmap.CompressFormat.PNG,100,fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 图片文件在存储目录下的完整路径，不在该目录下时返回null
	 * @param rootDir
	 * @param picName
	 * @return
	 */
	private String getPicPath(String rootDir, String picName) throws IOException {
		// Both paths are made canonical so that ".." parts are resolved first; "../x.png" ends up
		// outside base and yields null.
		File base = new File(rootDir).getCanonicalFile();
		File file = new File(base, picName).getCanonicalFile();
		// Adding the separator stops a sibling folder such as "xinxiao2" from matching the prefix,
		// and it also rejects picName resolving to base itself.
		if(!file.getPath().startsWith(base.getPath() + File.separator))
			return null;
		return file.getPath();
	}
	
	/**
	 * 显示网络图片
	 */
	private void showHttpImage(String imageUrl,String mobile,String nick) {
		try {
			//获取图片的宽度和高度
			int imageHeight = ll_pic_sendfollowconf.getWidth();
			int tmpH = ll_pic_sendfollowconf.getHeight();
			if(imageHeight > tmpH)
				imageHeight = tmpH;
			final int picHeight = imageHeight;
			
			boolean isFindPic = false;
			
			//先将更新本地好友数据库
			FriendUserModel friendModel = getFriendInfo(mobile);
			// isFindPic is true only when the stored icon URL equals the new one; otherwise a row
			// with the current mobile, nick and URL is saved.
			if(friendModel != null) {
				//检查图片是否相同
				if(friendModel.getIcon() != null && friendModel.getIcon().equals(imageUrl))
					isFindPic = true;
			}
			//如果查找不到就保存
			if(!isFindPic) {
				FriendUserModel saveModel = new FriendUserModel();
				saveModel.setMobile(mobile);
				saveModel.setNick(nick);
				saveModel.setIcon(imageUrl);
				saveFriendUser(saveModel);
			}
			
			//获取存本地的图标文件名
			final String picName = 	getPicName(imageUrl);
			
			//能过文件路径获取本地图片
			Bitmap locBit = getLocalPic(picName);
			// The file on disk is reused only when the URL is unchanged, so a changed icon URL
			// forces a download even when an old file exists.
			if(locBit != null && isFindPic){
				//显示到界面上
				iv_pic_sendfollowconf.setImageBitmap(locBit,picHeight);
			}
			else {
				// The throwaway ImageView only satisfies the loader's signature; results are shown
				// in iv_pic_sendfollowconf.
				AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
				ImageView imageView = new ImageView(this);
				Bitmap bitmap = bitmapLoad.loadBitmap(imageView, imageUrl, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						iv_pic_sendfollowconf.setImageBitmap(bitmap,picHeight);
						//保存到本地图片文件路径中,
						savePic(bitmap,picName);
					}
				});
				// A bitmap returned directly is shown and saved right away; otherwise the callback
				// above does this when loading finishes.
				if(bitmap != null){
					iv_pic_sendfollowconf.setImageBitmap(bitmap,picHeight);
					//保存到本地图片文件路径中,
					savePic(bitmap,picName);
				}
			}
		} catch (Exception e) {
			// Any failure leaves the current avatar in place, and the request flow continues.
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送关注申请http请求
	 * @param msgStr
	 * @param nickStr
	 */
	private void sendFollowReq_http(String msgStr,String nickStr){
		//先初始化远程网络接
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json"); 
		try {
			//封装消息json串
			List<NameValuePair> paris = new ArrayList<NameValuePair>();
			paris.add(new BasicNameValuePair("mobile",this.peerMobile));
			// Encoding to UTF-8 and decoding back gives the same string; the call mainly brings in
			// the declared UnsupportedEncodingException.
			paris.add(new BasicNameValuePair("message",new String(msgStr.getBytes("utf-8"), "utf-8")));
			paris.add(new BasicNameValuePair("nickname",new String(nickStr.getBytes("utf-8"), "utf-8")));
			// Type is always sent as "0".
			paris.add(new BasicNameValuePair("type",String.valueOf(0)));
			
			String postStr = SendJsonUtil.getJsonString(paris);
			System.out.println(postStr);

			StringEntity entity = new StringEntity(postStr,"utf-8");
			
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			LogPrinter.print("sendFollowReq_http exception:" , e);
		}
			
		HttpUtils http = new HttpUtils();
		
		String httpUrlStr = "http://203.0.113.10/Services/FriendRingFen/SelTwoCode";
		http.send(HttpMethod.POST, httpUrlStr,params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				//提示失败
				FriendSendScanFollowActivity.this.showTripDialog("关注请求，网络连接失败！");
				LogPrinter.print("sendFollowReq_http send onFailure:"+msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogPrinter.print("sendFollowReq_http return>>"+responseInfo.result);
				//反馈结果处理
				if(!ValueCheck.isNotEmpty(responseInfo.result)){
					//提示失败
					FriendSendScanFollowActivity.this.showTripDialog("关注请求，网络连接失败！");
					LogPrinter.print("sendFollowReq_http send onSuccess, but response data is empty.");
				} else {
					boolean isSuccess = false;
					//试图解析返回结果
					try {
						JSONTokener jsonParser = new JSONTokener(responseInfo.result);
						JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); //转为Json
						int code = jsonObj.getInt("code");
						// A missing "error" key leaves error at 0, which falls to the generic
						// failure dialog.
						int error = 0;
						try{error = jsonObj.getInt("error");}catch(Exception e){}
						if(code == 0) {
							// Closing goes through uiHandle's CMD_FINISH rather than calling
							// finish() here.
							isSuccess = true;
							//退出当前界面
							FriendSendScanFollowActivity.this.uiHandle.sendEmptyMessage(CMD_FINISH);
						}
						// Error 2004 gets its own message, error 1 logs out with no dialog, and
						// everything else gets the generic failure text.
						if(!isSuccess) {
							if(error == 2004){
								//提示失败
								FriendSendScanFollowActivity.this.showTripDialog("对方未绑定盒子，无法关注！");
							}
							else if(error == 1){
								//清除所有记录
								UserSettingActivity.loginOut(FriendSendScanFollowActivity.this);
							}
							else {
								//提示失败
								FriendSendScanFollowActivity.this.showTripDialog("关注请求，网络返回失败！");
							}
							LogPrinter.print("sendFollowReq_http return error data.");
						}
					} catch (Exception e) {
						//提示失败
						FriendSendScanFollowActivity.this.showTripDialog("关注请求，网络返回数据异常！");
						LogPrinter.print("sendFollowReq_http send onSuccess, return json is error.", e);
					}
				}
			}
		});
	}
	
	/**
	 * 显示提示框
	 * @param str
	 */
	private void showTripDialog(String str) {
		// The dialog can be dismissed by tapping outside it.
		DialogTrip tripDialog = new DialogTrip(this, str);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}
}
