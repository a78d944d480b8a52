/*
 * Robolectric tests that drive the U helper methods and the View_Top title bar on a freshly set-up
 * Activity, and check what they do through Android shadows: pending transitions, view visibility,
 * animation matrices, drawable alpha, dialog contents, sensor callbacks, toasts and button clicks.
 * openActivity builds a new Activity before each test, and stopBlinking calls U.View_toggle_stop
 * after each one, so the blink started in viewToggleBlinksUntilStopped is asked to stop before the
 * next test. The helpers idle, waitUntil, touch and matrixAt turn looper time, touch input and
 * animation progress into values the assertions can read.
 */
package fay.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import standin.toast.ShadowTextToast;

import fay.frame.ui.Anim_TvOff;
import fay.frame.ui.Listen_Shake;
import fay.frame.ui.Slid;
import fay.frame.ui.TextView_Marquee;
import fay.frame.ui.U;
import fay.frame.ui.View_Top;
import fay.frame.ui.pending.ImageView_filter;

/** U's helpers and the title bar, each on a plain Activity as a user app would call them. */
@RunWith(RobolectricTestRunner.class)
public class FayUiTest {
	private Activity activity;

	@Before
	public void openActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopBlinking() {
		// Runs after every test, including ones that never started a blink.
		U.View_toggle_stop();
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock forward by millis and runs each message due in that
		// span, so posted, delayed and animation work advances without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper in real time until the condition holds (the blink timer is a real thread). */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 5000 ms budget is wall-clock time, because the blink timer runs on a real thread
		// that looper time alone would not move.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			// Fails with this message once the deadline has passed and the condition is still
			// false.
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			idle(10);
			// Each pass runs 10 ms of looper time and then sleeps 10 ms of real time, so the timer
			// thread gets the chance to post its next change.
			Thread.sleep(10);
		}
	}

	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and the meta state is 0; x and y are relative to
		// the view that receives dispatchTouchEvent.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** The matrix of the animation at the given part of its run, for a 200x100 view. */
	private static float[] matrixAt(Animation a, float part) {
		// Gives the animation the view and parent sizes, 200 by 100 each, which it needs to place
		// pivots given relative to the view.
		a.initialize(200, 100, 200, 100);
		// With the start time fixed at 1000, the sampled time is exactly 1000 plus duration times
		// part. For example, part 0.5 of a 300 ms animation is sampled at 1150.
		a.setStartTime(1000);
		Transformation t = new Transformation();
		a.getTransformation(1000 + (long) (a.getDuration() * part), t);
		float[] values = new float[9];
		// Reads the 3x3 matrix as nine floats in row order, indexed by Matrix.MSCALE_X, MTRANS_X
		// and the other constants.
		t.getMatrix().getValues(values);
		return values;
	}

	@Test
	public void activityAnimSetsTheTransition() {
		U.Activity_Anim(activity, R.anim.push_left_in, R.anim.push_left_out);
		// The shadow keeps the ids from the last pending transition, so matching ids show that U
		// passed the enter and exit animations in that order.
		assertEquals(R.anim.push_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void viewToggleBlinksUntilStopped() throws Exception {
		final View view = new View(activity);
		activity.setContentView(view);
		// Starting invisible means the first wait can only end when the toggle makes the view
		// VISIBLE, and the second when it turns it back, which shows the view alternates.
		view.setVisibility(View.INVISIBLE);
		U.View_toggle(activity, view, 40);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.INVISIBLE;
			}
		});
		U.View_toggle_stop();
		// One more looper run lets a change that was posted before the stop land first. After
		// that, the visibility must stay the same through 150 ms of both real and looper time.
		idle(10);
		int stopped = view.getVisibility();
		Thread.sleep(150);
		idle(150);
		assertEquals(stopped, view.getVisibility());
	}

	@Test
	public void tvOffSquashesTheViewToALineThenAPoint() {
		View view = new View(activity);
		Animation a = U.Anim_TvOff(view);
		// U.Anim_TvOff returns an Anim_TvOff and also installs it as the view's current animation.
		assertTrue(a instanceof Anim_TvOff);
		assertSame(a, view.getAnimation());
		float[] half = matrixAt(a, 0.5f);
		// At the halfway point the width is still full while the height is 0.01, so the view is
		// first squashed to a horizontal line.
		assertEquals(1f, half[Matrix.MSCALE_X], 1e-4);
		assertEquals(0.01f, half[Matrix.MSCALE_Y], 1e-4);
		float[] end = matrixAt(a, 1f);
		// By the end the X scale has also reached 0.
		assertEquals(0f, end[Matrix.MSCALE_X], 1e-4);
		// the point left is the view's centre
		assertEquals(100f, end[Matrix.MTRANS_X], 1e-3);
	}

	@Test
	public void animViewScalesOrPlaysANamedTechnique() {
		View view = new View(activity);
		activity.setContentView(view);
		// ScaleBig comes back as an Animation set on the view, with the 300 ms duration that was
		// passed in and an end scale of 1.2.
		Animation big = U.Anim_View(view, U.AnimName.ScaleBig, 300, null);
		assertSame(big, view.getAnimation());
		assertEquals(300, big.getDuration());
		assertEquals(1.2f, matrixAt(big, 1f)[Matrix.MSCALE_X], 1e-4);

		// For FadeOut, U.Anim_View returns null. The effect shows only in the view's alpha, which
		// reaches 0 after 1100 ms of looper time.
		assertNull(U.Anim_View(view, U.AnimName.FadeOut, 300, null));
		idle(1100);
		assertEquals(0f, view.getAlpha(), 1e-4);
	}

	@Test
	public void touchScaleGrowsOnPressAndShrinksOnRelease() {
		View view = new View(activity);
		U.ListenTouch_Anim_Scale(view);
		// ACTION_DOWN starts a 200 ms animation that ends at scale 1.2.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		Animation down = view.getAnimation();
		assertEquals(200, down.getDuration());
		assertEquals(1.2f, matrixAt(down, 1f)[Matrix.MSCALE_X], 1e-4);
		// ACTION_UP replaces it with one that starts at 1.2 and ends at 1, so releasing reverses
		// the press.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		Animation up = view.getAnimation();
		assertEquals(1.2f, matrixAt(up, 0f)[Matrix.MSCALE_X], 1e-4);
		assertEquals(1f, matrixAt(up, 1f)[Matrix.MSCALE_X], 1e-4);
	}

	@Test
	public void viewClickFadesWhilePressed() {
		TextView withBackground = new TextView(activity);
		withBackground.setBackground(new ColorDrawable(Color.BLUE));
		ImageView image = new ImageView(activity);
		image.setImageDrawable(new ColorDrawable(Color.RED));
		// The two views cover two drawables View_click fades: a TextView's background and an
		// ImageView's image.
		for (View v : new View[] { withBackground, image }) {
			U.View_click(v);
		}
		withBackground.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		// 153 is 60% of the full 255 alpha and is set while the view is pressed; ACTION_UP brings
		// it back to 255.
		assertEquals(153, withBackground.getBackground().getAlpha());
		assertEquals(153, image.getDrawable().getAlpha());
		withBackground.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
		assertEquals(255, withBackground.getBackground().getAlpha());
		assertEquals(255, image.getDrawable().getAlpha());
	}

	@Test
	public void dialogsAskAndWait() {
		// A one-element array lets the anonymous listener write a result that the test reads
		// afterwards.
		final int[] chosen = { 0 };
		U.Dialog(activity).showSelect("标题", "删除吗?", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				chosen[0] = which;
			}
		}, null);
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除吗?", shadowOf(select).getMessage().toString());
		assertEquals("取消", select.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		Button ok = select.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("确定", ok.getText().toString());
		// The dialog delivers the button click through a posted message, so the looper has to run
		// before the listener's which value can be checked.
		ok.performClick();
		idle(10);
		assertEquals(DialogInterface.BUTTON_POSITIVE, chosen[0]);

		ProgressDialog wait = U.Dialog(activity).showWait();
		assertTrue(wait.isShowing());
		assertEquals("努力工作中....", shadowOf(wait).getMessage().toString());
		// cancelWait is called on a second U.Dialog(activity) result, and it still hides the
		// dialog that showWait returned.
		U.Dialog(activity).cancelWait();
		assertFalse(wait.isShowing());
	}

	@Test
	public void filterImageDarkensWhilePressed() {
		ImageView_filter image = U.ImageView_filter(activity);
		image.setPressed(true);
		// Pressing sets a colour filter, and releasing sets it back to null.
		assertNotNull(image.getColorFilter());
		image.setPressed(false);
		assertNull(image.getColorFilter());
	}

	@Test
	public void pullRefreshCallsTheListenerAfterAPull() throws Exception {
		SwipeRefreshLayout swipe = new SwipeRefreshLayout(activity);
		// U.ListView_pullRefresh finds the layout by this id, and it must return the same instance
		// that is placed in the content.
		swipe.setId(R.id.coco_SwipeRefreshLayout);
		swipe.addView(new ListView(activity));
		activity.setContentView(swipe);
		// Lets a layout pass run, so the views have a size before any touches are sent.
		idle(10);
		final int[] refreshes = { 0 };
		assertSame(swipe, U.ListView_pullRefresh(activity, new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		}));
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 and moves in steps of 20 down to 400. After ACTION_UP,
		// isRefreshing shows that a pull of 390 pixels was enough to start a refresh.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 400; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(swipe.isRefreshing());
		// The spinner's move to its place is a view animation: Robolectric runs it, but only a drawn
		// frame tells the view it ended, as here
		idle(1000);
		// onAnimationEnd is protected on View, so it is reached through reflection with
		// setAccessible, on the child at index 1. The refresh count is read only after this call.
		Method ended = View.class.getDeclaredMethod("onAnimationEnd");
		ended.setAccessible(true);
		ended.invoke(swipe.getChildAt(1));
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void shakeListenerFiresOnAStrongShake() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor, called later, returns an accelerometer only because one is added to
		// the shadow manager here.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final int[] shakes = { 0 };
		U.Listen_Shake(activity, new Listen_Shake.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A resting reading, with 9.8 on z only, must not count as a shake; adding 25 on x must
		// fire onShake exactly once.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		assertEquals(0, shakes[0]);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 0, 9.8f }).build());
		assertEquals(1, shakes[0]);
	}

	@Test
	public void slidPanelOpensAndClosesOnTriggerClicks() {
		FrameLayout root = new FrameLayout(activity);
		Slid slid = new Slid(activity);
		// The generated id is how U.Slid finds this panel among the activity's views.
		slid.setId(View.generateViewId());
		root.addView(slid, new FrameLayout.LayoutParams(200, 300));
		Button trigger = new Button(activity);
		root.addView(trigger, new FrameLayout.LayoutParams(50, 50));
		activity.setContentView(root);
		idle(10);
		// Before any click, the panel sits shifted left by its full 200 width.
		assertEquals(-200f, slid.getTranslationX(), 0);
		assertSame(slid, U.Slid(activity, slid.getId(), trigger));
		// Each click toggles the panel, and 500 ms of looper time lets the slide settle at 0 when
		// open or -200 when closed.
		trigger.performClick();
		idle(500);
		assertEquals(0f, slid.getTranslationX(), 0);
		trigger.performClick();
		idle(500);
		assertEquals(-200f, slid.getTranslationX(), 0);
	}

	@Test
	public void marqueeTextScrollsWithoutFocus() {
		TextView_Marquee marquee = U.TextView_Marquee_get(activity);
		assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.getEllipsize());
		assertEquals(1, marquee.getMaxLines());
		// Marquee ellipsizing only scrolls a focused single-line TextView, and this view reports
		// itself focused without any focus request.
		assertTrue(marquee.isFocused());
	}

	@Test
	@Config(shadows = ShadowTextToast.class)
	public void toastShowsTextAndAnIcon() {
		U.Toast(activity, "已保存");
		// The extra shadow given in @Config applies to this test only.
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		U.Toast(activity, "已发送", R.drawable.blueico);
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		// The icon toast's view is a LinearLayout. Its first child must show the drawable from the
		// resource passed to U.Toast, and its background alpha is 153 of 255.
		LinearLayout view = (LinearLayout) ShadowToast.getLatestToast().getView();
		ImageView icon = (ImageView) view.getChildAt(0);
		assertEquals(R.drawable.blueico, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(153, view.getBackground().getAlpha());
	}

	@Test
	public void topViewWiresTheButtonsAndTitle() {
		// The title bar layout is the whole content, so findViewById reaches its buttons and
		// title.
		activity.setContentView(R.layout.coco_view_top);
		final int[] clicks = { 0, 0 };
		// Each add method returns the bar, which lets the calls chain; after addLeftBtn the left
		// button must be VISIBLE.
		U.TopView_get(activity).addLeftBtn(new View_Top.ILeftButton() {
			public void onLeftBtnClick() {
				clicks[0]++;
			}
		}).addRightButton(new View_Top.IRigthButton() {
			public void onRightBtnClick() {
				clicks[1]++;
			}
		}, R.drawable.blueico).setTitle("我的报告");
		ImageButton left = (ImageButton) activity.findViewById(R.id.coco_TopView_btn_left);
		ImageButton right = (ImageButton) activity.findViewById(R.id.coco_TopView_btn_right);
		assertEquals(View.VISIBLE, left.getVisibility());
		// The right button's image is set as its background, not as the ImageButton's source
		// drawable.
		assertEquals(R.drawable.blueico, shadowOf(right.getBackground()).getCreatedFromResId());
		// One left click and two right clicks show that each listener is bound to its own button
		// and fires once per click.
		left.performClick();
		right.performClick();
		right.performClick();
		assertEquals(1, clicks[0]);
		assertEquals(2, clicks[1]);
		assertEquals("我的报告", ((TextView) activity.findViewById(R.id.coco_TopView_txt_title)).getText().toString());
	}

	@Test
	public void topViewMadeFromAViewWorksOnItsActivity() {
		activity.setContentView(R.layout.coco_view_top);
		// The first child of the content frame is the root of the inflated bar. A View_Top built
		// on that view alone still sets the title that the activity finds.
		View bar = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		new View_Top(bar).setTitle("设置");
		assertEquals("设置", ((TextView) activity.findViewById(R.id.coco_TopView_txt_title)).getText().toString());
	}

	@Test
	public void datePickerWritesThePickedDateIntoTheView() {
		TextView date = new TextView(activity);
		U.View_DatePicker(activity, date);
		// View_DatePicker shows a DatePickerDialog straight away, preset to today's year and day.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), dialog.getDatePicker().getYear());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());
		// Months in updateDate count from 0, so 0 is January. The text written is 2024-1-5, with
		// the month plus one and no zero padding.
		dialog.updateDate(2024, 0, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals("2024-1-5", date.getText().toString());
	}

	@Test
	public void miscHelpersNumberViewsAndSetAlpha() {
		assertSame(activity.getWindow().getDecorView(), U.View_getActivityView(activity));
		// View ids come from a counter that rises by one per call.
		int first = U.View_getSingleID();
		assertEquals(first + 1, U.View_getSingleID());
		View view = new View(activity);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.GREEN);
		view.setBackground(background);
		// 102 is 40% of 255; the alpha ends up on the view's background drawable.
		U.View_setAlpha(view, 102);
		assertEquals(102, view.getBackground().getAlpha());
	}
}
