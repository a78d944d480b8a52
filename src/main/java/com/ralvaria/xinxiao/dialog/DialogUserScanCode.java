/*
 * Shows a centered dialog with a text field, an OK button and a close icon, used to enter a code
 * that is passed to a UserScanCodeClickListener. When the dialog is created, init inflates the
 * layout, gives the button and the icon a click handler each, and sizes the window as a share of
 * the screen. OK forwards the typed text only when it is non-empty; close forwards just the event.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvaria.xinxiao.R;

/**
 * 
 *
 *	添加手机扫描码的输入
 *	
 */
public class DialogUserScanCode extends Dialog {
	private EditText et_scancode_usercode = null;
	private Button bt_scancode_userok = null;
	private ImageView iv_scancode_userclose = null;
	/* 对应的监听 */
	private UserScanCodeClickListener onListener = null;
	/* 上下文对象 */
	private Context context;
	
	public DialogUserScanCode(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	
	/* 初始化数据 */
	public void init(){
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_userin_scancode, null);
		setContentView(view);
		
		/* 进行初始化*/
		et_scancode_usercode = (EditText)view.findViewById(R.id.et_scancode_usercode);
		iv_scancode_userclose = (ImageView)view.findViewById(R.id.iv_scancode_userclose);
		bt_scancode_userok = (Button)view.findViewById(R.id.bt_scancode_userok);
		
		/* 添加监听 */
		iv_scancode_userclose.setOnClickListener(new clickListener());
		bt_scancode_userok.setOnClickListener(new clickListener());
		
		

		/** 设定尺寸大小 */
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER); // 居中
		// Sizes are fractions of the screen, cast down to int: a 720x1280 display gives 1280*0.30
		// = 384 px high and 720*0.81 = 583 px wide.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取分辨率
	
		/* 内容 */
		 lp.height = (int)(d.heightPixels*0.30); // 高度 
		 lp.width = (int) (d.widthPixels * 0.81); // 宽度

		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * 
	 * 添加监听
	 * @param listener
	 */
	public void addClickListener(UserScanCodeClickListener listener){
		// Only one listener is kept; with none set, onClick returns before reading the field.
		this.onListener = listener;
	}
	
	/**
	 * 监听
	 *
	 */
	public interface UserScanCodeClickListener{
		public void doOk(String strCode);
		public void doClose();
	}
	
	/**
	 * 监听点击事件
	 */
	private class clickListener implements View.OnClickListener {
		/**
		 * Nothing in this class dismisses the dialog, so it stays open until the listener or the
		 * user closes it.
		 */
		@Override
		public void onClick(View v) {
			
			if (onListener == null) {
				return;
			} else {
				int id = v.getId();
				switch (id) {
				case R.id.iv_scancode_userclose: /*  关闭扫描的对话框 */
					if (onListener != null) {
						onListener.doClose();
					}
					break;
				case R.id.bt_scancode_userok:	/*  提交入网码 */
					String scancode = et_scancode_usercode.getText().toString();
					// An empty field is ignored with no feedback. Text of spaces only is still
					// sent as typed, with no trimming.
					if (onListener != null && scancode != null && !scancode.equals("")) {
						onListener.doOk(scancode);
					}
				
					break;
				
				}
			}
		}
	};
	
}
