/*
 * Robolectric tests that put fay.frame's own views on a plain Activity and drive them with touches
 * and calls the way an app would: View_Words, View_RLFlipper, View_Page, EditText_Title,
 * View_ColorPicker and ImageView_Gif. show sets a view as the content at 320 by 400 and runs the
 * looper so that layout happens. swipe turns two x positions into a down, an optional move and an
 * up at y 100. colourOf and text read results back from text spans and toast views. openActivity
 * builds a fresh Activity before each test.
 */
package fay.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import fay.frame.ui.EditText_Title;
import fay.frame.ui.ImageView_Gif;
import fay.frame.ui.U;
import fay.frame.ui.View_ColorPicker;
import fay.frame.ui.View_Page;
import fay.frame.ui.View_RLFlipper;
import fay.frame.ui.View_Words;
import fay.frame.ui.colorpicker.OpacityBar;
import fay.frame.ui.colorpicker.SaturationBar;
import fay.frame.ui.colorpicker.ValueBar;

/** fay.frame's own views, placed on a plain Activity as a user app places them. */
@RunWith(RobolectricTestRunner.class)
public class FayWidgetsTest {
	private Activity activity;

	@Before
	public void openActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void show(Activity a, View view) {
		// The fixed 320 by 400 size gives the tap and fling coordinates used in the tests a known
		// frame.
		a.setContentView(view, new ViewGroup.LayoutParams(320, 400));
		// Runs the looper so the layout pass happens before any touch or measurement.
		idle(10);
	}

	/** A fling (or, with no move, a tap) across the view, as a finger gives it. */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// The move sits halfway, so 250 to 50 passes through 150. It is left out when fromX equals
		// toX, which makes the gesture a tap.
		if (fromX != toX) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		// Lets any work posted by the gesture run before the caller makes its assertions.
		idle(10);
	}

	/** Where the last span of this colour lies: later spans paint over earlier ones. */
	private static int[] colourOf(Spanned text, int color) {
		// Stays null when no span has this colour.
		int[] at = null;
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			if (span.getForegroundColor() == color) {
				at = new int[] { text.getSpanStart(span), text.getSpanEnd(span) };
			}
		}
		return at;
	}

	/** The view as a user subclass sees it: the current sentence is protected. */
	private static class Words extends View_Words {
		Words(Context context) {
			super(context);
		}

		String curSentence() {
			return curSentence;
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wordsHighlightSentencesScoreSpeechAndExplainATappedWord() {
		// The dictionary is set through a static setter and knows only "cats"; for any other word
		// it returns null.
		View_Words.setDic(new View_Words.IDictionary() {
			public String getExplian(String word) {
				return "cats".equals(word) ? "[kæts] 猫" : null;
			}
		});
		Words words = new Words(activity);
		words.setText("I like cats. Dogs run!");
		show(activity, words);
		words.nextString();
		assertEquals("I like cats", words.curSentence());
		words.nextString();
		assertEquals(" Dogs run", words.curSentence());
		// The yellow span starts at 12, the space after "cats.", which is where the second
		// sentence begins.
		assertEquals(12, colourOf(words.getText(), Color.YELLOW)[0]);
		words.patchSentence("dogs ran");
		int[] red = colourOf(words.getText(), Color.RED);
		// After patchSentence("dogs ran"), red covers 13 to 17, which is exactly the word "Dogs".
		assertEquals(13, red[0]);
		assertEquals(17, red[1]);

		// taps closer than a second after the last one are ignored
		idle(1000);
		// Offset 8 lies inside "cats" (7 to 10), so the tap lands on that word, 2 pixels below the
		// top padding.
		float x = words.getLayout().getPrimaryHorizontal(8);
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN on its own is enough to bring up the word's toast.
		words.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, words.getTotalPaddingTop() + 2, 0));
		View toast = ShadowToast.getLatestToast().getView();
		// endsWith checks only the value at the end of each field; the phonetic field ends with
		// "kæts", without the closing bracket from the dictionary text.
		assertTrue(text(toast, R.id.word).endsWith(": cats"));
		assertTrue(text(toast, R.id.explain).endsWith(" 猫"));
		assertTrue(text(toast, R.id.phonetic).endsWith("kæts"));
		assertNotNull(((TextView) toast.findViewById(R.id.phonetic)).getTypeface());
	}

	@Test
	public void wordsReachTheLastSentenceAndColourSpeechWhereItStands() {
		Words words = new Words(activity);
		words.setText("Hi. Yo");
		// Three steps through a text with two sentences leave the current sentence at the last
		// one, so stepping past the end keeps it there.
		words.nextString();
		words.nextString();
		words.nextString();
		assertEquals(" Yo", words.curSentence());
		// the reset to black covers the last character too
		int[] black = colourOf(words.getText(), Color.BLACK);
		// The text is 6 characters long, so an end of 6 reaches past the final index, 5.
		assertEquals(6, black[1]);
		words.patchSentence("yo");
		int[] red = colourOf(words.getText(), Color.RED);
		// Red starts at 4, the "Y" after the space at 3, and ends at 6.
		assertEquals(4, red[0]);
		assertEquals(6, red[1]);
	}

	@Test
	public void flipperSwitchesPagesOnFlings() {
		final ArrayList<Integer> changes = new ArrayList<Integer>();
		View_RLFlipper flipper = new View_RLFlipper(activity) {
			@Override
			public void idChange(int id) {
				// Records every page index the flipper reports as it changes.
				changes.add(id);
			}
		};
		for (int i = 0; i < 3; i++) {
			TextView page = new TextView(activity);
			page.setText("page " + i);
			flipper.addView(page);
		}
		show(activity, flipper);
		// A leftward fling from 250 to 50 shows child 1.
		swipe(flipper, 250, 50);
		assertEquals(1, flipper.getDisplayedChild());
		// Two rightward flings go from 1 to 0 and then wrap round to 2, the last of the three
		// pages.
		swipe(flipper, 50, 250);
		swipe(flipper, 50, 250);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(2, flipper.curID);
		// A 50-pixel move from 150 to 100 flips nothing and reports no change, which is why
		// changes holds only three entries.
		swipe(flipper, 150, 100);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals("[1, 0, 2]", changes.toString());
		assertNotNull(U.View_RLFlipper(activity));
	}

	@Test
	public void pageOpensAPagesUrlOrHandsItToOnClick() {
		ArrayList<View_Page.PageViewData> pages = new ArrayList<View_Page.PageViewData>();
		// The first page has a web address and the second has none, so one tap opens a browser and
		// the other reaches onClick.
		for (String url : new String[] { "http://example.com/sleep", null }) {
			View_Page.PageViewData data = new View_Page.PageViewData();
			data.url = url;
			data.name = url == null ? "local" : "web";
			data.imgID = R.drawable.frame1;
			pages.add(data);
		}
		final ArrayList<String> clicked = new ArrayList<String>();
		View_Page page = new View_Page(activity, pages, false, R.drawable.chart_point1, R.drawable.chart_point2, 3, 5) {
			@Override
			public void onClick(View_Page.PageViewData data) {
				clicked.add(data.name);
			}
		};
		show(activity, page);
		// Child 0 of the page view is its flipper and child 2 is the row of dots.
		View_RLFlipper flipper = (View_RLFlipper) page.getChildAt(0);
		// A tap on a page with a url starts an ACTION_VIEW intent for that address instead of
		// calling onClick.
		swipe(flipper, 100, 100);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com/sleep", browse.getDataString());

		ViewGroup dots = (ViewGroup) page.getChildAt(2);
		// There is one dot per page. After the fling to page 1, its dot shows chart_point2 and the
		// other shows chart_point1.
		assertEquals(2, dots.getChildCount());
		swipe(flipper, 250, 50);
		assertEquals(R.drawable.chart_point2, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.chart_point1, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// On the page with no url the tap goes to onClick. getNextStartedActivity already took the
		// first intent, so null means no new one was started.
		swipe(flipper, 100, 100);
		assertEquals("[local]", clicked.toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void titledEditTextDrawsItsTitleAndClearsOnTheIcon() {
		EditText_Title edit = new EditText_Title(activity);
		edit.setTitle("姓名");
		// setTitle gives the left compound drawable a non-zero width before any layout has
		// happened.
		assertTrue(edit.getCompoundDrawables()[0].getBounds().width() > 0);
		show(activity, edit);
		edit.requestFocus();
		edit.setText("王小明");
		// Once it has focus and text, a clear icon appears as the right compound drawable.
		assertNotNull(edit.getCompoundDrawables()[2]);
		// A point 10 pixels inside the right padding edge falls within the clear icon.
		float inIcon = edit.getWidth() - edit.getPaddingRight() - 10;
		// A tap at x 20 misses the icon and leaves the text alone.
		swipe(edit, 20, 20);
		assertEquals("王小明", edit.getText().toString());
		swipe(edit, inIcon, inIcon);
		// A tap on the icon empties the text, and the icon goes away with it.
		assertEquals("", edit.getText().toString());
		assertNull(edit.getCompoundDrawables()[2]);
	}

	@Test
	public void colorPickerLinksItsBarsAndReportsTheColour() {
		// U.View_ColorPicker looks its views up by id in this layout, so the layout has to be the
		// content first.
		activity.setContentView(R.layout.coco_view_colorpicker);
		final ArrayList<Integer> colours = new ArrayList<Integer>();
		U.View_ColorPicker(activity, new View_ColorPicker.OnColorChangedListener() {
			public void onColorChanged(int color) {
				colours.add(color);
			}
		}, new OpacityBar.OnOpacityChangedListener() {
			public void onOpacityChanged(int opacity) {
			}
		}, new ValueBar.OnValueChangedListener() {
			public void onValueChanged(int value) {
			}
		}, new SaturationBar.OnSaturationChangedListener() {
			public void onSaturationChanged(int saturation) {
			}
		});
		View_ColorPicker picker = (View_ColorPicker) activity.findViewById(R.id.coco_View_ColorPicker);
		// After wiring, the old centre colour is not shown.
		assertFalse(picker.getShowOldCenterColor());
		picker.setColor(Color.BLUE);
		assertEquals(Color.BLUE, picker.getColor());
		// setColor reports the colour to the listener; only the latest report is checked.
		assertEquals(Integer.valueOf(Color.BLUE), colours.get(colours.size() - 1));
	}

	@Test
	public void gifPlaysItsFramesInALoop() {
		ImageView_Gif gif = U.View_Gif(activity);
		gif.setDrawableRes(new int[] { R.drawable.frame1, R.drawable.frame2 });
		gif.setFrameTime(80);
		// startGif is called before the view is attached, with two frames of 80 each.
		gif.startGif();
		FrameLayout root = new FrameLayout(activity);
		root.addView(gif, new FrameLayout.LayoutParams(50, 50));
		show(activity, root);
		// The background is read only after a pre-draw pass has been dispatched to the view.
		gif.getViewTreeObserver().dispatchOnPreDraw();
		AnimationDrawable frames = (AnimationDrawable) gif.getBackground();
		// The AnimationDrawable holds both frames, 80 each, loops instead of running once, and is
		// already running.
		assertEquals(2, frames.getNumberOfFrames());
		assertEquals(80, frames.getDuration(1));
		assertFalse(frames.isOneShot());
		assertTrue(frames.isRunning());
		assertSame(frames, gif.getBackground());
	}
}
