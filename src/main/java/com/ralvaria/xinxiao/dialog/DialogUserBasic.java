/*
 * Shows a bottom-anchored sheet of three tappable text rows. Each row's label can be replaced at
 * construction, and each tap is forwarded to a UserBaiscClickListener. When the dialog is created,
 * init inflates the layout and overrides each label given as non-null. It then attaches a click
 * handler to every row, places the window at the bottom at full width, and hides the second row if
 * asked to.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 	修改用户的基本资料
 * 
 *
 */
public class DialogUserBasic extends Dialog {

	/**
	 * These are the labels for the three rows; a null label keeps the text the layout already
	 * defines.
	 */
	private String top1Str = null;
	private String top2Str = null;
	private String bottomStr = null;

	private TextView tv_top1_userpic = null;
	private TextView tv_top2_userpic = null;
	private TextView tv_bottom_userpic = null;

	
	private Context context;
	private UserBaiscClickListener onClickListener;
	/**
	 * It defaults to false, so only the five-argument constructor can hide the second row.
	 */
	private boolean dimissSecondBtn; /* 决定是否隐藏第二个按钮 */
	

	/**
	 * Keeps the layout's own labels for all three rows and shows every row.
	 */
	public DialogUserBasic(Context context) {
		super(context, R.style.SelectDialog);
		this.context = context;
	}

	public DialogUserBasic(Context context, String top1, String top2,
			String bottom) {
		super(context, R.style.SelectDialog);
		this.context = context;
		this.top1Str = top1;
		this.top2Str = top2;
		this.bottomStr = bottom;
	}

	public DialogUserBasic(Context context, String top1, String top2,
			String bottom, boolean dismissSecondButton) {
		super(context, R.style.SelectDialog);
		this.context = context;
		this.top1Str = top1;
		this.top2Str = top2;
		this.bottomStr = bottom;
		this.dimissSecondBtn = dismissSecondButton;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/** 导入当前的布局 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_userbasic, null);
		setContentView(view);

		tv_top1_userpic = (TextView) view.findViewById(R.id.tv_top1_userpic);
		/* 设置字样 */
		if (this.top1Str != null) {
			tv_top1_userpic.setText(this.top1Str);
		}
		tv_top2_userpic = (TextView) view.findViewById(R.id.tv_top2_userpic);
		/* 设置字样 */
		if (top2Str != null) {
			tv_top2_userpic.setText(top2Str);
		}
		tv_bottom_userpic = (TextView) view
				.findViewById(R.id.tv_bottom_userpic);
		/* 设置字样 */
		if (bottomStr != null) {
			tv_bottom_userpic.setText(bottomStr);
		}

		/* 文字的监听 */
		tv_top1_userpic.setOnClickListener(new clickListener());
		tv_top2_userpic.setOnClickListener(new clickListener());
		tv_bottom_userpic.setOnClickListener(new clickListener());

		/* 设置窗口的大小及位置 */
		Window dialogWindow = getWindow();
		 dialogWindow.setGravity(Gravity.BOTTOM); // 底部
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.setWindowAnimations(R.style.SelectDialogAnimation);

		/** 决定第二个按钮是否去掉, 如果设置为了true */
		if (dimissSecondBtn) {
			
			// The row is hidden after its handler is attached; a GONE view takes no taps, so
			// doTop2 cannot fire.
			tv_top2_userpic.setVisibility(View.GONE);
		}

	}



	/** 添加点击监听 */
	public void addUserBaiscClickListener(UserBaiscClickListener listener) {
		// Only one listener is kept, and replacing it drops the old one. With none set, taps are
		// ignored.
		onClickListener = listener;
	}

	public interface UserBaiscClickListener {
		public void doTop1();

		public void doTop2();

		public void doBottom();
	}

	/** 监听点击事件 */
	private class clickListener implements View.OnClickListener {
		/**
		 * Dispatches by view id to the matching callback; the dialog stays open unless the
		 * listener closes it.
		 */
		@Override
		public void onClick(View v) {

			if (onClickListener != null) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_top1_userpic:
					onClickListener.doTop1();
					break;
				case R.id.tv_top2_userpic:
					onClickListener.doTop2();
					break;
				case R.id.tv_bottom_userpic:
					onClickListener.doBottom();
					break;
				}
			}
		}
	}

}
