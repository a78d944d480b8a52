/*
 * Shows a download dialog. Its progress bar is driven by messages posted to its handler, and its
 * close icon reports to a listener set by the caller. The layout is inflated and the window is
 * sized in onCreate. Until then the progress bar field is null, so progress messages should only
 * be handled after the dialog has been shown. The window is centred, 90% of the screen width wide
 * and 40% of the height left after any navigation bar.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvaria.xinxiao.R;

public class DialogDownload extends Dialog {
	private Context context = null;

	private DisplayMetrics dm = null;
	private int factHeight = 0;

	private ProgressBar progressbar_download = null;
	private OnDownloadClickListener dailogClickListener;
	private ImageView iv_download_close = null;
	/**
	 * The only message code the handler acts on; messages with any other what value are ignored.
	 */
	private final int CMD_DOWNLOAD_PROGRESS = 1;

	public DialogDownload(Context context) {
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
				R.layout.dialog_download, null);
		setContentView(view);

		progressbar_download = (ProgressBar) view
				.findViewById(R.id.progressbar_download);
		iv_download_close = (ImageView) view
				.findViewById(R.id.iv_download_close);
		iv_download_close.setOnClickListener(new clickListener());

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dm = context.getResources().getDisplayMetrics();

		// Must run after dm is assigned, because setFactHeight reads dm.heightPixels.
		setFactHeight();

		// For example, a 1080x1920 screen with a 144 px navigation bar gives 972 px by (1920 -
		// 144) * 0.4 = 710 px.
		lp.width = (int) (dm.widthPixels * .9);
		lp.height = (int) (factHeight * .4);
		dialogWindow.setAttributes(lp);
	}

	// Screen height minus the navigation bar, if one is shown
	private void setFactHeight() {
		int usedHeight = 0;
		Resources resources = context.getResources();
		// rid is 0 when the platform defines no such flag, and then nothing is subtracted from the
		// screen height.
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
			int id = v.getId();
			switch (id) {
			case R.id.iv_download_close:
				// Close clicks are dropped when no listener has been added.
				if (dailogClickListener != null) {
					dailogClickListener.doClose();
				}
				break;
			}
		}
	}

	public void addDailogClicklistener(OnDownloadClickListener listener) {
		dailogClickListener = listener;
	}

	public interface OnDownloadClickListener {
		public void doClose();
	}

	/**
	 * Only moves the bar forward: with current progress 40, pg 65 increments by 25, while pg 30
	 * leaves the bar at 40.
	 */
	private void setProgress(int pg) {
		int oldpg = progressbar_download.getProgress();
		if (pg > oldpg) {
			progressbar_download.incrementProgressBy(pg - oldpg);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
	 * progress updates run on that thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CMD_DOWNLOAD_PROGRESS:
				// The value is read from the "pg" int in the bundle; a missing key yields 0, which
				// never moves the bar.
				Bundle bd = msg.getData();
				int pg = bd.getInt("pg");
				setProgress(pg);
				break;
			}
		}
	};

	/**
	 * Other threads post CMD_DOWNLOAD_PROGRESS messages to this handler to update the bar.
	 */
	public Handler getHandler() {
		return uiHandler;
	}
}
