/*
 * Shows a one-line message dialog sized to the screen; a tap anywhere on its view cancels it.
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
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 显示一行文字提示的对话框; a tap on it closes it.
 */
public class DialogTrip extends Dialog {

	/** 提示文字 */
	private String notifyMsg = null;
	private Context context;

	public DialogTrip(Context context, String msg) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.notifyMsg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_trip, null);
		setContentView(view);

		TextView msg_tv = (TextView) view.findViewById(R.id.dialog_title_trip);
		msg_tv.setText(notifyMsg);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		/** 设定尺寸大小 */
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// The text size follows the screen height, 54 px at 1920 px: a 1280 px screen gives 36 px.
		// Integer arithmetic truncates the result.
		msg_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, d.heightPixels * 54 / 1920);
		// 876/1080 of the width, multiplied before dividing so integer division keeps the
		// fraction: a 720 px screen gives 584.
		lp.width = d.widthPixels * 876 / 1080;
		dialogWindow.setAttributes(lp);
	}
}
