package com.ralvaria.xinxiao.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.ralvaria.xinxiao.util.LogPrinter;

import java.io.IOException;

/**
 * The camera of a scan screen: opens it on the preview surface, starts and stops the preview, and
 * hands single preview frames (and auto-focus ends) to a handler.
 */
public class CameraManager {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private Camera camera = null;
	private boolean previewing = false;

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what: obj the NV21 data, arg1 its width,
	 * arg2 its height.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					Camera.Size size = cam.getParameters().getPreviewSize();
					if (handler != null && data != null) {
						handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}

	/** Focuses once; when focusing ends, handler gets message what a moment later. */
	public synchronized void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera cam) {
						if (handler != null) {
							handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
						}
					}
				});
			} catch (RuntimeException e) {
				LogPrinter.print("requestAutoFocus exp:", e);
			}
		}
	}
}
