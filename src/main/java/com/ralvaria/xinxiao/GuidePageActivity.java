/*
 * Full-screen guide that pages through three drawables in a ViewPager and then hands off to
 * LoginActivity. onCreate builds one ImageView per drawable and installs MyAdapter. The adapter
 * reports an effectively unlimited page count. Positions at or past the last image show a fresh
 * copy of that image. Creating any page beyond that copy starts LoginActivity and finishes this
 * activity.
 */
package com.ralvaria.xinxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvaria.xinxiao.activity.LoginActivity;

public class GuidePageActivity extends Activity {
	private ViewPager viewPager;
	private int[] imgIdArray;
	private ImageView[] mImageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		// Translucent status and navigation bar flags exist only from API 19 (KitKat) on.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imgIdArray = new int[] { R.drawable.guide1, R.drawable.guide2,
				R.drawable.guide3 };
		// One ImageView per drawable; positions past the images get a copy of the last one.
		mImageViews = new ImageView[imgIdArray.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);

			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setCurrentItem(0);

	}

	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// An unbounded count lets the user swipe past the last image, which triggers the
			// handoff in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, since instantiateItem returns the view it
			// added.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			ImageView iv;
			// With three images, positions 0 to 2 use the stored views and position 3 gets a copy
			// of the last. When the pager asks for position 4 as the neighbour of 3, login starts,
			// and that page is still built and returned.
			if (position > mImageViews.length) {
				Intent intent = new Intent();
				intent.setClass(GuidePageActivity.this, LoginActivity.class);
				startActivity(intent);
				GuidePageActivity.this.finish();
			}
			if (position >= mImageViews.length) {
				// A copy of the last image, because a view can have only one parent.
				iv = new ImageView(GuidePageActivity.this);
				iv.setBackgroundResource(imgIdArray[imgIdArray.length - 1]);
				((ViewPager) container).addView(iv, 0);
			} else {
				((ViewPager) container).addView(mImageViews[position], 0);
				iv = mImageViews[position];
			}
			return iv;

		}

	}

}
