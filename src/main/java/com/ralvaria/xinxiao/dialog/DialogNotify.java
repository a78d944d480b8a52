/*
 * Shows a small notice dialog with up to two lines of text and an optional image, hiding any part
 * that was not supplied. The static sDialog holds the latest instance; onCreate, and also the
 * one-argument constructor, cancel a previous instance that is still showing, so a new notice
 * replaces the old one on screen. init sizes the text, margins and window in proportion to a
 * 1080x1920 reference screen.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 信息提示
 */
public class DialogNotify extends Dialog {
	/**
	 * Shared by every instance; it keeps the most recently created dialog so that the next one can
	 * cancel it.
	 */
	private static DialogNotify sDialog;
	private Context context;
	private String notifyFirstMsg = null;//显示的第一条消息 比如:无法保持连接
	private String notifSecMsg = null;//显示的第二条如果有 比如:请重新尝试
	private TextView firstmsg_tv = null;
	private TextView secmsg_tv = null;
	private ImageView imageView = null;
	/**
	 * -1 means no image, and the image view is hidden.
	 */
	private int imageId = -1;//显示的图像

	/**
	 * Only this constructor cancels a showing dialog at once; the others wait for onCreate. Both
	 * messages stay null here, so both text views are hidden.
	 */
	public DialogNotify(Context context) {  //在oncreate（）函数之前执行
		super(context, R.style.CustomDialog);
		if (null != sDialog && sDialog.isShowing()) {
			sDialog.cancel();
		}
		sDialog = this;
		this.context = context;
	}
	
	public DialogNotify(Context context,String firstmsg,String secmsg) {  //在oncreate（）函数之前执行
		super(context, R.style.CustomDialog);
		this.context = context;
		notifyFirstMsg = firstmsg;
		notifSecMsg = secmsg;
	}
	
	public DialogNotify(Context context,String firstmsg,String secmsg,int imgid) {  //在oncreate（）函数之前执行
		super(context, R.style.CustomDialog);
		this.context = context;
		notifyFirstMsg = firstmsg;
		notifSecMsg = secmsg;
		imageId = imgid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs when this dialog is first created for showing, so any earlier notice still visible
		// is cancelled and this one becomes the tracked instance.
		if (null != sDialog && sDialog.isShowing()) {
			sDialog.cancel();
		}
		sDialog = this;
		init();
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_notice, null);
		setContentView(view);
		
		firstmsg_tv = (TextView) view.findViewById(R.id.tv_ntf_err_text);
		if(notifyFirstMsg != null){
		       firstmsg_tv.setText(notifyFirstMsg);
		}else{
		       firstmsg_tv.setVisibility(View.GONE);
		}
		
		secmsg_tv = (TextView) view.findViewById(R.id.tv_ntf_err_reinput);
		if(notifSecMsg != null){
		       secmsg_tv.setText(notifSecMsg);
		}else{
		       secmsg_tv.setVisibility(View.GONE);
		}
		
		imageView = (ImageView) view.findViewById(R.id.iv_ntf_err_image);
		if(imageId != -1){
		    imageView.setBackgroundResource(imageId);
		}else{
		    imageView.setVisibility(View.GONE);
		}

		Window dialogWindow = getWindow();

		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		
		// Text is 54 pixels on a 1920-high screen; on 2400 pixels it is 2400*54/1920 = 67, since
		// integer division truncates.
		firstmsg_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.heightPixels * 54 / 1920);
		LinearLayout.LayoutParams tv_firstmsg_params = (LinearLayout.LayoutParams) firstmsg_tv.getLayoutParams();
		tv_firstmsg_params.leftMargin = d.widthPixels * 40 / 1080;
		firstmsg_tv.setLayoutParams(tv_firstmsg_params);
		
		secmsg_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.heightPixels * 54 / 1920);
		LinearLayout.LayoutParams tv_secmsg_params = (LinearLayout.LayoutParams) secmsg_tv.getLayoutParams();
		tv_secmsg_params.topMargin = d.heightPixels * 40 / 1920;
		secmsg_tv.setLayoutParams(tv_secmsg_params);
		
		// Window is 876/1080 of the screen width and 350/1920 of its height, for example 1168
		// pixels wide on a 1440-pixel-wide screen.
		lp.width = d.widthPixels * 876 / 1080; 
		lp.height = d.heightPixels * 350 / 1920;
	 
		dialogWindow.setAttributes(lp);
	}
}
