/*
 * Shows a dialog with up to two lines of message text, sized to the screen. The messages are fixed
 * at construction, because nothing else writes them. When the dialog is created, init inflates the
 * layout and fills or hides each text view. It then scales the font sizes, the margins and the
 * window size from the display metrics.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 显示两行文字提示的对话框
 *
 */
public class DialogTrip2Text extends Dialog{

	/** 两行提示文字 */
	private String notifyFirstMsg = null;
	private String notifSecMsg = null;
	
	private TextView firstmsg_tv = null;
	private TextView secmsg_tv = null;
	private Context context;

	/**
	 * Both messages stay null, so init hides both text views and the sized window opens with no
	 * text.
	 */
	public DialogTrip2Text(Context context) {
	
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	/**
	 * A null message hides its line with GONE instead of showing empty text.
	 */
	public DialogTrip2Text(Context context,String firstmsg,String secmsg) {
		super(context, R.style.CustomDialog);
		this.context = context;
		
		this.notifyFirstMsg = firstmsg;
		this.notifSecMsg = secmsg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_trip2text, null);
		setContentView(view);

		firstmsg_tv = (TextView) view.findViewById(R.id.tv_trip2text_err_text);

		if (notifyFirstMsg != null) {
			firstmsg_tv.setText(notifyFirstMsg);
		} else {
			firstmsg_tv.setVisibility(View.GONE);
		}

		secmsg_tv = (TextView) view.findViewById(R.id.tv_trip2text_err_reinput);
		if (notifSecMsg != null) {
			
			secmsg_tv.setText(notifSecMsg);
		} else {
			secmsg_tv.setVisibility(View.GONE);
		}

		/** 设定尺寸大小 */
		Window dialogWindow = getWindow();
		// Every size below scales a 1080x1920 reference to the real display, multiplying first and
		// then dividing with integer truncation. On a 720x1280 screen the text size is
		// 1280*54/1920 = 36 px and the left margin is 720*40/1080 = 26 px.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取分辨率
		
		/* 设定文字的大小 */
		firstmsg_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,d.heightPixels*54/1920);
		// The cast needs each text view's parent in the layout to be a LinearLayout; any other
		// parent type makes this line throw ClassCastException.
		LinearLayout.LayoutParams tv_firstmsg_params = (LinearLayout.LayoutParams) firstmsg_tv.getLayoutParams();
		tv_firstmsg_params.leftMargin = d.widthPixels*40/1080;
		firstmsg_tv.setLayoutParams(tv_firstmsg_params);
		
		secmsg_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.heightPixels*54/1920);
		LinearLayout.LayoutParams tv_secmsg_params = (LinearLayout.LayoutParams) secmsg_tv.getLayoutParams();
		tv_secmsg_params.topMargin = d.heightPixels*40/1920;
		secmsg_tv.setLayoutParams(tv_secmsg_params);
		
		/* 设定对话框的宽高*/
		lp.width = d.widthPixels * 876 / 1080; // 宽度
		// The height is a fixed 350/1920 share of the screen whether or not a line is hidden, e.g.
		// 1280*350/1920 = 233 px.
		lp.height = d.heightPixels * 350/1920; // 高度
		dialogWindow.setAttributes(lp);
	}


	

}
