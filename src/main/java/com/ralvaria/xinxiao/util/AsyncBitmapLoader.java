package com.ralvaria.xinxiao.util;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Loads a picture (an avatar) from its URL on a worker thread and hands it back on the main thread.
 * Loaded pictures are kept in a memory cache shared by all loaders, keyed by URL.
 */
public class AsyncBitmapLoader {
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * @return the cached picture of this URL, or null: the picture is then downloaded and, when it
	 * could be decoded, handed to the callback on the main thread
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		if (imageURL == null || imageURL.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (imageCallBack != null) {
					imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = download(imageURL);
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		return null;
	}

	private Bitmap download(String imageURL) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(imageURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogPrinter.print("AsyncBitmapLoader " + imageURL + " answered " + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogPrinter.print("AsyncBitmapLoader " + imageURL, e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				LogPrinter.print("AsyncBitmapLoader close", e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
