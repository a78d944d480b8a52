/*
 * Collects free-text feedback in a dialog anchored to the bottom of the screen. Its cancel and
 * send buttons report to a listener set by the caller. In onCreate the layout is inflated, the
 * buttons are wired, and the text field is focused, with the keyboard requested 300 ms later. Send
 * passes the full, untrimmed text, and only when the text contains something other than
 * whitespace.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogFeedback extends Dialog {
	private Context context = null;

	private DisplayMetrics dm = null;
	private int factHeight = 0;

	private TextView tv_cancel_feedback = null;
	private TextView tv_send_feedback = null;
	private EditText et_detail_feedback = null;

	private FeedbackClickListener feedbackClickListener = null;

	public DialogFeedback(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_feedback, null);
		setContentView(view);

		tv_cancel_feedback = (TextView) view
				.findViewById(R.id.tv_cancel_feedback);
		tv_send_feedback = (TextView) view.findViewById(R.id.tv_send_feedback);
		et_detail_feedback = (EditText) view
				.findViewById(R.id.et_detail_feedback);

		// Each button gets its own listener instance; both dispatch on the clicked view's id.
		tv_cancel_feedback.setOnClickListener(new clickListener());
		tv_send_feedback.setOnClickListener(new clickListener());

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = context.getResources().getDisplayMetrics();

		// Computes 30% of the full screen height, for example 576 px on a 1920 px screen; no
		// navigation bar is subtracted here.
		lp.height = (int) (d.heightPixels * .3);

		// Runs last, so et_detail_feedback has already been found.
		openInputMethod();
	}

	// Screen height minus the navigation bar, if one is shown
	private void setFactHeight() {
		int usedHeight = 0;
		Resources resources = context.getResources();
		int rid = resources.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (rid > 0) {
			boolean isT = resources.getBoolean(rid);
			if (isT) {
				int resourceId = resources.getIdentifier(
						"navigation_bar_height", "dimen", "android");
				if (resourceId > 0) {
					usedHeight = resources.getDimensionPixelSize(resourceId);
				}
			}
		}
		factHeight = dm.heightPixels - usedHeight;
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no listener set, both buttons do nothing.
			if (feedbackClickListener != null) {
				int id = v.getId();
				switch (id) {
				case R.id.tv_cancel_feedback:
					feedbackClickListener.doCancel();
					break;
				case R.id.tv_send_feedback:
					// Whitespace-only input such as "   " trims to empty and is not sent; text
					// such as " hi " is passed with its spaces kept.
					if (!et_detail_feedback.getText().toString().trim()
							.equals("")) {
						feedbackClickListener.doSend(et_detail_feedback
								.getText().toString());
					}
					break;
				}
			}
		}

	}

	public interface FeedbackClickListener {
		public void doCancel();

		public void doSend(String content);
	}

	public void addFeedbackClickListener(FeedbackClickListener listener) {
		feedbackClickListener = listener;
	}

	// Focuses the text field and shows the soft keyboard after a short delay
	private void openInputMethod() {
		// Both focus flags are set before requestFocus, which does nothing on a view that cannot
		// take focus.
		et_detail_feedback.setFocusable(true);
		et_detail_feedback.setFocusableInTouchMode(true);
		et_detail_feedback.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling the one-shot timer inside its own task lets its thread end after this
				// single run.
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_detail_feedback, 0);
			}

		}, 300);

	}
}
