/*
 * Runs on the UI thread each timer tick, applying the owning task's flag to the view's visibility,
 * then flipping that flag.
 */
package fay.frame.ui;

import android.view.View;

class ViewToggleRunnable implements Runnable {

	final ViewToggleTask task;
	private final View view;

	ViewToggleRunnable(ViewToggleTask viewToggleTask, View view) {
		this.task = viewToggleTask;
		this.view = view;
	}

	@Override
	public void run() {
		if (task.flag) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}

		task.flag = !task.flag;
	}
}
