/*
 * Shows a name and its explanation text in a centred dialog, with a close icon that reports to a
 * listener set by the caller. The name and text are taken in the constructor and written into the
 * views in onCreate, so they are fixed for the dialog's lifetime. The window is 90% of the screen
 * width and 40% of the screen height left after any navigation bar.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

public class DialogExplanation extends Dialog {
	private Context context = null;

	private DisplayMetrics dm = null;
	private int factHeight = 0;

	private String name = null;
	private String explanation = null;

	private ImageView iv_explanantion_close = null;
	private TextView tv_mingci = null;
	private EditText et_explanation = null;

	private DialogExplanationClickListener onListener = null;

	public DialogExplanation(Context context, String name, String explanation) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.name = name;
		this.explanation = explanation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_explanation, null);
		setContentView(view);

		tv_mingci = (TextView) view.findViewById(R.id.tv_mingci);
		et_explanation = (EditText) view.findViewById(R.id.et_explanation);
		tv_mingci.setText(name);
		// The explanation goes into an editable field, so the user can change the shown text;
		// nothing here reads it back.
		et_explanation.setText(explanation);
		iv_explanantion_close = (ImageView) view
				.findViewById(R.id.iv_explanantion_close);

		iv_explanantion_close.setOnClickListener(new clickListener());

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dm = context.getResources().getDisplayMetrics();

		// Must follow the assignment of dm, because setFactHeight reads dm.heightPixels.
		setFactHeight();

		lp.width = (int) (dm.widthPixels * .9);
		// For example, a 1920 px tall screen with a 96 px navigation bar gives (1920 - 96) * 0.4 =
		// 729.6, truncated to 729 px.
		lp.height = (int) (factHeight * .4);
		dialogWindow.setAttributes(lp);
	}

	// Screen height minus the navigation bar, if one is shown
	private void setFactHeight() {
		int usedHeight = 0;
		Resources resources = context.getResources();
		// rid is 0 when the platform defines no such flag, and then no bar height is subtracted.
		int rid = resources.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (rid > 0) {
			boolean isT = resources.getBoolean(rid);
			if (isT) {
				int resourceId = resources.getIdentifier(
						"navigation_bar_height", "dimen", "android");
				if (resourceId > 0) {
					// Only taken when the flag is true and the dimension exists; otherwise
					// usedHeight stays 0 and the full screen height is used.
					usedHeight = resources.getDimensionPixelSize(resourceId);
				}
			}
		}
		factHeight = dm.heightPixels - usedHeight;
	}

	/**
	 * Handles only the close icon. It calls the listener without a null check, so addClickListener
	 * must be called before the icon can be tapped.
	 */
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.iv_explanantion_close:
				onListener.doClose();
				break;
			}
		}
	}

	public void addClickListener(DialogExplanationClickListener listener) {
		onListener = listener;
	}

	public interface DialogExplanationClickListener {
		public void doClose();
	}
}
