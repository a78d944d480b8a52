/*
 * Renders every row of a quarter report adapter into one tall bitmap over a stretched background,
 * then writes it as a PNG in the xinxiao folder on external storage. shoot builds the path from
 * the given name, and createBitmap produces the image. createBitmap measures each row at the
 * list's width, sums the heights, draws the scaled background, then lays out each row and stacks
 * its drawing cache downward. savePic writes the result.
 */
package com.ralvaria.xinxiao.comm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvaria.xinxiao.doctor.DoctorQuarterFragmentQuarter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class QuarterScreenShot {
	private static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			// Creating the parent folders first lets the first save succeed when the xinxiao
			// folder does not exist yet.
			new java.io.File(strFileName).getParentFile().mkdirs();
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure deletes the file, so a half-written PNG is not left behind.
			new java.io.File(strFileName).delete();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void shoot(Bitmap bgBit, ListView listView,
			DoctorQuarterFragmentQuarter.QuarterRptListAdapter adapter, String name) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/";
		String fileUrl = filePath + name + ".png";
		savePic(createBitmap(bgBit, listView, adapter), fileUrl);
	}

	public static Bitmap createBitmap(Bitmap bgBit, ListView listView,
			DoctorQuarterFragmentQuarter.QuarterRptListAdapter adapter) {
		ViewGroup rootView = null;
		int width = listView.getWidth();
		int height = 0;
		int listItemNum = adapter.getCount();
		List<View> childViews = new ArrayList<View>(listItemNum);
		for (int pos = 0; pos < listItemNum; pos++) {
			// Rows come from the adapter for every position rather than from the ListView's
			// children, so rows scrolled out of view are included as well.
			View itemView = adapter.getView(pos, null, rootView);
			// EXACTLY fixes each row to the list width, and UNSPECIFIED lets the row report its
			// natural height, which becomes its slice of the image.
			itemView.measure(
					View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			childViews.add(itemView);
			height += itemView.getMeasuredHeight();
			System.out.println(itemView.getMeasuredHeight() + " "
					+ itemView.getHeight());
		}

		// An empty adapter gives a height of 0, which Bitmap.createBitmap rejects, so at least
		// 1 px is used. For
		// example, rows of 120, 80 and 200 px give a 400 px image with rows at y=0, 120 and 200.
		height = Math.max(height, 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);		
		// The background is stretched to the whole image size, so its aspect ratio follows the
		// summed row heights.
		Bitmap bit = Bitmap.createScaledBitmap(bgBit, width, height, true);
		canvas.drawBitmap(bit, 0, 0, null);

		int yPos = 0;
		for (int pos = 0; pos < childViews.size(); pos++) {
			View itemView = childViews.get(pos);
			int len = itemView.getMeasuredHeight();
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
		// A row built outside any window has never been laid out, so it is laid out here at its
		// measured size before its drawing cache is built.
		view.layout(0, 0, viewWidth, viewHeight);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

}
