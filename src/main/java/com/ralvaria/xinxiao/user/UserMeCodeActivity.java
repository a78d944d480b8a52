/*
 * Shows the user's QR code image, keyed by the mobile number from LocalShareInfo, and lets the
 * user share a screenshot of the screen to Weibo, WeChat, QQ or QZone. Deferred work runs through
 * one main-thread Handler keyed by the CMD_ constants. onCreate first tries the code image cached
 * on external storage, and only when that fails posts CMD_GET_CODE, which downloads the image and
 * writes it back to the same cache path. A separate polling message sizes the two text rows once
 * layout has measured them. The share button takes a screenshot and then opens DialogCodeShare,
 * whose choice posts one of the four platform messages.
 */
package com.ralvaria.xinxiao.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.ScreenShot;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogCodeShare.CodeShareClickListener;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader;
import com.ralvaria.xinxiao.util.AsyncBitmapLoader.ImageCallBack;
import com.ralvaria.xinxiao.util.DisplayMetricsUtil;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.io.FileOutputStream;
import java.util.HashMap;

public class UserMeCodeActivity extends BaseFragmentActivity {
	private DisplayMetrics dm = null;
	/**
	 * Filled once in onCreate by setFactHeight, from the screen height in dm minus the height
	 * DisplayMetricsUtil reports as used.
	 */
	private int factHeight = 0;
	
	private LinearLayout usercode_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;

	private ImageView iv_usercode_img = null;
	private LinearLayout ll_usercode_txt1 = null;
	private LinearLayout ll_usercode_txt2 = null;
	private TextView tv_usercode_txt1 = null;
	private TextView tv_usercode_txt2 = null;
	private Button bt_usercode_btn = null;
	
	/**
	 * myCodeUrl holds the last download URL built by showMyCode; myCodeFile holds the per-mobile
	 * cache path set by showLocalPic.
	 */
	private String myCodeUrl = null;
	private String myCodeFile = null;
	
	/**
	 * Message codes for uiHandle; each value must stay distinct, because handleMessage picks the
	 * action by msg.what alone.
	 */
	private final int CMD_INIT_SIZE = 1;
	private final int CMD_GET_CODE = 2;
	private final int CMD_SHARE_WEIBO = 3;
	private final int CMD_SHARE_WEIXIN = 4;
	private final int CMD_SHARE_QQ = 5;
	private final int CMD_SHARE_QQ_ZONE = 6;
	private final int CMD_START_SHARE = 7;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so the
	 * no-argument Handler binds to the main looper and every case below may touch views directly.
	 */
	private Handler uiHandle = new Handler(){
		public void handleMessage(Message msg) {
		  	switch(msg.what){
				case CMD_INIT_SIZE:
					IndentViewSize();
					break;
				case CMD_GET_CODE:
					showMyCode();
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
				case CMD_START_SHARE:
					// The button is re-enabled as soon as the dialog opens, so it stays disabled
					// only during the 20 ms between the screenshot and this message.
					bt_usercode_btn.setEnabled(true);
					doShare();
					break;
		  	}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_me_code);
	
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setFactHeight();
		
		// The translucent status and navigation flags exist only from API 19, hence the version
		// check.
		if(Build.VERSION.SDK_INT>=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 }
		
		usercode_title_bar = (LinearLayout)findViewById(R.id.usercode_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);

		iv_usercode_img = (ImageView)findViewById(R.id.iv_usercode_img);
		tv_usercode_txt1 = (TextView)findViewById(R.id.tv_usercode_txt1);
		ll_usercode_txt1 = (LinearLayout)findViewById(R.id.ll_usercode_txt1);
		tv_usercode_txt2 = (TextView)findViewById(R.id.tv_usercode_txt2);
		ll_usercode_txt2 = (LinearLayout)findViewById(R.id.ll_usercode_txt2);
		// Both text rows stay invisible until IndentViewSize has scaled their text to the row
		// height, so the default-size text is never shown.
		ll_usercode_txt1.setVisibility(View.INVISIBLE);
		ll_usercode_txt2.setVisibility(View.INVISIBLE);
		bt_usercode_btn = (Button)findViewById(R.id.bt_usercode_btn);
		
		tv_usertitle_title.setText("我的二维码");
		tv_usertitle_btn.setVisibility(View.GONE);
		// Hidden until showLocalPic or showMyCode has a bitmap to put in it.
		iv_usercode_img.setVisibility(View.INVISIBLE);
		showLocalPic();
		setViewClick();
		
		// Layout has not measured anything yet inside onCreate, so the first size check is delayed
		// 100 ms; IndentViewSize reposts itself until the heights are known.
		uiHandle.sendEmptyMessageDelayed(CMD_INIT_SIZE, 100);
	}
         
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void setFactHeight(){
		DisplayMetricsUtil util = new DisplayMetricsUtil();
		factHeight = dm.heightPixels - util.getUsedHeight(UserMeCodeActivity.this);
	}
	
	private void setViewClick(){
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bt_usercode_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Disabling the button blocks a second tap from starting another screenshot while
				// this one is pending; it is enabled again by CMD_START_SHARE or by the dialog's
				// delete action.
				bt_usercode_btn.setEnabled(false);
				// The screenshot is taken before the dialog opens, so the captured image shows the
				// code screen without the dialog over it.
				ScreenShot.fullShoot(UserMeCodeActivity.this, "mecodeshare");	
				uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 20);
			}
		});
	}

	private void doShare() {
		// The listener is attached after show(); each platform choice only posts a message with a
		// 10 ms delay, so the share call runs in a later handler pass.
		DialogCodeShare dialog = new DialogCodeShare(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addCodeShareClickListener(new CodeShareClickListener(){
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
				// The only callback here that closes the dialog, and it also restores the share
				// button.
				dialog.cancel(); 
				bt_usercode_btn.setEnabled(true);
			}
		});		
	}
	
	  private void shareWeibo() {
	        // Sends the fixed title text as the post text, together with the image file under the
	        // xinxiao folder in external storage.
	        ShareParams sp = new ShareParams();
	        sp.setText("我的心晓二维码");
	        String fileUrl = Environment.getExternalStorageDirectory()
	                .getAbsolutePath() + "/xinxiao/mecodeshare.png";
	        sp.setImagePath(fileUrl);

	        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
	        // Every listener callback only prints the outcome, so a failed share leaves no trace
	        // on screen.
	        weibo.setPlatformActionListener(new PlatformActionListener() {

	            public void onError(Platform arg0, int arg1, Throwable arg2) {
	            	System.out.println("weibo onError");
	            }

	            public void onComplete(Platform arg0, int arg1,
	                    HashMap<String, Object> arg2) {
	            	System.out.println("weibo onComplete");
	            }

	            public void onCancel(Platform arg0, int arg1) {
	            	System.out.println("weibo onCancel");
	            }
	        });

	        weibo.share(sp);
	    }
	  
	    private void shareWeixin() {
	        ShareParams sp = new ShareParams();
	        sp.setTitle("我的心晓二维码");
	        // SHARE_IMAGE makes the WeChat share carry the image file itself rather than a link.
	        sp.setShareType(Platform.SHARE_IMAGE);
	        String fileUrl = Environment.getExternalStorageDirectory()
	                .getAbsolutePath() + "/xinxiao/mecodeshare.png";
	        sp.setImagePath(fileUrl);
	        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
	        weixin.setPlatformActionListener(new PlatformActionListener() {

	            public void onError(Platform arg0, int arg1, Throwable arg2) {
	            	System.out.println("wx onError"+arg1);
	            }
	            public void onComplete(Platform arg0, int arg1,
	                    HashMap<String, Object> arg2) {
	            	System.out.println("wx onComplete");
	            }
	            public void onCancel(Platform arg0, int arg1) {
	            	System.out.println("wx onCancel");
	            }
	        });
	        weixin.share(sp);	  
	    }
	    
	    private void shareQQZone() {
	        ShareParams sp = new ShareParams();
	        sp.setTitle("我的心晓二维码");
	        // QZone is also given a title link, site name and site URL alongside the title, text
	        // and image.
	        sp.setTitleUrl("http://www.qrcode-share.example");
	        sp.setText("我的心晓二维码");
	        String fileUrl = Environment.getExternalStorageDirectory()
	                .getAbsolutePath() + "/xinxiao/mecodeshare.png";
	        sp.setImagePath(fileUrl);
	        sp.setSite("心晓");
	        sp.setSiteUrl("http://www.qrcode-share.example");

	        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
	        qzone.setPlatformActionListener(new PlatformActionListener() {

	            public void onError(Platform arg0, int arg1, Throwable arg2) {
	            	System.out.println("qqzone onError");
	            }

	            public void onComplete(Platform arg0, int arg1,
	                    HashMap<String, Object> arg2) {
	            	System.out.println("qqzone onComplete");
	            }

	            public void onCancel(Platform arg0, int arg1) {
	            	System.out.println("qqzone onCancel");
	            }
	        });
	        qzone.share(sp);
	    }

	    private void shareQQ() {
	        ShareParams sp = new ShareParams();
	        // The QQ share sets only the image path, with no title or text.
	        String fileUrl = Environment.getExternalStorageDirectory()
	                .getAbsolutePath() + "/xinxiao/mecodeshare.png";
	        sp.setImagePath(fileUrl);
	        Platform qq = ShareSDK.getPlatform(QQ.NAME);
	        qq.setPlatformActionListener(new PlatformActionListener() {

	            public void onError(Platform arg0, int arg1, Throwable arg2) {
	            	System.out.println("qq onError");
	            }

	            public void onComplete(Platform arg0, int arg1,
	                    HashMap<String, Object> arg2) {
	            	System.out.println("qq onComplete");
	            }

	            public void onCancel(Platform arg0, int arg1) {
	            	System.out.println("qq onCancel");
	            }
	        });
	        qq.share(sp);
	    }
	    
    // Retries until the text rows have been measured, then sizes the text to their height
    private void IndentViewSize(){
		int height_1 = ll_usercode_txt1.getMeasuredHeight();
		int height_2 = ll_usercode_txt2.getMeasuredHeight();
		if(height_1 == 0 || height_2 == 0){
			uiHandle.sendEmptyMessageDelayed(CMD_INIT_SIZE, 100);
		}
		else{
			// Text is sized in raw pixels to 80% of the row height, so a row measured at 50 px
			// gets 40 px text, leaving 10 px of room for the font's padding.
			tv_usercode_txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_1*0.8f);
			tv_usercode_txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, height_2*0.8f);
			ll_usercode_txt1.setVisibility(View.VISIBLE);
			ll_usercode_txt2.setVisibility(View.VISIBLE);
		}
	}
    
	private void showMyCode(){
		String mobile = LocalShareInfo.getMobile(this);
		// The stored mobile number is appended as the id query value; if it is empty the request
		// still goes out, with an empty id.
		String url = "http://203.0.113.24/QRCode.ashx?type=user&id="+mobile+"&size=12";
		myCodeUrl = url;
		System.out.println("UserMeCodeActivity showMyCode url:"+url);
		try{
			AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
			// The ImageView here is a throwaway that only satisfies the loader's signature; the
			// result is placed into iv_usercode_img in both paths below.
			ImageView imageView = new ImageView(this);
			Bitmap bitmap = bitmapLoad.loadBitmap(imageView,url,new ImageCallBack(){
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					System.out.println("UserMeCodeActivity showMyCode load OK");
					iv_usercode_img.setImageBitmap(bitmap);
					iv_usercode_img.setVisibility(View.VISIBLE);
					savePic(bitmap);
				}
			});
			// A non-null return means the loader already had the bitmap; in both this path and the
			// callback the bitmap is shown and saved.
			if(bitmap!=null){
				System.out.println("UserMeCodeActivity showMyCode set");
				iv_usercode_img.setImageBitmap(bitmap);
				iv_usercode_img.setVisibility(View.VISIBLE);
				savePic(bitmap);
			}
		}catch(java.lang.Exception e){
			e.printStackTrace();
		}		
	}
	
	private void showLocalPic(){
		// Uses the same per-mobile file name as savePic, so each mobile number has its own cached
		// code.
		String mobile = LocalShareInfo.getMobile(this);
		String fileUrl = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/xinxiao/mecode"+mobile+".png";
		try{
			myCodeFile = fileUrl;
			// decodeFile returns null when the file is missing or cannot be decoded; both that
			// case and an exception fall back to downloading after 20 ms.
			Bitmap bitmap = BitmapFactory.decodeFile(fileUrl);
	    	if(bitmap!=null){
				iv_usercode_img.setImageBitmap(bitmap);
				iv_usercode_img.setVisibility(View.VISIBLE);
	    	}
			else{
				uiHandle.sendEmptyMessageDelayed(CMD_GET_CODE, 20);
				System.out.println("showLocalPic fail send to server get code");
			}
		}catch(java.lang.Exception e){
			e.printStackTrace();
			uiHandle.sendEmptyMessageDelayed(CMD_GET_CODE, 20);
			System.out.println("showLocalPic fail send to server get code");
		}
	}
	
	/**
	 * Writes to the same path that showLocalPic reads, so later visits skip the network. The
	 * /xinxiao folder is made when missing; if writing fails, the exception is only printed, and
	 * the image still stays on screen.
	 */
	private void savePic(Bitmap b){
		String mobile = LocalShareInfo.getMobile(this);
		String fileUrl = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/xinxiao/mecode"+mobile+".png";
		try {
            // getParentFile is the xinxiao folder; mkdirs does nothing when it already exists.
            new java.io.File(fileUrl).getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(fileUrl);
            if (null != fos) {
                try {
                    // PNG is lossless, so the quality value of 100 is ignored and the QR code is
                    // stored exactly.
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the file handle even when compress or flush
                    // throws.
                    fos.close();
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
	}
}
