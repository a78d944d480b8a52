/*
 * Shows the signed-in user's QR code and lets the user share a screenshot of it. onCreate first
 * tries a cached PNG named after the stored mobile number. If that fails, it posts CMD_GET_CODE,
 * and showMyCode fetches the image from the server, shows it and has savePic write it to that same
 * cache path. The share button takes a screenshot named friendcodeshare, then opens
 * DialogCodeShare. Each platform choice sends the image at xinxiao/friendcodeshare.png. The
 * network fetch, the dialog and each share call run as delayed messages through uiHandle on the
 * main thread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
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
import com.ralvaria.xinxiao.view.AutoSizeTextView;

import java.io.FileOutputStream;
import java.util.HashMap;

public class FriendMyCodeActivity extends BaseFragmentActivity {
	
	/**
	 * Filled once in onCreate before setFactHeight reads heightPixels from it.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Screen height minus the height DisplayMetricsUtil reports as used. For example, 1920 - 120 =
	 * 1800.
	 */
	private int factHeight = 0;
	private LinearLayout friendmycode_title_bar = null;
	private LinearLayout ll_usertitle_head = null;
	private LinearLayout ll_usertitle_leftimg = null;
	private LinearLayout ll_usertitle_rightimg = null;
	private TextView iv_usertitle_returnback = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private ImageView iv_image_friendmycode = null;
	private AutoSizeTextView tv_txt1_friendmycode = null;
	private AutoSizeTextView tv_txt2_friendmycode = null;
	private Button bt_sharebtn_friendmycode = null;
	
	
	/**
	 * Set to the last QR code URL requested by showMyCode.
	 */
	private String myCodeUrl = null;
	/**
	 * Set to the cache path that showLocalPic tried to decode.
	 */
	private String myCodeFile = null;
	
	/**
	 * Message codes for uiHandle. Each value must differ from the others, or the switch would run
	 * the wrong step.
	 */
	private final int CMD_GET_CODE = 1;
	private final int CMD_SHARE_WEIBO = 2;
	private final int CMD_SHARE_WEIXIN = 3;
	private final int CMD_SHARE_QQ = 4;
	private final int CMD_SHARE_QQ_ZONE = 5;
	private final int CMD_START_SHARE = 6;
	
	/**
	 * The Handler is built with no Looper argument while the activity is constructed, so it binds
	 * to the main thread. Each case can therefore touch views directly.
	 */
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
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
					// The button was disabled on tap; it is turned back on here, before the dialog
					// opens.
					bt_sharebtn_friendmycode.setEnabled(true);
					doShare();
					break;
					
				default:
					break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	//去除Action bar
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature because Android rejects window features
		// requested once content is set.
		setContentView(R.layout.friend_my_code);
		
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run after getMetrics fills dm, since the height is computed from dm.heightPixels.
		setFactHeight();
		
		// On API 19 and above, the status and navigation bars are made translucent, so the layout
		// extends behind them.
		if(Build.VERSION.SDK_INT >= 19)
		{
			Window window = getWindow();  
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		friendmycode_title_bar = (LinearLayout)findViewById(R.id.friendmycode_title_bar);
		ll_usertitle_head = (LinearLayout)findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout)findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout)findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView)findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView)findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView)findViewById(R.id.tv_usertitle_btn);

		iv_image_friendmycode = (ImageView)findViewById(R.id.iv_image_friendmycode);
		tv_txt1_friendmycode = (AutoSizeTextView)findViewById(R.id.tv_txt1_friendmycode);
		tv_txt2_friendmycode = (AutoSizeTextView)findViewById(R.id.tv_txt2_friendmycode);
		bt_sharebtn_friendmycode = (Button)findViewById(R.id.bt_sharebtn_friendmycode);
		
		tv_usertitle_title.setText("我的二维码");
		tv_usertitle_btn.setVisibility(View.GONE);
		// The image stays hidden until showLocalPic or showMyCode has a bitmap to put in it.
		iv_image_friendmycode.setVisibility(View.INVISIBLE);
		
		this.showLocalPic();
		setViewClick();
    }
    
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    public void onResume()
    {
        super.onResume();
    }
    
    public void onPause()
    {
        super.onPause();
    }
    
    private void setFactHeight()
    {
    	DisplayMetricsUtil dmu = new DisplayMetricsUtil();
    	int usedHeight = dmu.getUsedHeight(FriendMyCodeActivity.this);
    	factHeight = dm.heightPixels - usedHeight;
    }
    
    private void setViewClick() 
    {
		ll_usertitle_leftimg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				FriendMyCodeActivity.this.finish();
			}
		});
    	
		bt_sharebtn_friendmycode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Disabling the button blocks repeat taps while the screenshot and dialog are
				// pending. The 20 ms delay opens the dialog only after fullShoot has returned.
				bt_sharebtn_friendmycode.setEnabled(false);
				ScreenShot.fullShoot(FriendMyCodeActivity.this, "friendcodeshare");
				uiHandle.sendEmptyMessageDelayed(CMD_START_SHARE, 20);
			}
		});
    }
    
    private void doShare() {
		// Each platform callback posts a message 10 ms later instead of sharing directly. Delete
		// cancels the dialog and enables the share button.
		final DialogCodeShare d = new DialogCodeShare(FriendMyCodeActivity.this);
		d.setCanceledOnTouchOutside(true);
		d.show();
		
		d.addCodeShareClickListener(new CodeShareClickListener() {
			
			@Override
			public void doWeixin() { //微信好友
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
				d.cancel();
				bt_sharebtn_friendmycode.setEnabled(true);
			}
		});
    }
    
    /**
     * Shares text plus the screenshot path to Sina Weibo. The listener only logs the outcome, so
     * errors and cancels are not shown to the user.
     */
    private void shareWeibo()
    {
		Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("我的心晓二维码");

		// Same path as the other share methods. It must match where the screenshot named
		// friendcodeshare ends up.
		String fileUrl = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xinxiao/")
				.append("friendcodeshare").append(".png").toString();        
        sp.setImagePath(fileUrl);

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform arg0, int arg1, Throwable arg2)
            {
            	System.out.println("weibo onError");
            }

            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
            {
            	System.out.println("weibo onComplete");
            }

            public void onCancel(Platform arg0, int arg1)
            {
            	System.out.println("weibo onCancel");
            }
        });
 
        weibo.share(sp);
    }
    
    private void shareWeixin()
    {
		Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("我的心晓二维码");
        // WeChat needs SHARE_IMAGE for a share that consists of an image file with a title.
        sp.setShareType(Platform.SHARE_IMAGE);

		String fileUrl = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xinxiao/")
				.append("friendcodeshare").append(".png").toString();
        
        sp.setImagePath(fileUrl);

        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(new PlatformActionListener() {
       
            public void onError(Platform arg0, int arg1, Throwable arg2)
            {
            	System.out.println("wx onError");
            }

   
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) 
            {
            	System.out.println("wx onComplete");
            	
            }
 
            public void onCancel(Platform arg0, int arg1) 
            {
            	System.out.println("wx onCancel");
            }
        });
 
    	weixin.share(sp);
    }
    
    /**
     * Sends a title, a title URL, a text, a site name and a site URL along with the screenshot to
     * QZone.
     */
    private void shareQQZone()
    {
    	Platform.ShareParams sp = new Platform.ShareParams();
    	sp.setTitle("我的心晓二维码");
        sp.setTitleUrl("http://www.sharehost.example");
        sp.setText("我的心晓二维码");
       
        String fileUrl = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xinxiao/")
				.append("friendcodeshare").append(".png").toString();        
        sp.setImagePath(fileUrl);
        
        sp.setSite("心晓");
        sp.setSiteUrl("http://www.sharehost.example");

        Platform qzonePlatform = ShareSDK.getPlatform(QZone.NAME);
        qzonePlatform.setPlatformActionListener(new PlatformActionListener() {
           
            public void onError(Platform arg0, int arg1, Throwable arg2)
            {
            	System.out.println("qqzone onError");
            }

            
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
            {
            	System.out.println("qqzone onComplete");
            }

            
            public void onCancel(Platform arg0, int arg1)
            {
            	System.out.println("qqzone onCancel");
            }
        });
 
        qzonePlatform.share(sp);
    }
    
    /**
     * Sends only the screenshot path to QQ, with no title or text.
     */
    private void shareQQ()
    {
    	Platform.ShareParams sp = new Platform.ShareParams();
        String fileUrl = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xinxiao/")
				.append("friendcodeshare").append(".png").toString();        
        sp.setImagePath(fileUrl);

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
           
            public void onError(Platform arg0, int arg1, Throwable arg2)
            {
            	System.out.println("qq onError");
            }

           
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
            {
            	System.out.println("qq onComplete");
            }

           
            public void onCancel(Platform arg0, int arg1) 
            {
            	System.out.println("qq onCancel");
            }
        });
 
        qq.share(sp);
    }
    
    /**
     * Builds the QR code URL from the stored mobile number with a fixed size parameter.
     * AsyncBitmapLoader either returns a bitmap at once, when it is non-null, or calls imageLoad
     * later. Both paths show the image and call savePic, so the next onCreate can read it from the
     * cache.
     */
    private void showMyCode() 
    {
		String mobile = LocalShareInfo.getMobile(FriendMyCodeActivity.this);
		String url =  "http://203.0.113.24/QRCode.ashx?type=user&id=" + mobile + "&size=12";
		myCodeUrl = url;
		
		System.out.println("FriendMyCodeActivity showMyCode url:" + url);
		
		try 
		{
			AsyncBitmapLoader bitmapLoad = new AsyncBitmapLoader();
			// This ImageView is only passed to the loader and never attached. The callback updates
			// iv_image_friendmycode instead.
			ImageView imageView = new ImageView(FriendMyCodeActivity.this);

			/*
			 * url:图片url, CallBack：图片加载完毕的时候回调  处理加载的图，并且设置给imageview
			 */
			Bitmap bitmap = bitmapLoad.loadBitmap(imageView, url, new ImageCallBack() 
			{
				public void imageLoad(ImageView imageView, Bitmap bitmap) 
				{
					System.out.println("FriendMyCodeActivity showMyCode load OK");

					iv_image_friendmycode.setImageBitmap(bitmap);
					iv_image_friendmycode.setVisibility(View.VISIBLE);
					savePic(bitmap);
				}
			});

			if (bitmap != null) 
			{
				System.out.println("FriendMyCodeActivity showMyCode set");

				iv_image_friendmycode.setImageBitmap(bitmap);
				iv_image_friendmycode.setVisibility(View.VISIBLE);
				savePic(bitmap);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    private void showLocalPic()
    {
    	String mobile = LocalShareInfo.getMobile(FriendMyCodeActivity.this);
		// The cache path is xinxiao/mecode<mobile>.png on external storage; for mobile "123" that
		// is xinxiao/mecode123.png. savePic writes the same path, and the two must stay in sync.
		String fileUrl = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xinxiao/")
				.append("mecode").append(mobile).append(".png").toString();
		
		try 
		{
			myCodeFile = fileUrl;
			// decodeFile returns null when the file is missing or cannot be decoded. That case
			// falls through to a network fetch posted 20 ms later.
			Bitmap bmp = BitmapFactory.decodeFile(fileUrl);
			if (bmp != null)
			{
				iv_image_friendmycode.setImageBitmap(bmp);
				iv_image_friendmycode.setVisibility(View.VISIBLE);
			}
			else 
			{
				uiHandle.sendEmptyMessageDelayed(CMD_GET_CODE, 20);
				System.out.println("showLocalPic fail send to server get code");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception while reading the cache also falls back to fetching from the server.
			uiHandle.sendEmptyMessageDelayed(CMD_GET_CODE, 20);
			System.out.println("showLocalPic fail send to server get code");
		}
    }
    
	/**
	 * Writes the bitmap as PNG to the cache path that showLocalPic reads. Android ignores the
	 * quality value 100 for PNG, since PNG is lossless. Write errors are printed and dropped, and
	 * the finally block closes the stream whether or not the write succeeded.
	 */
	private void savePic(Bitmap b)
	{
		String mobile = LocalShareInfo.getMobile(FriendMyCodeActivity.this);
		String fileUrl = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/xinxiao/")
				.append("mecode").append(mobile).append(".png").toString();
		FileOutputStream fos= null;
		
		try 
		{
			new java.io.File(fileUrl).getParentFile().mkdirs();	// the app's folder may not exist yet
			fos = new FileOutputStream(fileUrl);
			if(fos!=null)
			{
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
