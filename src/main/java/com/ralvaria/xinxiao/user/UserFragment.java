/*
 * Shows the signed-in user's avatar and nickname, and sends taps on each menu row to other
 * screens. Each onResume posts a message to uiHandle, which starts a chain. First a POST asks the
 * server for the user's info, which is parsed and saved to the local database on success. If that
 * fails, the record is read from the database by the stored mobile number. Either path then posts
 * the finish message that fills the views, and myInfo and userDb carry state between these steps.
 * The avatar is taken from a file cached on external storage if one decodes, or else fetched and
 * saved there.
 */
package com.ralvaria.xinxiao.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.db.user.DBUser;
import com.ralvaria.xinxiao.dialog.DialogTrip;
import com.ralvaria.xinxiao.dialog.DialogUserBasic;
import com.ralvaria.xinxiao.model.user.UserModel;
import com.ralvaria.xinxiao.otherdevice.OtherDeviceMainActivity;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.util.ValueCheck;
import com.ralvaria.xinxiao.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人信息界面
 * 
 */
public class UserFragment extends Fragment {

	private DisplayMetrics dm = null;
	private int factHeight = 0;
	private LinearLayout ll_user_head = null;
	private TextView tv_user_title = null;
	private ImageView iv_user_setting = null;
	private CircleImageView iv_myphoto_img = null;
	private LinearLayout ll_myinfo_lay = null;
	private LinearLayout ll_mydev_lay = null;
	private LinearLayout ll_mylocation_lay = null;
	private LinearLayout ll_mycode_lay = null;
	private LinearLayout ll_myshop_lay = null;
	private TextView tv_myphoto_name = null;
	
	/**
	 * Message codes for uiHandle: fetch from the server, fall back to the local database, and fill
	 * the views. Each step posts the next code rather than calling the next method directly.
	 */
	private final int CMD_MYINFO_HTTP = 1;
	private final int CMD_MYINFO_LOCAL = 2;
	private final int CMD_GET_FINISH = 3;
	
	/**
	 * Latest user record from the server or the database. When it is null, doFinish leaves the
	 * default avatar and name untouched.
	 */
	private UserModel myInfo = null;
	/**
	 * Created lazily by parseUserInfo or getLocalUserInfo, whichever runs first, and reused
	 * afterwards.
	 */
	private DBUser userDb = null;
	/**
	 * Created on the first download that doFinish needs and kept for later resumes.
	 */
	private AsyncBitmapLoader bitmapLoad = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user, null);
		
		dm = new DisplayMetrics();
		// 获取屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		ll_user_head = (LinearLayout)view.findViewById(R.id.ll_user_head);	
		tv_user_title = (TextView)view.findViewById(R.id.tv_user_title);
		iv_user_setting = (ImageView)view.findViewById(R.id.iv_user_setting);
		
		iv_myphoto_img = (CircleImageView)view.findViewById(R.id.iv_myphoto_img);
		ll_myinfo_lay = (LinearLayout)view.findViewById(R.id.ll_myinfo_lay);
		ll_mydev_lay = (LinearLayout)view.findViewById(R.id.ll_mydev_lay);
		ll_mylocation_lay = (LinearLayout)view.findViewById(R.id.ll_mylocation_lay);
		ll_mycode_lay = (LinearLayout)view.findViewById(R.id.ll_mycode_lay);
		ll_myshop_lay = (LinearLayout)view.findViewById(R.id.ll_myshop_lay);
		view.findViewById(R.id.ll_myotherdev_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), OtherDeviceMainActivity.class));
			}
		});

		// The default avatar stays until doFinish replaces it, so a null icon or a failed load
		// still shows an image.
		this.iv_myphoto_img.setImageResource(R.drawable.img_avatar_default);
		this.tv_myphoto_name = (TextView)view.findViewById(R.id.tv_myphoto_name);
		
		setViewClick();
		return view;
	}

	/**
	 * Needs dm already filled by getMetrics, so it must run after that call. For example, a
	 * 1920-pixel-high screen with 100 pixels reported as used gives 1820.
	 */
	private void setFactHeight() {
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		int usedHeight = util.getUsedHeight(getActivity());
		factHeight = dm.heightPixels - usedHeight;
	}
    
    private void setViewClick() {
		// Each row opens its screen with request code 1 and CLEAR_TOP. The data on this screen is
		// refreshed by onResume, which runs the fetch again when the fragment returns.
		this.ll_myinfo_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserFragment.this.getActivity(), UserBasicActivity.class);
				intent.putExtra("jumpind", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UserFragment.this.startActivityForResult(intent, 1);
			}
		});
		this.ll_mydev_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserFragment.this.getActivity(), UserAddDevActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UserFragment.this.startActivityForResult(intent, 1);
			}
		});
		this.ll_mylocation_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserFragment.this.getActivity(), UserLocMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UserFragment.this.startActivityForResult(intent, 1);
			}
		});
		this.ll_mycode_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserFragment.this.getActivity(), UserMeCodeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UserFragment.this.startActivityForResult(intent, 1);
			}
		});
		// Opens a three-button dialog. Top-two shows a product page through ACTION_VIEW, top-one
		// loads a page inside UserMallActivity through the url extra, and bottom only closes the
		// dialog.
		this.ll_myshop_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogUserBasic sexdialog = new DialogUserBasic(UserFragment.this.getActivity(),"京东", "苏宁", "取消", true);
		        sexdialog.setCanceledOnTouchOutside(true);
		        sexdialog.show();
		        sexdialog.addUserBaiscClickListener(new DialogUserBasic.UserBaiscClickListener() {
		            @Override
		            public void doTop2() {
		                // Cancels the dialog before launching, so it is not left open over the new
		                // screen; an exception from starting the activity is caught and ignored.
		                sexdialog.cancel();
		                try {
		                	Uri uri = Uri.parse("http://m.suning.com/product/0070128689/141411877.html");  
		                	Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		                	startActivity(intent);
		                }
		        		catch (Exception ex)
		        		{
		        			
		        		}
		            }
		            @Override
		            public void doTop1() {
		                sexdialog.cancel();
		                try {
		                	Uri uri = Uri.parse("https://item.m.jd.com/product/11218011478.html");  
		                	Intent intent = new Intent(getActivity(), UserMallActivity.class).putExtra("url", uri.toString());
		                	startActivity(intent);
		                }
		        		catch (Exception ex)
		        		{
		        			
		        		}
		            }
		            @Override
		            public void doBottom() {
		                sexdialog.cancel();
		            }
		        });
			}
		});
		this.iv_user_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserFragment.this.getActivity(), UserSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UserFragment.this.startActivityForResult(intent, 1);
			}
		});
	}
    
	private void showTripDialog(String msg) {
		DialogTrip tripDialog = new DialogTrip(getActivity(), msg);
		tripDialog.setCanceledOnTouchOutside(true);
		tripDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("UserFragment onResume...");
		// Posting with a 10 ms delay runs the fetch after onResume returns. Every resume starts a
		// new fetch.
		uiHandle.sendEmptyMessageDelayed(CMD_MYINFO_HTTP, 10);
	}
	
	private Handler uiHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages can arrive after the fragment has detached, when getActivity is null.
            // Dropping them stops DBUser and LocalShareInfo from getting a null context.
            if (getActivity() == null) {
            	return;
            }
            switch (msg.what) {
            	case CMD_MYINFO_HTTP:
            	{
            		getMyInfo_http();
            	}
            	break;
            	case CMD_MYINFO_LOCAL:
            	{
            		getLocalUserInfo();
            	}
            	break;
            	case CMD_GET_FINISH:
            	{
            		doFinish();
            	}
            	break;
            	default:
            		break;
            }
        };
	};
	
	
	/**
	 * Sends a POST with the session id as a header and "{}" as the JSON body. Every outcome ends
	 * by posting a message, except a logout: code 0 posts finish, while failure, an empty body, a
	 * bad JSON shape or any other code posts the local fallback.
	 */
	private void getMyInfo_http()
	{
		String sessionid = LocalShareInfo.getSessionId(getActivity());
		RequestParams params = new RequestParams();
		params.setHeader("sessionId", sessionid);
		params.setContentType("application/json");
		try {
			String content = "{}";   				
			params.setBodyEntity(new StringEntity(content));
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, only a log line is written and the request is still sent without
			// a body.
			LogPrinter.print("getMyInfo_http exception:",e);
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/Services/UserAndValidCodeService/Getuserinfo", params, 
				new RequestCallBack<String>() {
				@Override
		        public void onFailure(HttpException error, String msg) {
					// The same detach check as in the handler; the callback may return after the
					// user has left.
					if (getActivity() == null) {
						return;
					}
					uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
					LogPrinter.print("getMyInfo_http send onFailure:"+msg);
		        }
				@Override
				public void onSuccess(ResponseInfo<String> rspInfo) {
					LogPrinter.print("getMyInfo_http return>>" + rspInfo.result);
					if (getActivity() == null) {
						return;
					}
					if (ValueCheck.isNotEmpty(rspInfo.result))
			    	{
						try {
							JSONTokener jsonParser = new JSONTokener(rspInfo.result);
				    		// If the body is not a JSON object, the cast throws, and the catch
				    		// below falls back to the local record.
				    		JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				    		// Code 1 with error 1 logs the user out; any other error value, or any
				    		// other nonzero code, reads the stored record instead. A missing
				    		// "code" or "error" key throws and also ends in the fallback.
				    		int code = jsonObj.getInt("code");
				    		if (code == 0)
				    		{
				    			parseUserInfo(rspInfo.result);
				    			uiHandle.sendEmptyMessage(CMD_GET_FINISH);
				    		}
				    		else
				    		{
				    			if (code == 1)
				    			{
				    				int error = jsonObj.getInt("error");
				    				LogPrinter.print("authFollowReq_http return error data.error="+error);
				    				if (error == 1)
				    				{
				    					UserSettingActivity.loginOut(getActivity());
				    				} else {
				    					uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
				    				}
				    			} else {
				    				uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
				    			}
				    			LogPrinter.print("getMyInfo_http return error data.");
				    		}
						} catch (Exception e) {
							uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
							LogPrinter.print("getMyInfo_http send onSuccess, return json is error.",e);
						}
			    	}
					else {
						uiHandle.sendEmptyMessage(CMD_MYINFO_LOCAL);
						LogPrinter.print("getMyInfo_http send onSuccess, but response data is empty.");
					}
				}
		});
	}
    
	private void parseUserInfo(String jsonStr)
	{
		if (jsonStr!=null)
		{
			// Overwrites myInfo even when parseJson returns null. In that case nothing is saved
			// and doFinish changes no view.
			myInfo = UserModel.parseJson(jsonStr);
			if (myInfo!=null)
			{
				if (userDb==null)
				{
					userDb = new DBUser(getActivity());
				}
				userDb.saveData(myInfo.getMaps());
			}
		}
	}
	
	private void getLocalUserInfo()
	{
		if (userDb==null)
		{
			userDb = new DBUser(getActivity());
		}
		String moblie = LocalShareInfo.getMobile(getActivity());
		myInfo = userDb.find(moblie);
		// Finish is posted whether or not a record was found; doFinish handles a null myInfo.
		uiHandle.sendEmptyMessage(CMD_GET_FINISH);
	}
	
	private void doFinish() {
		if (myInfo!=null)
		{
			final String picName;
			if (myInfo.getIcon()!=null)
			{
				picName = getPicName(myInfo.getIcon());
				// A cached file takes priority, and the network is used only when the file is
				// missing or will not decode.
				if (!showLocalPic(picName)) {
					if (bitmapLoad == null) {
						bitmapLoad = new AsyncBitmapLoader();
					}
					Bitmap bitmap = bitmapLoad.loadBitmap(iv_myphoto_img, myInfo.getIcon(),new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
								iv_myphoto_img.setImageBitmap(bitmap, iv_myphoto_img.getWidth());
								savePic(bitmap, picName);
							}
					});
					// The loader may return a bitmap at once. In that case it is shown and saved
					// here; otherwise the callback does both when the image arrives.
					if (bitmap != null) {
						iv_myphoto_img.setImageBitmap(bitmap, iv_myphoto_img.getWidth());
						savePic(bitmap, picName);
					}
				}
			}
			tv_myphoto_name.setText(myInfo.getNick());
		}
	}
	
	/**
	 * Takes everything from 7 characters after "userid" onward. For example, "…?userid=42" becomes
	 * "42.png".
	 */
	private String getPicName(String iconUrl) {
		String ret = "avatar.png";
		try {
			int idx = iconUrl.indexOf("userid");
			// Icons without "userid" all map to the same avatar.png.
			if (idx >= 0) {
				ret = iconUrl.substring(idx+7)+".png";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Both paths are made canonical, so a name containing ".." that resolves outside the directory
	 * is rejected. The trailing separator keeps a sibling such as "/xinxiaoX/" from passing as a
	 * prefix match.
	 */
	private boolean isInsidePicDir(String fileUrl) {
		try {
			String dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/").getCanonicalPath() + File.separator;
			return new File(fileUrl).getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns true only when the file decodes and is shown; false makes doFinish download the
	 * image.
	 */
	private boolean showLocalPic(String picName) {
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/" + picName;
		if (!isInsidePicDir(fileUrl)) {
			return false;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(fileUrl);
			if (bitmap!=null) {
				iv_myphoto_img.setImageBitmap(bitmap, iv_myphoto_img.getWidth());
				return true;
			}
		} catch (Exception e) {
			System.out.println("showLocalPic fail send to server get code:" + picName);
		}
		return false;
	}
	
	private void savePic(Bitmap b,String picName) {
		String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxiao/" + picName;
		if (!isInsidePicDir(fileUrl)) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// Creates the directory first, because it may not exist yet on first use. The quality
			// argument of 100 has no effect for PNG, which is lossless, and the stream is closed
			// in finally on every path.
			new File(fileUrl).getParentFile().mkdirs();
			fos = new FileOutputStream(fileUrl);
			if (fos!=null)
			{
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
}
