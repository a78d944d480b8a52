/*
 * Builds report screenshots with a logo band on top and saves them as PNG files. createBitmap
 * scales the logo resource to the list width and 200 px high. It places the logo first, then a
 * head cropped from the list's first two rows, then the remaining adapter rows. shootNew and
 * getbBitmap instead draw only the ListView's currently attached rows under the logo.
 * getBitmapByView and takeScreenShot capture a ScrollView and the whole window, and both also
 * write to a fixed /sdcard/screen_test.png. savePic2 is a public variant that writes at quality
 * 90.
 */
package com.ralvaria.xinxiao.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.doctor.DoctorSingleFragmentDay;

import java.io.FileNotFoundException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingleScreenShot {
	/**
	 * Creates missing parent folders, writes PNG at quality 100, and deletes the file if any
	 * exception occurs.
	 */
	private static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			new File(strFileName).getParentFile().mkdirs();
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
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void shoot(Context context, Bitmap bgBit, ListView listView,
			DoctorSingleFragmentDay.SingleRptListAdapter adapter, String name) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/";
		String fileUrl = filePath + name + ".png";
		savePic(createBitmap(context, bgBit, listView, adapter), fileUrl);
	}

	/**
	 * Copies the list's drawing cache before releasing it, then crops the top h pixels, centred
	 * horizontally by (listWidth - w) / 2, which is 0 when w is the list width.
	 */
	private static Bitmap createHeadBitMap(ListView listView, int w, int h) {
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
	 * Rows of 150, 90 and 200 px give a 640 px image. The logo fills 0–200, the head 200–440, and
	 * row 2 starts at y=440.
	 */
	public static Bitmap createBitmap(Context context, Bitmap bgBit,
			ListView listView, DoctorSingleFragmentDay.SingleRptListAdapter adapter) {
		Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);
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
		// The logo is forced to list width by 200 px whatever its own aspect ratio, and that 200
		// is the band height used for every offset below.
		logoBitmap = Bitmap.createScaledBitmap(logoBitmap, width, 200, true);
		// There is no Math.max guard here, but the 200 px logo band keeps the height positive even
		// when the adapter is empty.
		Bitmap bitmap = Bitmap.createBitmap(width, height
				+ logoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Bitmap bit = Bitmap.createScaledBitmap(bgBit, width, height
				+ logoBitmap.getHeight(), true);
		canvas.drawBitmap(bit, 0, 0, null);
		canvas.drawBitmap(logoBitmap, 0, 0, null);

		// Everything below the logo is offset by its height, including the head.
		int yPos = logoBitmap.getHeight();

		int len = 0;
		if (childViews.size() >= 2) {
			len = childViews.get(0).getMeasuredHeight()
					+ childViews.get(1).getMeasuredHeight();
			Bitmap itemBitmap = createHeadBitMap(listView, width, len);
			if (null != itemBitmap) {
				canvas.drawBitmap(itemBitmap, 0, yPos, null);
			}
			// The offset for the remaining rows is the head height plus the logo band, not the
			// head height alone.
			yPos = len + logoBitmap.getHeight();
		}

		// Rows 0 and 1 are already covered by the head when it exists. With fewer than two rows,
		// every row is rendered from the adapter.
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

	/**
	 * Lays out a detached row at the given size so its drawing cache matches the measured height.
	 */
	private static Bitmap viewToBitmap(View view, int viewWidth, int viewHeight) {
		view.layout(0, 0, viewWidth, viewHeight);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * Unlike shoot, this path needs no adapter: the image comes from the list as it is currently
	 * displayed.
	 */
	public static void shootNew(Context context, Bitmap bgBit,
			ListView listView, String name) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/";
		String fileUrl = filePath + name + ".png";

		savePic(getbBitmap(context, bgBit, listView), fileUrl);
	}

	/**
	 * 通过view 生成Bitmap
	 * 
	 * @param scrollView
	 *            要截图的view
	 * @return 一个包含view所显示的内容的bitmap
	 */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		// Summing the children's heights gives the full scrollable content height rather than the
		// visible height, and draw renders all of it.
		int h = 0;
		Bitmap bitmap;
		// 获取scrollView实际高度
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		// 创建对应大小的bitmap
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		// As a side effect, every call also writes the image to a fixed file, separate from the
		// returned bitmap.
		savePic(bitmap, "/sdcard/screen_test.png");
		return bitmap;
	}

	/**
	 * Only the ListView's attached children count, so rows out of view are not included. For
	 * example, three visible rows of 100 px give h=300 and a 500 px result with the list drawn at
	 * y=200.
	 */
	public static Bitmap getbBitmap(Context context, Bitmap bgBit,
			ListView listView) {

		Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);

		Bitmap bitmap;
		// 获取listView实际高度
		int h = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			h += listView.getChildAt(i).getHeight();
		}
		// With no attached children, h would be 0, which Bitmap.createBitmap rejects, so at least
		// 1 px is used.
		h = Math.max(h, 1);
		// 创建对应大小的bitmap
		bitmap = Bitmap.createBitmap(listView.getWidth(), h,
				Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);
		// The list draws itself as currently scrolled into the intermediate bitmap, which is later
		// placed under the logo.
		listView.draw(canvas);
		logoBitmap = Bitmap.createScaledBitmap(logoBitmap, listView.getWidth(),
				200, true);
		Bitmap fBitmap = Bitmap.createBitmap(listView.getWidth(),
				logoBitmap.getHeight() + h, Bitmap.Config.ARGB_8888);
		Bitmap bitmap1 = Bitmap.createScaledBitmap(bgBit, listView.getWidth(),
				logoBitmap.getHeight() + h, true);
		final Canvas fcanvas = new Canvas(fBitmap);
		// The draw order is background, then logo, then list, so each later layer covers the
		// earlier ones where they overlap.
		fcanvas.drawBitmap(bitmap1, 0, 0, null);
		fcanvas.drawBitmap(logoBitmap, 0, 0, null);
		fcanvas.drawBitmap(bitmap, 0, logoBitmap.getHeight(), null);
		return fBitmap;
	}

	/**
	 * The top of the window's visible frame is taken as the status bar height and cropped away.
	 * For example, a 1920 px tall display with top=75 gives a 1845 px tall image starting at y=75.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		System.out.println(statusBarHeight);

		// 获取屏幕宽度
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		// 去掉状态栏
		Bitmap b = Bitmap
				.createBitmap(b1, 0, statusBarHeight, width, activity
						.getWindowManager().getDefaultDisplay().getHeight()
						- statusBarHeight);
		// The cache is released only after the cropped bitmap has been made from it.
		view.destroyDrawingCache();
		savePic(b, "/sdcard/screen_test.png");
		return b;
	}

	/**
	 * Unlike savePic, this creates no folders, so the parent must already exist. It catches only
	 * FileNotFoundException and IOException, and it leaves the file in place on failure.
	 */
	public static void savePic2(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
