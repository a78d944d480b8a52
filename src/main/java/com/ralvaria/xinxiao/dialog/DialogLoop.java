/*
 * Shows a centred waiting dialog whose text can be changed while it is open. The text from the
 * constructor or from ChangeShowText is applied when init builds the view in onCreate.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 等待对话框: a turning wheel with one line of text, shown while a device operation runs.
 */
public class DialogLoop extends Dialog {
	private Context context;
	/** 提示文字 */
	private String showText = null;
	private TextView tv_looptrip = null;

	public DialogLoop(Context context, String text) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.showText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loopwait, null);
		setContentView(view);
		tv_looptrip = (TextView) view.findViewById(R.id.tv_looptrip);
		// A null text leaves the layout's own text in place.
		if (showText != null) {
			tv_looptrip.setText(showText);
		}

		/** 设定尺寸大小 */
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// 81% of the screen width, truncated: 1080 px gives 874.
		lp.width = (int) (d.widthPixels * 0.81);
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Changes the shown text, also while the dialog is open.
	 */
	public void ChangeShowText(String text) {
		// Stored as well, so text set before the dialog is first shown is applied by init.
		showText = text;
		if (tv_looptrip != null) {
			tv_looptrip.setText(text);
		}
	}
}
