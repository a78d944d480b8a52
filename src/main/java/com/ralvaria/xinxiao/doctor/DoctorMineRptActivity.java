/*
 * Shows a yearly report web page, either for the signed-in user or for a friend identified by
 * mobile number, and lets the user share that report as an image. Setup builds the WebView URL
 * from the intent extras or from the stored session id, then wires the title bar. The share button
 * stacks a capture of the title bar above a full capture of the page, writes the result as a PNG
 * under external storage, and opens a share dialog only if that file exists. Each dialog choice
 * posts a message to uiHandle, which passes the same file path to one ShareSDK platform; the QZone
 * case also attaches a link derived from nowLoadUrl.
 */
package com.ralvaria.xinxiao.doctor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralvaria.xinxiao.BaseFragmentActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.dialog.DialogCodeShare;
import com.ralvaria.xinxiao.dialog.DialogCodeShare.CodeShareClickListener;
import com.ralvaria.xinxiao.util.LocalShareInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DoctorMineRptActivity extends BaseFragmentActivity {

	public static final String LoadUrl = "http://203.0.113.10:8001/YearReport.aspx";
	private WebView wb_ralvaria;
	/**
	 * Starts as the session form with no id; inintView either appends the id or replaces the whole
	 * value with the mobile form.
	 */
	private String nowLoadUrl = LoadUrl + "?sessionId=";
	/**
	 * Receives every URL the page navigates to through the WebViewClient set in inintView.
	 */
	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	
	//分享部分的view
	private LinearLayout ll_mine_share = null;
	private LinearLayout ll_mine_title = null;
	private LinearLayout ll_usertitle_head=null;
	private LinearLayout ll_usertitle_leftimg=null;
	private LinearLayout ll_usertitle_rightimg=null;
	private TextView iv_usertitle_returnback=null;
	private TextView tv_usertitle_title=null;
	private TextView tv_usertitle_btn=null;
	
	private final int CMD_START_SHARE = 3;
	private final int CMD_SHARE_WEIBO = 4;
	private final int CMD_SHARE_WEIXIN = 5;
	private final int CMD_SHARE_QQ = 6;
	private final int CMD_SHARE_QQ_ZONE = 7;
	
	/**
	 * The handler is created with the activity, so it is bound to the UI thread; share calls
	 * posted from the dialog run there after the click callback has returned.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_START_SHARE:
				ll_usertitle_rightimg.setEnabled(true);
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
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, because Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doctor_mine_report);
		
		// inintView must run first, because inintViewClick registers listeners on views that
		// inintView looks up.
		inintView();
		inintViewClick();
	}
	
	private void inintView() {
		
		String moble = getIntent().getStringExtra("friendmobile");
		String nikeName = getIntent().getStringExtra("friendnick");
		
		// A missing or empty friendmobile means the user's own report. The session id from the
		// uuid preferences is appended; if none is stored, nothing is appended and the URL ends in
		// sessionId=.
		if(moble==null || moble.equals("")) {
			String sessionId = getSharedPreferences("uuid",Activity.MODE_PRIVATE).getString("sessionid", "");
			nowLoadUrl += sessionId;
		}else {
			// For a friend's report the URL is rebuilt, e.g. mobile 123 gives
			// LoadUrl?mobile=123&type=mobile.
			nowLoadUrl = LoadUrl + "?mobile="+moble+"&type=mobile";
		}
		
		
		wb_ralvaria = (WebView) findViewById(R.id.wb_ralvaria);
		wb_ralvaria.getSettings().setJavaScriptEnabled(true);
		wb_ralvaria.loadUrl(nowLoadUrl);
		wb_ralvaria.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				loadHistoryUrls.add(url);
				return true;
			}
		});

		ll_mine_title = (LinearLayout) this.findViewById(R.id.ll_mine_title);
		ll_mine_share = (LinearLayout) this.findViewById(R.id.ll_mine_share);
		ll_usertitle_head = (LinearLayout) this.findViewById(R.id.ll_usertitle_head);
		ll_usertitle_leftimg = (LinearLayout) this.findViewById(R.id.ll_usertitle_leftimg);
		ll_usertitle_rightimg = (LinearLayout) this.findViewById(R.id.ll_usertitle_rightimg);
		iv_usertitle_returnback = (TextView) this.findViewById(R.id.iv_usertitle_returnback);
		tv_usertitle_title = (TextView) this.findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) this.findViewById(R.id.tv_usertitle_btn);
		// The title shows the friend's nickname with a suffix when one was passed, and the default
		// own-report title otherwise.
		if(nikeName != null && !nikeName.equals("")) {
			tv_usertitle_title.setText(nikeName + " 的2016");
		}else {
			tv_usertitle_title.setText("我的2016");
		}
		tv_usertitle_btn.setText("分享");
	}
	
	private void inintViewClick() {
		ll_usertitle_leftimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_usertitle_rightimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap overwrites one fixed file path, and each share method reads that same
				// file, so the file is the state shared between capture and sharing.
				Bitmap cacheBmp = add2Bitmap();
				String strFileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
				savePic(cacheBmp, strFileName);
				// savePic deletes the file when writing fails, so a missing file means there is no
				// image and no dialog is shown.
				if (!new java.io.File(strFileName).exists()) {
					return;
				}
				doShare();
			}
		});
	}

	/*
	 * 截图
	 */
	private static Bitmap captureWebView(WebView webView){
		
		// capturePicture records the whole page content, not just the visible part, so a long
		// report comes out as one tall image.
		Picture snapShot = webView.capturePicture();
		
		// createBitmap throws on a zero width or height, so each dimension is raised to at least
		// 1, for example while the page has not loaded yet.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, snapShot.getWidth()), Math.max(1, snapShot.getHeight()), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		return bmp;
	}
	
	/*
	 * 标题与网页截图上下拼接成一张图片
	 */
	private Bitmap add2Bitmap() {
		// The background is applied only for the capture, so the title image is opaque. It is
		// reset to transparent right after, and moving either call past the captures changes the
		// saved image or the screen.
		ll_mine_title.setBackground(getResources().getDrawable(R.drawable.mainbackground));
		//获取title
		Bitmap cacheBmp1 = viewToBitmap(ll_mine_title, ll_mine_title.getWidth(),ll_mine_title.getHeight());
		//获取共享区域
		Bitmap cacheBmp2 = captureWebView(wb_ralvaria);
		
		ll_mine_title.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		
		// The result takes the title's width and the sum of both heights. E.g. a 1080x150 title
		// and a 1080x3000 page give 1080x3150, with the page drawn from y=150; any part of the
		// page wider than the title is cut off on the right.
		int ww = cacheBmp1.getWidth();
		int hh = cacheBmp1.getHeight() + cacheBmp2.getHeight();
		//合并成一整块图片,重新绘制
		Bitmap bmp = Bitmap.createBitmap(ww, hh, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		// draw the title on top and the web page below it
		canvas.drawBitmap(cacheBmp1, 0, 0, null);
		canvas.drawBitmap(cacheBmp2, 0, cacheBmp1.getHeight(), null);

		return bmp;
	}
	private static void savePic(Bitmap b, String strFileName) {
		try {
			new java.io.File(strFileName).getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(strFileName);
			if (null != fos) {
				try {
					// PNG is lossless, so the quality value of 100 does not affect the output.
					b.compress(CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any partial file is removed, so a caller that tests for the file's existence sees
			// the failure.
			new java.io.File(strFileName).delete();
		}
	}
	/*
	 * 控件转为图片
	 */
	private static Bitmap viewToBitmap(View view, int viewWidth, int viewHeight) {
		// The view is laid out at the origin with the passed size, so the drawing cache matches
		// the width and height that add2Bitmap reads.
		view.layout(0, 0, viewWidth, viewHeight);
		view.buildDrawingCache();
		// The view's own cached bitmap is returned, not a new one.
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	/**
	 * 显示分享
	 */
	private void doShare() {
		// A new dialog is built on each call. Each platform choice posts a message with a 10 ms
		// delay, so the share runs later on uiHandle's thread rather than inside the dialog
		// callback.
		final DialogCodeShare dialog = new DialogCodeShare(DoctorMineRptActivity.this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addCodeShareClickListener(new CodeShareClickListener() {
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
				// Cancel closes the dialog and re-enables the share button.
				dialog.cancel();
				ll_usertitle_rightimg.setEnabled(true);
			}
		});
	}
	
	/**
	 * 分享微博
	 */
	private void shareWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Weibo receives text plus the saved image path, and that file must already exist from the
		// share-button click.
		sp.setText("年度报告分享");// 分享的文本
		String strFileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(strFileName);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// These callbacks only print the outcome to standard output and change no state.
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

	/**
	 * 分享微信朋友圈
	 */
	private void shareWeixin() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("年度报告分享");// 分享标题
		// Moments is sent as an image share with a title and the same saved file.
		sp.setShareType(Platform.SHARE_IMAGE);// 分享图片
		String strFileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(strFileName);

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

	/**
	 * 分享QQ空间
	 */
	private void shareQQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();

		// A session-based URL is not shared as it is. It is replaced by the mobile form using the
		// number from LocalShareInfo, e.g. LoadUrl?sessionId=abc becomes
		// LoadUrl?mobile=123&type=mobile, while a friend's mobile URL is kept unchanged.
		String shareUrl = nowLoadUrl.startsWith(LoadUrl + "?sessionId=") ? LoadUrl + "?mobile=" + LocalShareInfo.getMobile(this) + "&type=mobile" : nowLoadUrl;
		sp.setTitle("年度度报告分享");// 分享标题
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setText("年度度报告分享");// 分享文字
		String strFileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		sp.setImagePath(strFileName);
		sp.setSite("心晓");
		// The same link serves both as the title link and as the site link.
		sp.setSiteUrl(shareUrl);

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

		// 执行分享
		qzone.share(sp);
	}
	
	/**
	 * 分享QQ好友
	 */
	private void shareQQ() {
		Platform.ShareParams sp = new Platform.ShareParams();

		String strFileName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/quarterreportshare.png";
		// QQ friends receive only the saved image, with no text or title.
		sp.setImagePath(strFileName);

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

		// 执行分享
		qq.share(sp);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first, and closes the activity only when there
		// is no page left to go back to.
		if (wb_ralvaria.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			wb_ralvaria.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
