/*
 * Static helpers an Activity calls directly for UI work: starting view animations, resolving
 * resource ids by name through reflection on the app's R class, wiring widgets found in a layout
 * (pull-to-refresh, slide panel, color picker), showing toasts and blinking a view on a timer.
 * Anim_View builds its two scale animations itself and hands every other name to the YoYo library.
 * Several helpers find their widget through R, which yields -1 when a name is missing. Shared
 * static state is an id counter, one touch listener reused for every scaled view, and a single
 * Timer, so starting a new View_toggle stops the previous one.
 */
package fay.frame.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ralvaria.xinxiao.R;

import fay.frame.service.S;
import fay.frame.tools.Debug;
import fay.frame.ui.colorpicker.OpacityBar;
import fay.frame.ui.colorpicker.SVBar;
import fay.frame.ui.colorpicker.SaturationBar;
import fay.frame.ui.colorpicker.ValueBar;
import fay.frame.ui.pending.ImageView_filter;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public final class U {

	/**
	 * Counter behind View_getSingleID; starts at 1 and grows by one per call, shared by all
	 * callers.
	 */
	private static int singleID = 1;
	/**
	 * Holds the one running toggle timer, or null when none runs; View_toggle replaces it and
	 * View_toggle_stop cancels and clears it.
	 */
	private static Timer View_toggle_timer;

	/**
	 * One listener shared by every view passed to ListenTouch_Anim_Scale; its config is null, so
	 * each press and release animates for the 200 ms default.
	 */
	private static ListenTouch_Anim_Scale scaleOnTouchListener = new ListenTouch_Anim_Scale(null);

	public static void Activity_Anim(Activity v_Activity, int enter_anim, int exit_anim) {
		v_Activity.overridePendingTransition(enter_anim, exit_anim);
	}

	public static void Anim_Toggle(Activity v_Activity, View v_View, long v_Delay) {
		View_toggle(v_Activity, v_View, v_Delay);
	}

	public static Animation Anim_TvOff() {
		return Anim_TvOff(null);
	}

	/**
	 * Creates an Anim_TvOff animation, starts it on the view when one is given, and returns it in
	 * both cases so the caller can still attach or configure it.
	 */
	public static Animation Anim_TvOff(View v_View) {
		Animation v_Animation = new Anim_TvOff();
		if (v_View != null)
			v_View.startAnimation(v_Animation);

		return v_Animation;
	}

	/**
	 * Dispatches on the animation name by string equality. ScaleBig and ScaleSmall build an
	 * Android ScaleAnimation and return it; every other known name plays the matching YoYo
	 * technique on the view for a fixed 1000 ms, ignoring v_Duration and v_Config, and returns
	 * null. An unknown name does nothing and returns null, and a null name throws
	 * NullPointerException at the first equals call.
	 */
	public static Animation Anim_View(View v_View, String v_Anim, long v_Duration, AnimConfig v_Config) {
		if (v_Anim.equals(AnimName.ScaleBig)) {
			if (v_Config == null) {
				/**
				 * {@link android.view.animation.ScaleAnimation#ScaleAnimation(float,
				 * float, float, float, int, float, int, float)} Specifies the
				 * animation definition with all of the required values
				 * 指定具有所有必要值的动画定义
				 * ps.pivotYType 和 pivotYValue 为float时，只有当是 TYPE_ABSOLUTE 为绝对值时，拉伸才是全屏幕，
				 * 当用 Animation.RELATIVE_TO_SELF时，即使 pivotXValue 设为0.5f也只是据View中心拉伸
				 * 也就是说，当pivotXType 和 pivotYType 为Animation.RELATIVE_TO_SELF时，其值
				 * pivotXValue 和 pivotYValue 的数值要根据 toXScale，fromXScale 设定。
				 * 例如 toXScale，fromXScale 都为1.2时，pivotXValue 和 pivotYValue 为
				 * pivotYValue=(1.2/(1.2-1))=6f,这样设置以确保从View的中点处向外扩展,确保画面铺满整个
				 * 屏幕，不留空白
				 */
				ScaleAnimation v_Animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				// Default grow scales from 1.0 to 1.2 around the view's center, so a 100 px wide
				// view ends 120 px wide, 10 px past each side; setDefaultAnimation applies
				// v_Duration, keeps the enlarged state and starts it when v_View is non-null.
				return setDefaultAnimation(v_Animation, v_View, v_Duration);
			} else {
				// With a config the animation is returned unstarted and with no duration set, so
				// the caller must call setDuration and startAnimation; v_View and v_Duration are
				// not used on this path.
				ScaleAnimation v_Animation = new ScaleAnimation(v_Config.fromX, v_Config.toX, v_Config.fromY, v_Config.toY, v_Config.pivotXType, v_Config.pivotXValue, v_Config.pivotYType, v_Config.pivotYValue);
				return v_Animation;
			}
		} else if (v_Anim.equals(AnimName.ScaleSmall)) {
			if (v_Config == null) {
				// Mirror of the default grow, 1.2 back to 1.0 around the center, so after a
				// ScaleBig it returns the view to normal size and, with fill-after, keeps it
				// there.
				ScaleAnimation v_Animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
				return setDefaultAnimation(v_Animation, v_View, v_Duration);
			} else {
				ScaleAnimation v_Animation = new ScaleAnimation(v_Config.fromX, v_Config.toX, v_Config.fromY, v_Config.toY, v_Config.pivotXType, v_Config.pivotXValue, v_Config.pivotYType, v_Config.pivotYValue);
				return v_Animation;
			}
		} else if (v_Anim.equals(AnimName.DropOut)) {// 掉下去
			YoYo.with(Techniques.DropOut).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Landing)) {// 下落
			YoYo.with(Techniques.Landing).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.TakingOff)) {// 提起来
			YoYo.with(Techniques.TakingOff).duration(1000).playOn(v_View);
		}
		// ------其它动画=============================================
		else if (v_Anim.equals(AnimName.Flash)) {// 闪烁
			YoYo.with(Techniques.Flash).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Pulse)) {// 脉动
			YoYo.with(Techniques.Pulse).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RubberBand)) {// 橡皮筋
			YoYo.with(Techniques.RubberBand).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Shake)) {// 震动
			YoYo.with(Techniques.Shake).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Swing)) {// 摇摆
			YoYo.with(Techniques.Swing).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Wobble)) {
			YoYo.with(Techniques.Wobble).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Bounce)) {// 反弹
			YoYo.with(Techniques.Bounce).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Tada)) {// 变大
			YoYo.with(Techniques.Tada).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.StandUp)) {// 翻身起立
			YoYo.with(Techniques.StandUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Wave)) {
			YoYo.with(Techniques.Wave).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.Hinge)) {// 铰链
			YoYo.with(Techniques.Hinge).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RollIn)) {// rolling in
			YoYo.with(Techniques.RollIn).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RollOut)) {// rolling out
			YoYo.with(Techniques.RollOut).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.BounceIn)) {
			YoYo.with(Techniques.BounceIn).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.BounceInDown)) {
			YoYo.with(Techniques.BounceInDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.BounceInLeft)) {
			YoYo.with(Techniques.BounceInLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.BounceInRight)) {
			YoYo.with(Techniques.BounceInRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.BounceInUp)) {
			YoYo.with(Techniques.BounceInUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeIn)) {
			YoYo.with(Techniques.FadeIn).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeInUp)) {
			YoYo.with(Techniques.FadeInUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeInDown)) {
			YoYo.with(Techniques.FadeInDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeInLeft)) {
			YoYo.with(Techniques.FadeInLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeInRight)) {
			YoYo.with(Techniques.FadeInRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeOut)) {
			YoYo.with(Techniques.FadeOut).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeOutDown)) {
			YoYo.with(Techniques.FadeOutDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeOutLeft)) {
			YoYo.with(Techniques.FadeOutLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeOutRight)) {
			YoYo.with(Techniques.FadeOutRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FadeOutUp)) {
			YoYo.with(Techniques.FadeOutUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FlipInX)) {
			YoYo.with(Techniques.FlipInX).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FlipOutX)) {
			YoYo.with(Techniques.FlipOutX).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.FlipOutY)) {
			YoYo.with(Techniques.FlipOutY).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateIn)) {
			YoYo.with(Techniques.RotateIn).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateInDownLeft)) {
			YoYo.with(Techniques.RotateInDownLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateInDownRight)) {
			YoYo.with(Techniques.RotateInDownRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateInUpLeft)) {
			YoYo.with(Techniques.RotateInUpLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateInUpRight)) {
			YoYo.with(Techniques.RotateInUpRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateOut)) {
			YoYo.with(Techniques.RotateOut).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateOutDownLeft)) {
			YoYo.with(Techniques.RotateOutDownLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateOutDownRight)) {
			YoYo.with(Techniques.RotateOutDownRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateOutUpLeft)) {
			YoYo.with(Techniques.RotateOutUpLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.RotateOutUpRight)) {
			YoYo.with(Techniques.RotateOutUpRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideInLeft)) {
			YoYo.with(Techniques.SlideInLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideInRight)) {
			YoYo.with(Techniques.SlideInRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideInUp)) {
			YoYo.with(Techniques.SlideInUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideInDown)) {
			YoYo.with(Techniques.SlideInDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideOutLeft)) {
			YoYo.with(Techniques.SlideOutLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideOutRight)) {
			YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideOutUp)) {
			YoYo.with(Techniques.SlideOutUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.SlideOutDown)) {
			YoYo.with(Techniques.SlideOutDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomIn)) {
			YoYo.with(Techniques.ZoomIn).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomInDown)) {
			YoYo.with(Techniques.ZoomInDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomInLeft)) {
			YoYo.with(Techniques.ZoomInLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomInRight)) {
			YoYo.with(Techniques.ZoomInRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomInUp)) {
			YoYo.with(Techniques.ZoomInUp).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomOut)) {
			YoYo.with(Techniques.ZoomOut).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomOutDown)) {
			YoYo.with(Techniques.ZoomOutDown).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomOutLeft)) {
			YoYo.with(Techniques.ZoomOutLeft).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomOutRight)) {
			YoYo.with(Techniques.ZoomOutRight).duration(1000).playOn(v_View);
		} else if (v_Anim.equals(AnimName.ZoomOutUp)) {
			YoYo.with(Techniques.ZoomOutUp).duration(1000).playOn(v_View);
		}

		// Reached by every YoYo branch and by unknown names, so callers can rely on a non-null
		// result only for the two scale names.
		return null;
	}

	public static void Anim_View(View v_View, String v_Anim) {
		Anim_View(v_View, v_Anim, 1000, null);
	}

	public static Dialog_Coco Dialog(Context c) {
		return Dialog_Coco.getInstance(c);
	}

	public static ImageView_filter ImageView_filter(Context c) {
		return ImageView_filter.getInstance(c);
	}

	public static SwipeRefreshLayout ListView_pullRefresh(Activity v_Activity, SwipeRefreshLayout.OnRefreshListener v_Listener) {
		// The layout must contain a SwipeRefreshLayout whose id is named coco_SwipeRefreshLayout;
		// otherwise findViewById returns null and the next line throws.
		SwipeRefreshLayout v_SwipeRefreshLayout = (SwipeRefreshLayout) v_Activity.findViewById(U.R("coco_SwipeRefreshLayout", "id"));
		v_SwipeRefreshLayout.setOnRefreshListener(v_Listener);
		v_SwipeRefreshLayout.setColorScheme(android.R.color.white, android.R.color.background_dark, android.R.color.white, android.R.color.background_light);
		return v_SwipeRefreshLayout;
	}

	/**
	 * @param v_View
	 *            参数view为支持touch事件的容器,并且用U.View_click(v)设为点击无痕迹
	 */
	public static void ListenTouch_Anim_Scale(View v_View) {
		// A view keeps one touch listener, so this replaces any set earlier; the shared listener
		// returns false, so the view's own click handling still runs.
		v_View.setOnTouchListener(scaleOnTouchListener);
	}

	/**
	 * 注册摇一摇监听
	 */
	public static void Listen_Shake(Context v_c, Listen_Shake.OnShakeListener v_OnShakeListener) {
		// The new instance is not kept, so this method gives the caller no handle to it
		// afterwards.
		new Listen_Shake(v_c, v_OnShakeListener);
	}

	/**
	 * Resolves a resource id from its name by reflection: loads packageName + ".R", finds the
	 * nested class whose simple name equals resouceType, and reads its public static int field
	 * filedName. For example R("coco_View_ColorPicker", "id") reads R.id.coco_View_ColorPicker. A
	 * missing R class or field is logged through Debug.out and gives -1, as does a type that never
	 * matches.
	 */
	public static int R(String filedName, String resouceType) {
		try {
			// Runs before packageName is read, on every call, so the R class name is built from
			// it.
			S.AppService.init();
			Class<?> ctrCls = Class.forName(S.AppService.packageName + ".R");
			for (Class<?> css : ctrCls.getDeclaredClasses()) {
				String sn = css.getSimpleName();
				if (sn.equals(resouceType)) {
					Field field = css.getField(filedName);
					// The field is static, so the object argument to getInt is ignored and any
					// value works there.
					int ds = field.getInt(field);
					return ds;
				}
			}
		} catch (Exception e) {
			Debug.out(e);
		}

		// -1 marks a missing resource; View_ColorPicker tests rid > 0 to skip optional bars.
		return -1;
	}

	/**
	 * Array form of R, one id per name in input order. It never returns -1: entries stay 0 when
	 * not found, and the first missing name throws out of the loop, so {"a", "missing", "c"} gives
	 * [id of a, 0, 0]. An unknown resouceType gives all zeros.
	 */
	public static int[] R(String[] drawableIDArr, String resouceType) {
		int[] dds = new int[drawableIDArr.length];
		try {
			S.AppService.init();
			Class<?> ctrCls = Class.forName(S.AppService.packageName + ".R");
			for (Class<?> css : ctrCls.getDeclaredClasses()) {
				String sn = css.getSimpleName();
				if (sn.equals(resouceType)) {
					int nn = 0;
					for (String drawableName : drawableIDArr) {
						Field field = css.getField(drawableName);
						dds[nn] = field.getInt(field);
						nn++;
					}
				}
			}
		} catch (Exception e) {
			Debug.out(e);
		}

		return dds;
	}

	/**
	 * 在Activity 中使用，创建一个slid
	 * 
	 * @param v_Context
	 * @param v_Id
	 * @param v_Trigger
	 *            触发滑动出现Slid的view
	 */
	public static Slid Slid(Context v_Context, final int v_Id, View v_Trigger) {
		// The context must be an Activity, otherwise the cast throws, and v_Id must name a Slid in
		// its current layout.
		final Slid slid = (Slid) ((Activity) v_Context).findViewById(v_Id);
		// The trigger serves twice: Slid receives it through setScrollEvent, and a click on it
		// toggles the panel.
		slid.setScrollEvent(v_Trigger);
		v_Trigger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				slid.toggle();
			}
		});

		return slid;
	}

	public static TextView_Marquee TextView_Marquee_get(Activity v_Activity) {
		return new TextView_Marquee(v_Activity);
	}

	public static void Toast(Context c, CharSequence text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * bgDrawable is a drawable resource id; only a positive value adds the image, so 0 gives the
	 * same toast as the two-argument form. Adding the image relies on the toast's default view
	 * being a LinearLayout, as the cast requires.
	 */
	public static void Toast(Context v_c, CharSequence v_CharSequence, int bgDrawable) {
		Toast mToast = Toast.makeText(v_c, v_CharSequence, Toast.LENGTH_SHORT);
		if (bgDrawable > 0) {
			LinearLayout v_LinearLayout = (LinearLayout) mToast.getView();
			v_LinearLayout.setPadding(40, 15, 40, 15);
			// 153 of 255 leaves the toast background about 60% opaque; text and image keep full
			// opacity because only the background drawable changes.
			U.View_setAlpha(v_LinearLayout, 153);
			ImageView imageCodeProject = new ImageView(v_c);
			imageCodeProject.setImageResource(bgDrawable);
			// Index 0 places the image before the toast's existing text.
			v_LinearLayout.addView(imageCodeProject, 0);
		}
		mToast.show();
	}

	public static View_Top TopView_get(Activity v_Activity) {
		return new View_Top(v_Activity);
	}

	public static void View_ColorPicker(Activity v_Activity, View_ColorPicker.OnColorChangedListener v_onColorChangedListener) {
		U.View_ColorPicker(v_Activity, v_onColorChangedListener, null, null, null);
	}

	/**
	 * Wires the picker whose id is named coco_View_ColorPicker to up to four optional bars. A bar
	 * is linked only if its id name resolves in R (rid > 0), and its listener is set as given, so
	 * the one-listener overload passes null for all three bar listeners. The current color then
	 * becomes the old center color, whose display is turned off.
	 */
	public static void View_ColorPicker(Activity v_Activity, View_ColorPicker.OnColorChangedListener v_onColorChangedListener, OpacityBar.OnOpacityChangedListener v_onOpacityChangedListener, ValueBar.OnValueChangedListener onValueChangedListener, SaturationBar.OnSaturationChangedListener onSaturationChangedListener) {
		View_ColorPicker picker = (View_ColorPicker) v_Activity.findViewById(U.R("coco_View_ColorPicker", "id"));// 从布局里取出picker控件
		picker.setOnColorChangedListener(v_onColorChangedListener);
		int rid = R("coco_colorpicker_SVBar", "id");
		if (rid > 0) {
			SVBar svBar = (SVBar) v_Activity.findViewById(rid);// 从布局里取出svbar控件
			picker.addSVBar(svBar);
		}
		rid = R("coco_colorpicker_OpacityBar", "id");
		if (rid > 0) {
			OpacityBar opacityBar = (OpacityBar) v_Activity.findViewById(rid);// 从布局里取出opacityBar控件
			picker.addOpacityBar(opacityBar);
			opacityBar.setOnOpacityChangedListener(v_onOpacityChangedListener);
		}
		rid = R("coco_colorpicker_SaturationBar", "id");
		if (rid > 0) {
			SaturationBar saturationBar = (SaturationBar) v_Activity.findViewById(rid);// 从布局里取出saturationBar控件
			picker.addSaturationBar(saturationBar);
			saturationBar.setOnSaturationChangedListener(onSaturationChangedListener);
		}
		rid = R("coco_colorpicker_ValueBar", "id");
		if (rid > 0) {
			ValueBar valueBar = (ValueBar) v_Activity.findViewById(rid);// 从布局里取出valueBar控件
			picker.addValueBar(valueBar);
			valueBar.setOnValueChangedListener(onValueChangedListener);
		}
		picker.getColor();// 获取选择的颜色
		picker.setOldCenterColor(picker.getColor());
		picker.setShowOldCenterColor(false);
	}

	public static void View_DatePicker(Activity activity, DatePickerDialog.OnDateSetListener v_onDateSetListener) {
		View_DatePicker.show(activity, v_onDateSetListener);
	}

	public static void View_DatePicker(Activity activity, View v_View) {
		View_DatePicker.show(activity, v_View);
	}

	public static ImageView_Gif View_Gif(Context c) {
		return ImageView_Gif.getInstance(c);
	}

	public static View_RLFlipper View_RLFlipper(Context c) {
		return View_RLFlipper.getInstance(c);
	}

	public static void View_click(View view) {
		// Null is ignored; otherwise the shared View_Click instance becomes the view's only touch
		// listener, replacing any earlier one such as the scale listener.
		if (view != null) {
			view.setOnTouchListener(View_Click.getInstance());
		}
	}

	/**
	 * 获取Activity的主UI View
	 */
	public static View View_getActivityView(Activity v_Activity) {
		return v_Activity.getWindow().getDecorView();
	}

	public static int View_getSingleID() {
		// Post-increment returns the current value and then advances it, so calls yield 1, 2, 3
		// and so on.
		return singleID++;
	}

	/**
	 * 给view[自身背景色]设置alpha值
	 * 
	 * @param v_View
	 * @param v_Alpha
	 *            0--->透明 255---->不透明
	 */
	public static void View_setAlpha(View v_View, int v_Alpha) {
		// Sets the alpha of the background drawable, not of the view, so children and text stay
		// opaque; the view must have a background, otherwise getBackground returns null and this
		// throws.
		v_View.getBackground().setAlpha(v_Alpha);
	}

	/**
	 * 间隔切换显示区
	 * 
	 * @param v_Activity
	 * @param mView
	 * @param v_Delay
	 *            切换间隔
	 */
	public static void View_toggle(Activity v_Activity, View mView, long v_Delay) {
		// Only one toggle runs at a time; stopping the old timer leaves its view in whichever
		// visibility it last had.
		if (View_toggle_timer != null) {
			// 定时器已经在执行当中，先停止其它定时器
			View_toggle_stop();
		}

		View_toggle_timer = new Timer();
		// The task posts each tick to the Activity's UI thread, since the Timer runs its tasks on
		// its own background thread.
		TimerTask mTimerTask = new ViewToggleTask(v_Activity, mView);
		// First run is immediate, then every v_Delay ms; the task's flag starts true, so with
		// v_Delay 500 the view is visible at 0 ms, invisible at 500, visible at 1000.
		// Timer.schedule throws IllegalArgumentException when v_Delay is 0 or negative.
		View_toggle_timer.schedule(mTimerTask, 0, v_Delay);
	}

	/**
	 * Cancels future ticks and clears the field; does nothing when no toggle runs. The view keeps
	 * the visibility the last tick set.
	 */
	public static void View_toggle_stop() {
		if (View_toggle_timer != null) {
			View_toggle_timer.cancel();
			View_toggle_timer = null;
		}
	}

	/**
	 * Fill-after keeps the end scale instead of snapping back when the animation finishes; the
	 * animation is started only for a non-null view.
	 */
	private static Animation setDefaultAnimation(Animation v_Animation, View v_View, long v_Duration) {
		v_Animation.setDuration(v_Duration);
		v_Animation.setFillAfter(true);
		if (v_View != null)
			v_View.startAnimation(v_Animation);
		return v_Animation;
	}

	/**
	 * Grows the view to 1.2 on press and shrinks it back on release or cancel. The config only
	 * supplies the duration, 200 ms when null; scale and pivot always use Anim_View's defaults
	 * because null is passed as its config.
	 */
	public static class ListenTouch_Anim_Scale implements View.OnTouchListener {

		private AnimConfig config = null;

		public ListenTouch_Anim_Scale(final AnimConfig _config) {
			this.config = _config;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				U.Anim_View(v, AnimName.ScaleBig, config != null ? config.duration : 200, null);
				break;
			case MotionEvent.ACTION_UP:
			// Cancel also shrinks, so a press taken over by a parent, such as a scrolling list,
			// does not leave the view enlarged.
			case MotionEvent.ACTION_CANCEL:
				U.Anim_View(v, AnimName.ScaleSmall, config != null ? config.duration : 200, null);
				break;

			}
			// Returning false leaves the event unconsumed, so the view's own touch handling, such
			// as clicks, still runs.
			return false;
		}

	}

	/**
	 * 动画配置项
	 * 
	 */
	public static class AnimConfig {
		/**
		 * 动画持续时间
		 */
		public long duration = 1000;
		/**
		 * 起始x缩放比例
		 */
		public float fromX = 1;
		/**
		 * 结束x缩放比例
		 */
		public float toX = .5f;
		/**
		 * 起始y缩放比例
		 */
		public float fromY = 1;
		/**
		 * 结束y缩放比例
		 */
		public float toY = .5f;
		/**
		 * x轴拉伸轴心类型
		 */
		public int pivotXType = Animation.RELATIVE_TO_SELF;
		/**
		 * pivotxType 轴心 值
		 */
		public float pivotXValue = 0.5f;
		/**
		 * y轴拉伸轴心类型
		 */
		public int pivotYType = Animation.RELATIVE_TO_SELF;
		/**
		 * pivotyType 轴心值
		 */
		public float pivotYValue = 0.5f;

	}

	/**
	 * 动画名称
	 *
	 */
	public static class AnimName {
		/**
		 * Each value equals its constant's name and is matched by equals in Anim_View; only these
		 * two scale names produce a returned Animation.
		 */
		public static final String ScaleBig = "ScaleBig";
		public static final String ScaleSmall = "ScaleSmall";

		public static final String DropOut = "DropOut";
		public static final String Landing="Landing";
		public static final String TakingOff="TakingOff";
		public static final String Flash="Flash";
		public static final String Pulse="Pulse";
		public static final String RubberBand="RubberBand";
		public static final String Shake="Shake";
		public static final String Swing="Swing";
		public static final String Wobble="Wobble";
		public static final String Bounce="Bounce";
		public static final String Tada="Tada";
		public static final String StandUp="StandUp";
		public static final String Wave="Wave";
		public static final String Hinge="Hinge";
		public static final String RollIn="RollIn";
		public static final String RollOut="RollOut";
		public static final String BounceIn="BounceIn";
		public static final String BounceInDown="BounceInDown";
		public static final String BounceInLeft="BounceInLeft";
		public static final String BounceInRight="BounceInRight";
		public static final String BounceInUp="BounceInUp";
		public static final String FadeIn="FadeIn";
		public static final String FadeInUp="FadeInUp";
		public static final String FadeInDown="FadeInDown";
		public static final String FadeInLeft="FadeInLeft";
		public static final String FadeInRight="FadeInRight";
		public static final String FadeOut="FadeOut";
		public static final String FadeOutDown="FadeOutDown";
		public static final String FadeOutLeft="FadeOutLeft";
		public static final String FadeOutRight="FadeOutRight";
		public static final String FadeOutUp="FadeOutUp";
		public static final String FlipInX="FlipInX";
		public static final String FlipOutX="FlipOutX";
		public static final String FlipOutY="FlipOutY";
		public static final String RotateIn="RotateIn";
		public static final String RotateInDownLeft="RotateInDownLeft";
		public static final String RotateInDownRight="RotateInDownRight";
		public static final String RotateInUpLeft="RotateInUpLeft";
		public static final String RotateInUpRight="RotateInUpRight";
		public static final String RotateOut="RotateOut";
		public static final String RotateOutDownLeft="RotateOutDownLeft";
		public static final String RotateOutDownRight="RotateOutDownRight";
		public static final String RotateOutUpLeft="RotateOutUpLeft";
		public static final String RotateOutUpRight="RotateOutUpRight";
		public static final String SlideInLeft="SlideInLeft";
		public static final String SlideInRight="SlideInRight";
		public static final String SlideInUp="SlideInUp";
		public static final String SlideInDown="SlideInDown";
		public static final String SlideOutLeft="SlideOutLeft";
		public static final String SlideOutRight="SlideOutRight";
		public static final String SlideOutUp="SlideOutUp";
		public static final String SlideOutDown="SlideOutDown";
		public static final String ZoomIn="ZoomIn";
		public static final String ZoomInDown="ZoomInDown";
		public static final String ZoomInLeft="ZoomInLeft";
		public static final String ZoomInRight="ZoomInRight";
		public static final String ZoomInUp="ZoomInUp";
		public static final String ZoomOut="ZoomOut";
		public static final String ZoomOutDown="ZoomOutDown";
		public static final String ZoomOutLeft="ZoomOutLeft";
		public static final String ZoomOutRight="ZoomOutRight";
		public static final String ZoomOutUp="ZoomOutUp";
		
	}
}
