/*
 * On each Timer tick, posts its one ViewToggleRunnable to the Activity's UI thread; flag starts
 * true, so the first tick shows the view.
 */
package fay.frame.ui;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

class ViewToggleTask extends TimerTask {

	private final Activity activity;
	Runnable runnable;
	boolean flag = true;

	ViewToggleTask(Activity v_Activity, View view) {
		activity = v_Activity;
		runnable = new ViewToggleRunnable(this, view);
	}

	@Override
	public void run() {
		activity.runOnUiThread(runnable);
	}

}
