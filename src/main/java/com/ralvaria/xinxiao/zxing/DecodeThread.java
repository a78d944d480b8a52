/*
 * Decodes preview frames on its own Looper thread. getHandler blocks on a latch until run has made
 * the thread's handler, so the capture handler can post frames to it right after start. Frames are
 * handled one at a time with one reader, and each decode sends exactly one answer to
 * resultHandler, which keeps the capture handler's frame loop going.
 */
package com.ralvaria.xinxiao.zxing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.ralvaria.xinxiao.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames (message R.id.decode) as QR codes and answers the capture
 * handler with R.id.decode_succeeded (obj the Result) or R.id.decode_failed; R.id.quit ends it.
 */
final class DecodeThread extends Thread {
	private final Handler resultHandler;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/**
	 * Counted down once in run after the handler exists.
	 */
	private final CountDownLatch ready = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(Handler resultHandler, ResultPointCallback pointCallback) {
		this.resultHandler = resultHandler;
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		if (pointCallback != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
		}
	}

	Handler getHandler() {
		try {
			ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		// A Handler binds to the Looper of the thread that creates it, so the Looper must be
		// prepared here first.
		Looper.prepare();
		final MultiFormatReader reader = new MultiFormatReader();
		// Hints are set once and reused by every decodeWithState call.
		reader.setHints(hints);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode(reader, (byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == R.id.quit) {
					// Ending the loop lets run return, which the join in quitSynchronously waits
					// for.
					Looper.myLooper().quit();
				}
			}
		};
		ready.countDown();
		Looper.loop();
	}

	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		Result rawResult = null;
		try {
			// NV21 data starts with the width×height luminance plane; the crop covers the whole
			// frame, so a 640×480 frame reads its first 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (RuntimeException e) {
			// a frame that does not match its size
		} finally {
			// Clears the reader's state so one frame does not affect the next.
			reader.reset();
		}
		if (rawResult != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
