/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager, either at once or
 * after a 100 ms delay.
 */
package com.ralvaria.xinxiao.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class InputUtil {

	public void openInputMethod(EditText edit, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput is skipped when isActive already reports true; the hide method below acts
		// only in that case.
		boolean isOpen = imm.isActive();
		if (!isOpen) {
			imm.showSoftInput(edit, 0);
		}
	}
	
	public void openInputDelay(EditText edit, Context context) {
		final EditText inputEdit = edit;
		final Context inputContext = context;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the single run ends the Timer's background thread, so no timer
				// is left running after the keyboard request.
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) inputContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputEdit, 0);
			}
		}, 100);
	}

	public void hideInputMethod(EditText edit, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}
}
