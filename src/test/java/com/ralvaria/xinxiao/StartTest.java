/*
 * Checks the guide pages and the step from them to the login screen, using AppTestBase's per-test
 * server and its startToLogin walk. The pager tests identify each page by the resource its
 * BitmapDrawable background was created from, read through Robolectric's shadow.
 */
package com.ralvaria.xinxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvaria.xinxiao.activity.LoginActivity;
import com.ralvaria.xinxiao.view.CircleCheckBox;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheFirstGuidePage() {
		GuidePageActivity guide = Robolectric.setupActivity(GuidePageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		View first = pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(R.drawable.guide1, shadowOf((BitmapDrawable) first.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aGuidePageShowsAgainWhenRevisited() {
		GuidePageActivity guide = Robolectric.setupActivity(GuidePageActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The walk goes out to page 3, back to page 1 and then to page 2 again, so pages leave the
		// pager and are built again; idling after each jump lets the pager settle its children.
		int[] walk = { 1, 2, 3, 2, 1, 2 };
		for (int page : walk) {
			pager.setCurrentItem(page, false);
			ShadowLooper.idleMainLooper();
		}
		int shown = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (shadowOf((BitmapDrawable) pager.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.guide3) {
				shown++;
			}
		}
		// Passes if any child shows guide3, however many do.
		assertTrue("the third page is in the pager", shown >= 1);
	}

	@Test
	public void swipingPastTheLastPageOpensTheLoginScreen() {
		// startToLogin already proves that the guide started LoginActivity; these checks show the
		// screen has the login layout, with the register and forget rows visible.
		LoginActivity login = startToLogin().get();
		assertNotNull((EditText) login.findViewById(R.id.et_login_phone));
		assertNotNull((EditText) login.findViewById(R.id.et_login_password));
		assertNotNull((CircleCheckBox) login.findViewById(R.id.cb_login_autologin));
		assertNotNull((Button) login.findViewById(R.id.bt_login_loginbtn));
		// assertSame on boxed ints holds here because values from -128 to 127 box to cached
		// Integer objects, and VISIBLE is 0.
		assertSame(View.VISIBLE, login.findViewById(R.id.ll_login_regbtn).getVisibility());
		assertSame(View.VISIBLE, login.findViewById(R.id.ll_login_forget).getVisibility());
	}
}
