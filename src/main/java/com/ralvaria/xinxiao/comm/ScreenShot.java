/*
 * Saves screenshots as PNG files in the xinxiao folder on external storage. fullShoot and
 * fullFragmentShoot capture the window's decor view through its drawing cache. shoot composes a
 * report list image over a stretched background. In that image, the first two rows are cropped
 * from the list's own current drawing, and the remaining rows are rendered from the adapter and
 * stacked below them. Every public path ends in savePic, which creates folders, writes at quality
 * 100 and deletes the file if writing fails.
 */
package com.ralvaria.xinxiao.comm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ralvaria.xinxiao.report.ReportFragment;
import com.ralvaria.xinxiao.view.AutoListView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScreenShot {
	private static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			new java.io.File(strFileName).getParentFile().mkdirs();
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new java.io.File(strFileName).delete();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void fullShoot(FragmentActivity activity, String name) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/";
		String fileUrl = filePath + name + ".png";
		savePic(createFullScreenBitmap(activity), fileUrl);
	}

	public static void fullFragmentShoot(Fragment fragment, String name) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/";
		String fileUrl = filePath + name + ".png";
		savePic(createFullFragmentScreenBitmap(fragment), fileUrl);
	}

	/**
	 * Returns the decor view's cache bitmap directly, without copying it, and leaves the drawing
	 * cache enabled afterwards.
	 */
	private static Bitmap createFullScreenBitmap(FragmentActivity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		return b1;
	}

	/**
	 * Same capture as createFullScreenBitmap, but the window is reached through the fragment's
	 * activity, so the fragment must be attached or getActivity returns null.
	 */
	private static Bitmap createFullFragmentScreenBitmap(Fragment fragment) {
		View view = fragment.getActivity().getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		return b1;
	}

	public static void shoot(Bitmap bgBit, AutoListView listView,
			ReportFragment.ReportListAdapter adapter, String name) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/";
		String fileUrl = filePath + name + ".png";
		savePic(createBitmap(bgBit, listView, adapter), fileUrl);
	}

	/**
	 * The cache is copied before destroyDrawingCache releases it, so the crop reads from pixels
	 * that stay valid. The crop is horizontally centred: (listWidth - w) / 2, which is 0 when w
	 * equals the list width, as createBitmap passes. h must not exceed the list's drawn height, or
	 * Bitmap.createBitmap throws.
	 */
	private static Bitmap createHeadBitMap(AutoListView listView, int w, int h) {
		listView.setDrawingCacheEnabled(true);

		listView.buildDrawingCache();
		Bitmap b1 = listView.getDrawingCache();
		Bitmap b = Bitmap.createBitmap(b1);
		listView.destroyDrawingCache();

		Bitmap rbit = Bitmap.createBitmap(b, (listView.getWidth() - w) / 2, 0,
				w, h);
		System.out.println("createHeadBitMap:" + w + " " + h);
		return rbit;
	}

	/**
	 * Rows of 150, 90 and 200 px give a 440 px image. The head covering rows 0 and 1 is 240 px
	 * tall at y=0, and row 2 is drawn at y=240.
	 */
	public static Bitmap createBitmap(Bitmap bgBit, AutoListView listView,
			ReportFragment.ReportListAdapter adapter) {
		ViewGroup rootView = null;
		int width = listView.getWidth();
		int height = 0;
		int listItemNum = adapter.getCount();
		List<View> childViews = new ArrayList<View>(listItemNum);
		for (int pos = 0; pos < listItemNum; pos++) {
			View itemView = adapter.getView(pos, null, rootView);
			itemView.measure(
					View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			childViews.add(itemView);
			height += itemView.getMeasuredHeight();
			System.out.println(itemView.getMeasuredHeight() + " "
					+ itemView.getHeight());
		}

		height = Math.max(height, 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Bitmap bit = Bitmap.createScaledBitmap(bgBit, width, height, true);
		canvas.drawBitmap(bit, 0, 0, null);

		int yPos = 0;
		int len = 0;
		// The head uses the list's live drawing of its top two rows, so those rows look as they do
		// on screen, not as freshly built adapter views.
		if (childViews.size() >= 2) {
			len = childViews.get(0).getMeasuredHeight()
					+ childViews.get(1).getMeasuredHeight();
			Bitmap itemBitmap = createHeadBitMap(listView, width, len);
			if (null != itemBitmap) {
				canvas.drawBitmap(itemBitmap, 0, yPos, null);
			}
			// yPos is set to the head height, so the adapter-rendered rows continue directly below
			// it.
			yPos = len;
		}

		// The loop starts at 2 because rows 0 and 1 are already in the head. With fewer than two
		// rows there is no head, and the loop starts at 0.
		for (int pos = childViews.size() >= 2 ? 2 : 0; pos < childViews.size(); pos++) {
			View itemView = childViews.get(pos);
			len = itemView.getMeasuredHeight();
			Bitmap itemBitmap = viewToBitmap(itemView, width, len);
			if (null != itemBitmap) {
				canvas.drawBitmap(itemBitmap, 0, yPos, null);
				System.out.println(pos + " " + len + " " + yPos);
			}
			yPos += len;
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	private static Bitmap viewToBitmap(View view, int viewWidth, int viewHeight) {
		view.layout(0, 0, viewWidth, viewHeight);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

}
