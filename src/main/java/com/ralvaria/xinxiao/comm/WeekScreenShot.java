/*
 * Renders every row of a list adapter into one tall PNG and writes it to external storage. shoot
 * builds the file path, calls createBitmap and passes the result to savePic. createBitmap measures
 * each adapter row at the list's width to get the total height. It paints a stretched background,
 * then a logo scaled to 200 px, then the first two rows copied from the on-screen list, then every
 * other row drawn from its own view. A y offset advances by each row's measured height. The list
 * must already be laid out, because its current width sets the image width.
 */
package com.ralvaria.xinxiao.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.doctor.DoctorWeekFragmentWeek.WeekRptListAdapter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WeekScreenShot {

	
	// 保存到sdcard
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
			// On any failure the partly written file is removed, so no truncated PNG is left
			// behind.
			new java.io.File(strFileName).delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void shoot(Context context, Bitmap bgBit, ListView listView, WeekRptListAdapter adapter, String name) {
		// 首先保存图片
		String fileUrl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xinxiao/"+name+".png";
		// Reusing the same name replaces the earlier image.
		Bitmap bitmap = WeekScreenShot.createBitmap(context, bgBit, listView, adapter);
		savePic(bitmap, fileUrl);
	}


	// 截取列表当前显示的前两项作为头部
	private static Bitmap createHeadBitMap(ListView listView, int width, int headHeight) {
		listView.setDrawingCacheEnabled(true);
		listView.buildDrawingCache();
		Bitmap content = listView.getDrawingCache();
		// The copy is needed because destroyDrawingCache on the next line recycles the cached
		// bitmap.
		content = Bitmap.createBitmap(content);
		listView.destroyDrawingCache();

	
			Bitmap bitmap = null;
			// The x offset centres a strip of the given width; createBitmap passes the list's own
			// width, so it is 0. headHeight must not exceed the visible list height, or the crop
			// fails.
			bitmap = Bitmap.createBitmap(content,
					(listView.getWidth() - width) / 2, 0, width, headHeight);
			System.out.println("createHeadBitMap:" + width + " " + headHeight);
		
		return bitmap;
	}

	
	// 生成Bitmap
	public static Bitmap createBitmap(Context context, Bitmap bgBit, ListView listView, WeekRptListAdapter adapter){
		Bitmap mLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		Bitmap bitmap = null;
		// 画图
		int height = 0;
		int width = listView.getWidth();
		int size = adapter.getCount();
		View lastView = null;
		List<View> views = new ArrayList<View>(size);			
		for(int i = 0; i < size; i++){
			// A fresh view is built for each row and all are kept, so they are measured once and
			// the same sizes are reused for drawing.
			lastView = adapter.getView(i, null, null);			
			// Exact width with unspecified height makes each row report its natural height; rows
			// of 120, 80 and 100 give a height of 300.
			lastView.measure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			views.add(lastView);
			height += lastView.getMeasuredHeight();
			System.out.println(lastView.getMeasuredHeight()+" "+lastView.getHeight());
		}
		
		mLogo = Bitmap.createScaledBitmap(mLogo, width, 200, true);
		// The canvas height is the rows plus the logo, for example 300 + 200 = 500.
		bitmap = Bitmap.createBitmap(width, (height + mLogo.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Bitmap bmWithBorder = Bitmap.createScaledBitmap(bgBit, width, (height + mLogo.getHeight()), true);
		canvas.drawBitmap(bmWithBorder, 0f, 0f, null); // 背景
		canvas.drawBitmap(mLogo, 0f, 0f, null); // logo
		// The y offset restarts just below the logo, at 200.
		height = mLogo.getHeight();
		
		// Rows 0 and 1 come from the list as it is drawn on screen, not from the adapter views,
		// and when they are drawn that way the loop below starts at 2 to skip them.
		if (views.size() >= 2) {
			// With rows of 120 and 80, the head is 200 tall and row 2 starts at y 400.
			int headHeight = views.get(0).getMeasuredHeight() + views.get(1).getMeasuredHeight(); 
			Bitmap bitmapHead = createHeadBitMap(listView, width, headHeight); 
			if (bitmapHead != null) {
				canvas.drawBitmap(bitmapHead, 0f, height, null);
			}
			height += headHeight;
		}
		int viewHeight = 0;
		for(int i = views.size() >= 2 ? 2 : 0; i < views.size(); i++){
			View vPointer = views.get(i);
			viewHeight = vPointer.getMeasuredHeight();
			Bitmap bt = viewToBitmap(vPointer, width, viewHeight);
			if(bt != null){
				canvas.drawBitmap(bt, 0f, height, null);
				System.out.println(i+" "+viewHeight+" "+height);
			}	
			// The offset advances even when no bitmap was drawn, so later rows keep their
			// positions.
			height += viewHeight;	
		}		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}
	
	private static Bitmap viewToBitmap(View view, int w, int h){ 
		// Detached views are never laid out by a parent, so they are laid out here at their
		// measured size before caching.
		view.layout(0, 0, w, h);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache(); 
		return bitmap;
	}
}
