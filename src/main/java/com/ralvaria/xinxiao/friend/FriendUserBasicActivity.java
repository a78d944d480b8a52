/*
 * Shows a friend's basic profile: the name, remark and avatar URL come from the launching intent,
 * and sex, age, height, weight and medical history come from a POST request. onCreate reads the
 * intent, loads the avatar and then queues a handler message that triggers the request. The avatar
 * is read from a cache folder on external storage if present; otherwise it is downloaded through
 * AsyncBitmapLoader and written back to that folder. parseUserInfo fills the history buttons and
 * reveals extra rows as needed. Tapping the remark area opens FriendUserRemarkActivity with
 * request code 1, and its result updates the displayed name. Both back paths return result code 1
 * carrying the current name under "remark".
 */
package com.ralvaria.xinxiao.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.user.UserSettingActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader.ImageCallBack;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.TimeUtil;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FriendUserBasicActivity extends BaseFragmentActivity 
{
	/**
	 * Filled in onCreate before setFactHeight reads heightPixels from it.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Screen height in pixels minus the height that DisplayMetricsUtil.getUsedHeight reports;
	 * computed once in onCreate.
	 */
	private int factHeight = 0;
	
	private LinearLayout friendubasic_title_bar = null, ll_usertitle_head = null, ll_usertitle_leftimg = null, ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	
	private LinearLayout ll_remark_friendubasic = null; // 备注名称区域
	private CircleImageView iv_pic_friendubasic = null; // 头像
	private TextView tv_name_friendubasic = null; // 备注名称
	private TextView tv_friendubasic_nick = null; // 昵称
	private TextView tv_friendubasic_sex = null; // 性别
	private TextView tv_friendubasic_years = null; // 年龄
	private TextView tv_friendubasic_height = null; // 身高
	private TextView tv_friendubasic_weight = null; // 体重
	
	private LinearLayout tv_friendubasic_bingshi_tl2 = null; // 第二行病史提示区域
	private LinearLayout tv_friendubasic_bingshi_tl3 = null; // 第三行病史提示区域
	private LinearLayout tv_friendubasic_bsline_tl2 = null;
	private LinearLayout tv_friendubasic_bsline_tl3 = null;
	private Button tv_friendubasic_btn1 = null, tv_friendubasic_btn2 = null, tv_friendubasic_btn3 = null, tv_friendubasic_btn4 = null, tv_friendubasic_btn5 = null,
					tv_friendubasic_btn6 = null, tv_friendubasic_btn7 = null, tv_friendubasic_btn8 = null, tv_friendubasic_btn9 = null,
					tv_friendubasic_btn10 = null, tv_friendubasic_btn11 = null, tv_friendubasic_btn12 = null; // 病史选项
	
	/**
	 * mobile identifies the friend in the request body and is forwarded to the remark screen.
	 * followName is shown in the large name field and returned to the caller as "remark".
	 * followRemark is shown in the nickname field.
	 */
	private String mobile = null, followName = null, followRemark = null;
	private String followIcon = null; //  http 头像地址
	/**
	 * Read from the "type" extra, defaulting to 0, and only forwarded to the remark screen.
	 */
	private int friendType = 0;
	
	/**
	 * Order matters here: metrics are read before setFactHeight, and views are looked up before
	 * setViewClick and before intent values are written into them. The request is queued last, so
	 * the fields it uses (such as mobile) are already set.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.friend_user_home_basic);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		// The translucent status and navigation flags exist only from API 19, so older devices
		// skip them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);		
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    }
		
		friendubasic_title_bar = (LinearLayout)findViewById(R.id.friendubasic_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);
		
		ll_remark_friendubasic = (LinearLayout)findViewById(R.id.ll_remark_friendubasic);
		iv_pic_friendubasic = (CircleImageView)findViewById(R.id.iv_pic_friendubasic);
		tv_name_friendubasic = (TextView)findViewById(R.id.tv_name_friendubasic);
		tv_friendubasic_nick = (TextView)findViewById(R.id.tv_friendubasic_nick);
		tv_friendubasic_sex = (TextView)findViewById(R.id.tv_friendubasic_sex);
		tv_friendubasic_years = (TextView)findViewById(R.id.tv_friendubasic_years);
		tv_friendubasic_height = (TextView)findViewById(R.id.tv_friendubasic_height);
		tv_friendubasic_weight = (TextView)findViewById(R.id.tv_friendubasic_weight);
		
		tv_friendubasic_bingshi_tl2 = (LinearLayout)findViewById(R.id.tv_friendubasic_bingshi_tl2);
		tv_friendubasic_bingshi_tl3 = (LinearLayout)findViewById(R.id.tv_friendubasic_bingshi_tl3);
		tv_friendubasic_bsline_tl2 = (LinearLayout)findViewById(R.id.tv_friendubasic_bsline_tl2);
		tv_friendubasic_bsline_tl3 = (LinearLayout)findViewById(R.id.tv_friendubasic_bsline_tl3);
		tv_friendubasic_btn1 = (Button)findViewById(R.id.tv_friendubasic_btn1);
		tv_friendubasic_btn2 = (Button)findViewById(R.id.tv_friendubasic_btn2);
		tv_friendubasic_btn3 = (Button)findViewById(R.id.tv_friendubasic_btn3);
		tv_friendubasic_btn4 = (Button)findViewById(R.id.tv_friendubasic_btn4);
		tv_friendubasic_btn5 = (Button)findViewById(R.id.tv_friendubasic_btn5);
		tv_friendubasic_btn6 = (Button)findViewById(R.id.tv_friendubasic_btn6);
		tv_friendubasic_btn7 = (Button)findViewById(R.id.tv_friendubasic_btn7);
		tv_friendubasic_btn8 = (Button)findViewById(R.id.tv_friendubasic_btn8);
		tv_friendubasic_btn9 = (Button)findViewById(R.id.tv_friendubasic_btn9);
		tv_friendubasic_btn10 = (Button)findViewById(R.id.tv_friendubasic_btn10);
		tv_friendubasic_btn11 = (Button)findViewById(R.id.tv_friendubasic_btn11);
		tv_friendubasic_btn12 = (Button)findViewById(R.id.tv_friendubasic_btn12);
		
		tv_usertitle_title.setText("基本信息");
		tv_usertitle_btn.setText("完成");
		tv_usertitle_btn.setVisibility(View.GONE);
		
		// The second and third history rows and their divider lines start hidden; parseUserInfo
		// shows them according to how many slots it fills.
		tv_friendubasic_bingshi_tl2.setVisibility(View.GONE);
		tv_friendubasic_bingshi_tl3.setVisibility(View.GONE);
		tv_friendubasic_bsline_tl2.setVisibility(View.GONE);
		tv_friendubasic_bsline_tl3.setVisibility(View.GONE);
		
		setViewClick();
		
		// Any exception while reading extras is swallowed, leaving the remaining fields null. A
		// null remark clears the nickname field instead of showing nothing set.
		try
		{
			followName = this.getIntent().getStringExtra("name");
			tv_name_friendubasic.setText(followName);
			followRemark = this.getIntent().getStringExtra("remark");
			if(followRemark != null)
				tv_friendubasic_nick.setText(followRemark);
			else
				tv_friendubasic_nick.setText("");
			friendType = this.getIntent().getIntExtra("type", 0);
			mobile = this.getIntent().getStringExtra("mobile");
			followIcon = this.getIntent().getStringExtra("icon");
			// Only a non-blank icon URL triggers an avatar load; otherwise the layout's default
			// image stays.
			if(followIcon != null && !followIcon.trim().equals(""))
				showHttpImage(followIcon);
		}
		catch(Exception e)
		{
			
		}
		
		// Posting through uiHandle with a 10 ms delay runs the request from the main looper after
		// onCreate has returned, not inside it.
		uiHandle.sendEmptyMessageDelayed(CMD_FOLLOWINFO_HTTP, 10);
	}
	
	/**
	 * Derives the cache file name from the text after "userid" plus one separator character. For
	 * example, "…?userid=42" gives "42.png". If "userid" is absent, indexOf returns -1, so the
	 * name is the URL from index 6 onward. The "avatar.png" default survives only when substring
	 * throws, as for a null URL or one shorter than 6 characters.
	 */
	private String getPicName(String iconUrl)
	{
		String ret = "avatar.png";
		try
		{
			int idx = iconUrl.indexOf("userid");
			ret = iconUrl.substring(idx+7) + ".png";

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns the cached avatar from the xinxiao folder. It returns null when the path resolves
	 * outside that folder or decodeFile yields nothing, so the caller falls back to downloading.
	 */
	private Bitmap getLocalPic(String picName)
	{
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileUrl += "/xinxiao/"+picName;
		
		try
		{
			if(!isInPicFolder(fileUrl))
				return null;
			Bitmap bitmap = BitmapFactory.decodeFile(fileUrl);
			if(bitmap != null)
				return bitmap;
		}
		catch(Exception e)
		{
			System.out.println("showLocalPic fail send to server get code:"+picName);
		}
		
		return null;
	}
	
	/**
	 * Canonical paths resolve ".." segments and symlinks before the prefix test. For example, a
	 * name of "../x.png" resolves outside the folder and gives false. Appending the separator
	 * stops a sibling such as "xinxiao2" from matching by prefix.
	 */
	private boolean isInPicFolder(String fileUrl) throws IOException
	{
		File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao");
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return new File(fileUrl).getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Writes the bitmap as PNG, which is lossless. The folder check runs first, and mkdirs creates
	 * the folder on first use.
	 */
	private void savePic(Bitmap b, String picName)
	{
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileUrl += "/xinxiao/" + picName;

		try
		{
			if(!isInPicFolder(fileUrl))
				return;
			new File(fileUrl).getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(fileUrl);
			if(fos != null)
			{
				boolean saved = false;
				// If compress or flush throws, the finally block still closes the stream and
				// deletes the partial file. The exception then reaches the outer catch and is
				// printed.
				try
				{
					b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					saved = true;
				}
				finally
				{
					fos.close();
					if(!saved)
						new File(fileUrl).delete();
				}
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * Tries the local cache first and downloads only on a miss. Both the loader's direct return
	 * value and its callback show the bitmap and save it under the same picName, so a later visit
	 * finds it locally. The new ImageView is only the target argument the loader requires; the
	 * visible avatar is set explicitly.
	 */
	private void showHttpImage(String url)
	{
		try
		{
			String picName = getPicName(url);
			Bitmap locBit = getLocalPic(picName);
			if(locBit != null)
				iv_pic_friendubasic.setImageBitmap(locBit);
			else
			{
				
				AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
				ImageView imageView = new ImageView(this); 
		        Bitmap bitmap = bitmapLoad.loadBitmap(imageView, url,
		                new ImageCallBack() {
		                    @Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
		                    	iv_pic_friendubasic.setImageBitmap(bitmap);
		                    	savePic(bitmap, picName);
		                    }
		                });
		        if(bitmap != null)
		        {
		        	iv_pic_friendubasic.setImageBitmap(bitmap);
		        	savePic(bitmap, picName);
		        }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Depends on dm having been filled by getMetrics beforehand.
	 */
	private void setFactHeight()
	{
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		int height = util.getUsedHeight(this);
		factHeight = dm.heightPixels - height;
	}
	
	private void setViewClick()
	{
		// The title's back area returns the same result as the hardware back key: code 1 with
		// followName under "remark".
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0) 
			{
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("remark", followName);
				resultIntent.putExtras(bundle);
				setResult(1, resultIntent);
				finish();
			}
			
		});
		
		// The keys are crossed on purpose relative to the fields: followRemark goes out as "name"
		// and followName as "remark". Request code 1 routes the reply to onActivityResult.
		ll_remark_friendubasic.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(FriendUserBasicActivity.this, FriendUserRemarkActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("mobile", mobile);
				intent.putExtra("name", followRemark);
				intent.putExtra("remark", followName);
				intent.putExtra("type", friendType);
				FriendUserBasicActivity.this.startActivityForResult(intent, 1);
			}
			
		});
	}
	
	/**
	 * The message code that uiHandle dispatches to getFriendInfo_http.
	 */
	private final int CMD_FOLLOWINFO_HTTP  = 1;

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case CMD_FOLLOWINFO_HTTP:
				getFriendInfo_http();
				break;
			}
		}
	};
	
	/**
	 * Sends the friend's mobile in a JSON body, with the session id as a header. A response code
	 * of 0 passes the whole response string to parseUserInfo. Code 1 with error 1 logs the user
	 * out; every other outcome is only logged.
	 */
	private void getFriendInfo_http()
	{
		String sessionId = LocalShareInfo.getSessionId(this);
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionId);
		params.setContentType("application/json");

		try 
		{
			// The body is built by string concatenation, so a null mobile is sent as the text null
			// inside quotes.
			String postStr = "{\"userinfo\":{" +
								"\"mobile\":\""+mobile+"\"" +
							"}}";

			StringEntity strEntity = new StringEntity(postStr);
			params.setBodyEntity(strEntity);
		}
		catch (UnsupportedEncodingException e) 
		{
			// If the entity cannot be built, this only logs, and the request below is still sent
			// without a body.
			LogPrinter.print("getFriendInfo_http exception:", e);
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.24/Services/UserAndValidCodeService/Getuserinfo", params, new RequestCallBack<String>()
		{

			public void onFailure(HttpException e, String err) 
			{
				LogPrinter.print("getFriendInfo_http send onFailure:"+err);
			}

			public void onSuccess(ResponseInfo<String> rspInfo) 
			{
				LogPrinter.print("getFriendInfo_http return>>"+rspInfo.result);
				if(ValueCheck.isNotEmpty(rspInfo.result) == false)
				{
					LogPrinter.print("getFriendInfo_http send onSuccess, but response data is empty.");
					return;
				}
				try
				{
					JSONTokener jsonParser = new JSONTokener(rspInfo.result);
					JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
					// A missing or non-integer "code" throws and ends in the catch below, so the
					// UI keeps its initial values.
					int code = jsonObj.getInt("code");
					if(code == 0)
					{
						parseUserInfo(rspInfo.result);
					}
					else
					{
						if(code == 1)
						{
							int error = jsonObj.getInt("error");
							LogPrinter.print("authFollowReq_http return error data.error="+error);
							if(error == 1)
							{
								UserSettingActivity.loginOut(FriendUserBasicActivity.this);
							}
						}
						LogPrinter.print("getFriendInfo_http return error data.");
					}
				}
				catch(Exception e)
				{
					LogPrinter.print("getFriendInfo_http send onSuccess, return json is error.", e);
				}
			}

		});
	}
	
	/**
	 * Sex 1 shows male and any other value shows female. Age is derived from the birth value by
	 * TimeUtil, and height and weight get unit suffixes.
	 */
	private void parseUserInfo(String jsonStr)
	{
		if(jsonStr != null)
		{
			UserModel friendInfo = UserModel.parseJson(jsonStr);
			if(friendInfo != null)
			{
				if(friendInfo.getSex() == 1)
					tv_friendubasic_sex.setText("男");
				else
					tv_friendubasic_sex.setText("女");
				
				int yearOld = TimeUtil.getYearsOld(friendInfo.getBirth());
				tv_friendubasic_years.setText(String.valueOf(yearOld));
				tv_friendubasic_height.setText(String.valueOf(friendInfo.getHeight())+" cm");
				tv_friendubasic_weight.setText(String.valueOf(friendInfo.getWeight())+" kg");
				String bs = friendInfo.getHistory();
				
				try
				{
					int idx = -1;
					// History is a comma-separated list of integer codes; null or blank becomes an
					// empty array. A non-integer entry throws NumberFormatException into the
					// catch, so buttons filled before it keep their text and the row visibility
					// step is skipped.
					String tmps[] = (bs == null || bs.trim().equals("")) ? new String[0] : bs.split(",");
					String name = "";
					for(int i = 0; i < tmps.length; i++)
					{
						// Codes 0–9 map to names. An unknown code keeps the previous entry's name,
						// or an empty string if it comes first.
						int v = Integer.parseInt(tmps[i]);
						if(v == 0)
							name="高血压";
						else if(v == 1)
							name="肺心病";
						else if(v == 2)
							name="冠心病";
						else if(v == 3)
							name="打鼾";
						else if(v == 4)
							name="心律失常";
						else if(v == 5)
							name="肾病";
						else if(v == 6)
							name="先天性心脏病";
						else if(v == 7)
							name="I型糖尿病";
						else if(v == 8)
							name="II型糖尿病";
						else if(v == 9)
							name="无";
						
						// Only positions 0–7 fill btn1–btn8, and idx records the last filled slot,
						// so later entries are ignored. For example, "0,2" sets btn1 and btn2 and
						// leaves idx at 1.
						if(i == 0)
						{
							idx=i;
							tv_friendubasic_btn1.setText(name);
						}
						else if(i == 1)
						{
							idx=i;
							tv_friendubasic_btn2.setText(name);
						}
						else if(i == 2)
						{
							idx=i;
							tv_friendubasic_btn3.setText(name);
						}
						else if(i == 3)
						{
							idx=i;
							tv_friendubasic_btn4.setText(name);
						}
						else if(i == 4)
						{
							idx=i;
							tv_friendubasic_btn5.setText(name);
						}
						else if(i == 5)
						{
							idx=i;
							tv_friendubasic_btn6.setText(name);
						}
						else if(i == 6)
						{
							idx=i;
							tv_friendubasic_btn7.setText(name);
						}
						else if(i == 7)
						{
							idx=i;
							tv_friendubasic_btn8.setText(name);
						}
					}
					
					// 其他病史放在最后一个病史之后的位置
					
					String other = friendInfo.getOther();
					if(other != null && !other.trim().equals(""))
					{
						// The "other" text takes the slot after the last history entry. With no
						// history, idx goes from -1 to 0 and btn1 is used; with "0,2" it lands on
						// btn3.
						idx++;
						if(idx == 0)
							tv_friendubasic_btn1.setText(other);
						else if(idx == 1)
							tv_friendubasic_btn2.setText(other);
						else if(idx == 2)
							tv_friendubasic_btn3.setText(other);
						else if(idx == 3)
							tv_friendubasic_btn4.setText(other);
						else if(idx == 4)
							tv_friendubasic_btn5.setText(other);
						else if(idx == 5)
							tv_friendubasic_btn6.setText(other);
						else if(idx == 6)
							tv_friendubasic_btn7.setText(other);
						else if(idx == 7)
							tv_friendubasic_btn8.setText(other);
						else if(idx == 8)
							tv_friendubasic_btn9.setText(other);
					}
					
					
					// Slots 0–3 are the first row, 4–7 the second and 8 onward the third; idx from
					// -1 to 3 leaves the extra rows hidden. For example, idx 5 reveals the second
					// row. For idx 8 and above, btn10–btn12 become INVISIBLE, so they keep their
					// layout space while only btn9 shows.
					if(idx >= 4 && idx <= 7)
					{
						tv_friendubasic_bingshi_tl2.setVisibility(View.VISIBLE);
						tv_friendubasic_bsline_tl2.setVisibility(View.VISIBLE);
					}
					else if(idx >= 8)
					{
						tv_friendubasic_bingshi_tl2.setVisibility(View.VISIBLE);
						tv_friendubasic_bingshi_tl3.setVisibility(View.VISIBLE);
						tv_friendubasic_bsline_tl2.setVisibility(View.VISIBLE);
						tv_friendubasic_bsline_tl3.setVisibility(View.VISIBLE);
						
						tv_friendubasic_btn10.setVisibility(View.INVISIBLE);
						tv_friendubasic_btn11.setVisibility(View.INVISIBLE);
						tv_friendubasic_btn12.setVisibility(View.INVISIBLE);
					}
					
				}
				catch(Exception e)
				{
					LogPrinter.print("parseUserInfo history parse error.", e);
				}
			}
		}
	}
	
	/**
	 * Only request 1 with result 1 is handled. A non-null "remark" replaces both the displayed
	 * name and followName, so the next back result carries the new value. Exceptions inside the
	 * try are swallowed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
		Bundle extras ;
		switch (requestCode) 
		{ 
			case 1: 
			{ 
				if (resultCode == 1) 
				{ 
					extras = data.getExtras(); 
					try
					{
						String newRemark = extras.getString("remark"); 
						if(newRemark != null)
						{
							tv_name_friendubasic.setText(newRemark);
							followName = newRemark;
							System.out.println("beizhuming followName:"+followName);
						}
					}
					catch(Exception e)
					{
						
					}
				} 
			} 
			break; 
			default: 
				break; 
		}		
	}
	
	/**
	 * Only the first press (repeat count 0) returns followName under "remark" with code 1 and
	 * finishes. Auto-repeats while the key is held fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			// 返回键处理点击事件
			System.out.println("按下了back键   onKeyDown()");
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("remark", followName);
			resultIntent.putExtras(bundle);
			setResult(1, resultIntent);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
