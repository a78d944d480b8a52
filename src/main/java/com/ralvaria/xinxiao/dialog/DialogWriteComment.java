/*
 * A bottom-anchored dialog collects a comment of up to 140 characters, shows how many characters
 * remain, and passes non-blank text to the registered CommentClickListener when send is pressed.
 * init runs from onCreate. It inflates the layout, picks a window height from the screen density,
 * wires the send button and the text watcher, then focuses the field and asks for the soft
 * keyboard after a delay. The listener has to be registered before send is pressed with text,
 * because the click handler calls it without a null check.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogWriteComment extends Dialog {
	private Context context;
	private Button btn_detail_comment;
	private DisplayMetrics dm = null;
	/**
	 * This single limit drives both the remaining-count message and the trimming in the text
	 * watcher.
	 */
	private int num=140;
	private EditText et_detail_comment = null;
	private TextView tv_detail_comment;
	private CommentClickListener feedbackClickListener;

	public DialogWriteComment(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_write_comment, null);
		setContentView(view);
		
		et_detail_comment = (EditText) view.findViewById(R.id.et_detail_comment);
		tv_detail_comment = (TextView) view.findViewById(R.id.tv_detail_comment);
		btn_detail_comment = (Button) view.findViewById(R.id.btn_detail_comment);
		
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//根据屏幕的分辨率动态设定layout的高度
		DisplayMetrics d = context.getResources().getDisplayMetrics();// 获取屏幕尺寸
		// Density buckets: up to 240 dpi gives 190, up to 320 gives 210, up to 480 gives 230, and
		// anything higher gives 240; e.g. 420 dpi falls in the third bucket and gets 230.
		if(d.densityDpi <= 240){
			lp.height = 190;
		}else if(d.densityDpi <= 320){
			lp.height = 210;
		}else if(d.densityDpi <= 480){
			lp.height = 230;
		}else{
			lp.height = 240;
		}
		
		//给发送按钮设置点击事件
		btn_detail_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that is only whitespace is ignored, but the untrimmed text is what gets
				// sent.
				if(!et_detail_comment.getText().toString().trim().equals("")){
					feedbackClickListener.doSend(et_detail_comment.getText().toString());
				}
			}
		});
		
		//初始化监听事件
		initClickEvent();
		//调用输入法
		openInputMethod();
	}

    public void addCommentClickListener(CommentClickListener feedbackClickListener){  
    	this.feedbackClickListener = feedbackClickListener;
    }  
    
    public interface CommentClickListener {
    	/**
    	 * 发送评论
    	 */
    	void doSend(String comment);  
    	void doCancel();  
    }
    
	/*监听事件*/
	private void initClickEvent() {

		et_detail_comment.addTextChangedListener(new TextWatcher() {
			// onTextChanged stores the latest text here, and afterTextChanged reads it for the
			// length check.
			private CharSequence wordNum;
			private int selectionStart;
			private int selectionEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				wordNum = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters, e.g. 135 typed gives 5. At 141 the message briefly shows
				// -1, until the trim below re-enters the watcher and recounts.
				int number = num - s.length();
				
				tv_detail_comment.setText("您还可以输入" + number + "个字符");
				selectionStart = et_detail_comment.getSelectionStart();
	            selectionEnd = et_detail_comment.getSelectionEnd();  
	            // Past 140 characters, this deletes the character before the caret (selectionStart
	            // - 1). The delete re-enters this watcher, which sets selectionEnd to the caret after
	            // the deletion, and the caret is put back there. The setText call re-enters this
	            // watcher too and recounts.
	            if (wordNum.length() > num) { 
	                s.delete(selectionStart - 1, selectionEnd);  
	                int tempSelection = selectionEnd;  
	                et_detail_comment.setText(s);  
	                et_detail_comment.setSelection(tempSelection);
	            } 
			}
		});

	}


	private void openInputMethod() {
		et_detail_comment.setFocusable(true);
		et_detail_comment.setFocusableInTouchMode(true);
		et_detail_comment.requestFocus();
		// Focus is requested first, and the keyboard request is deferred by 300 ms on the Timer's
		// background thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context 
						.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(et_detail_comment, 0);
				// The timer is cancelled inside its only run so that its thread ends after showing
				// the keyboard once.
				timer.cancel();
			}
		}, 300);
	}
}
