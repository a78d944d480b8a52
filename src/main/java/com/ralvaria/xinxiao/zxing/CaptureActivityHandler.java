/*
 * Runs the scan loop through three states: PREVIEW while a frame is out for decoding, SUCCESS
 * after a code was decoded, DONE after quitSynchronously. A frame request sends the frame to
 * DecodeThread; decode_failed asks for the next frame, and decode_succeeded ends the loop until
 * restart_preview. Auto focus repeats only while in PREVIEW.
 */
package com.ralvaria.xinxiao.zxing;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.ralvaria.xinxiao.R;

/**
 * Runs the scan on the main thread: asks the camera for frames, hands them to the decode thread,
 * asks again after a miss and reports a decoded code to the activity.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int STATE_PREVIEW = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_DONE = 2;

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;
	private int state;

	CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		final ViewfinderView viewfinder = activity.getViewfinderView();
		// Passes the decoder's candidate points to the viewfinder; without a viewfinder no
		// callback is given.
		decodeThread = new DecodeThread(this, viewfinder == null ? null : new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				viewfinder.addPossibleResultPoint(point);
			}
		});
		decodeThread.start();
		// SUCCESS lets the guard in restartPreviewAndDecode pass for the first request.
		state = STATE_SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Focus ends arrive 1500 ms late; refocusing only in PREVIEW stops it after a result
			// or quit.
			if (state == STATE_PREVIEW) {
				cameraManager.requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Answers from the decode thread that arrive after quitSynchronously are ignored.
			if (state != STATE_DONE) {
				state = STATE_SUCCESS;
				activity.handleDecode((Result) message.obj);
			}
		} else if (message.what == R.id.decode_failed) {
			if (state != STATE_DONE) {
				state = STATE_PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	/**
	 * DONE is set first so no message handled later restarts anything; stopping the preview drops
	 * the one-shot frame callback.
	 */
	public void quitSynchronously() {
		state = STATE_DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms for the decode thread's Looper to end.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		// Only from SUCCESS, so a restart while a frame is already requested does not ask twice.
		if (state == STATE_SUCCESS) {
			state = STATE_PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			cameraManager.requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
