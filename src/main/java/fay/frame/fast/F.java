/*
 * Concrete aquery type that fixes the generic self type to F, so chained calls inherited from
 * AbstractAquery return F. It also adds cache lifetimes in milliseconds and static cache helpers
 * that delegate to FT and BitmapAjaxCallback.
 */
package fay.frame.fast;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import fay.frame.fast.callback.BitmapAjaxCallback;
import fay.frame.fast.util.FT;

import java.io.File;

public class F extends AbstractAquery<F> {
	public F(Activity act) {
		super(act);
	}

	public F(Activity act, View root) {
		super(act, root);
	}

	public F(Context context) {
		super(context);
	}

	public F(View view) {
		super(view);
	}

	/**
	 * Milliseconds: 60 × 60 × 1000 = 3600000 is one hour, and the longer spans multiply it, for
	 * example 3H = 10800000.
	 */
	public final static long CACHE_TIME_1H = 3600000;
	public final static long CACHE_TIME_30M = 1800000;
	public final static long CACHE_TIME_3H = CACHE_TIME_1H * 3;
	public final static long CACHE_TIME_12H = CACHE_TIME_1H * 12;
	public final static long CACHE_TIME_24H = CACHE_TIME_1H * 24;
	public final static long CACHE_TIME_DEFALUT = CACHE_TIME_1H;
	public final static long CACHE_TIME_UPDATA = -1;

	/**
	 * Passes 0 for both sizes to FT and also clears BitmapAjaxCallback's cache; the three-argument
	 * overload leaves the bitmap cache alone.
	 */
	public static void cleanCache(Context context) {
		FT.cleanCacheAsync(context, 0, 0);
		BitmapAjaxCallback.clearCache();
	}

	public static void cleanCache(Context context, long triggerSize, long targetSize) {
		FT.cleanCacheAsync(context, triggerSize, targetSize);
	}

	public static void setCacheDir(File file) {
		FT.setCacheDir(file);
	}

	public static File getCacheDir(Context context) {
		return FT.getCacheDir(context);
	}

}
