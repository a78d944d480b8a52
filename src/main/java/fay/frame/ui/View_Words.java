/*
 * An EditText-based reading view that reports itself as not editable. Its text is split into
 * sentences at punctuation, and one sentence at a time is highlighted in yellow. A tap on a word
 * shows a toast with the word, its phonetic part and its explanation, taken from a shared
 * dictionary. patchSentence compares a spoken string with the current sentence, colors each
 * matched word and counts the matches. setText resets the span copy, the count and the sentence
 * boundaries.
 */
package fay.frame.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import coco.lib.R;

import fay.frame.tools.Debug;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本View负责展现所有单词，用特定颜色显示当前句，并提供每个单词的解释功能。
 */

public class View_Words extends EditText {
	public interface IDictionary {
		String getExplian(String word);
	}

	/**
	 * Sentence-ending marks used by createIndexArr.
	 */
	private static final String splitPart = ",.!;?";

	/**
	 * Characters that end a word in getWordSelect.
	 */
	private static final String EX = " \t,\n\r.;?!@#$%^&*()'-+~|=-";
	/**
	 * Suffixes tried when a sentence word is not found as it stands in the spoken text.
	 */
	private static final String[] endTag = new String[] { "s", "ed" };
	/**
	 * Shared by every instance; setDic must be called before a word is tapped.
	 */
	private static IDictionary iDictionary;

	/**
	 * Asset font for the phonetic line of the popup.
	 */
	private static final String fontPath = "yinbiao.ttf";
	/**
	 * Runs of ASCII letters are the words that patchSentence checks.
	 */
	private static final String replaceTag = "[a-zA-Z]+";

	public static void setDic(IDictionary _iDictionary) {
		iDictionary = _iDictionary;
	}

	/**
	 * Widens pos to the whole word around it. On a separator it moves right until a word starts,
	 * so a tap on a space picks the next word; past the end it gives null. With "red cat" and pos
	 * 5 it collects 'a' and 'c' going left, reverses them to "ca", then appends 't', giving "cat".
	 */
	private static String getWordSelect(String text, int pos) {
		if (pos < 0 || pos > text.length() - 1) {
			return null;
		}
		if (EX.indexOf(text.charAt(pos)) != -1) {
			return getWordSelect(text, pos + 1);
		}
		char[] arr = text.toCharArray();
		StringBuilder sb = new StringBuilder();
		int leftIndex = pos;
		if (leftIndex < 0)
			leftIndex = 0;
		while (EX.indexOf(arr[leftIndex]) == -1) {
			sb.append(arr[leftIndex]);
			if (--leftIndex < 0)
				break;
		}
		sb.reverse();

		int rightIndex = pos + 1;
		if (rightIndex > arr.length - 1) {
			return sb.toString();
		}
		while (EX.indexOf(arr[rightIndex]) == -1) {
			sb.append(arr[rightIndex]);
			rightIndex++;
			if (rightIndex > arr.length - 1)
				break;
		}

		return sb.toString();
	}

	public long getPatchCorrect() {
		// Integer division of matched words by the number of characters in the text.
		return patchCorrectNum / this.getText().length();
	}

	private long preClickTime = 0;
	private ArrayList<Integer> indexArr = null;
	private int curIndex = -1;
	protected String curSentence = null;
	private int start = 0, end = 0;
	private SpannableString sp = null;
	/**
	 * Matched words since the last setText; patchSentence only increases it.
	 */
	private long patchCorrectNum = 0;
	private Toast tt_yinbiaoToast = null;
	private TextView t_word = null;
	private TextView t_phonetic = null;
	private TextView t_explain = null;
	private Context context = null;

	public View_Words(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Boundary list: -1, each sentence mark's index, then the text length unless the text ends with
	 * a mark. "Hi. Yo!" and "Hi. Yo" both give [-1, 2, 6].
	 */
	private void createIndexArr() {
		indexArr = new ArrayList<>();
		indexArr.add(-1);
		char[] arr = getText().toString().toCharArray();
		int i = 0;
		for (char c : arr) {
			if (splitPart.indexOf(c) != -1) {
				indexArr.add(i);
			}
			i++;
		}
		if (indexArr.get(indexArr.size() - 1) != arr.length - 1) {
			indexArr.add(arr.length);
		}
	}

	public View_Words(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	private void init() {
		this.setGravity(Gravity.TOP);
		// Builds the boundaries and the span copy for the text present at construction.
		createIndexArr();
		sp = new SpannableString(getText());

		// The toast uses the inflated dictionary layout as its view, and the same toast is reused
		// for every lookup.
		tt_yinbiaoToast = new Toast(context);
		tt_yinbiaoToast.setDuration(Toast.LENGTH_LONG);
		View line = inflate(context, R.layout.model_dictionary, null);
		t_word = (TextView) line.findViewById(R.id.word);
		t_phonetic = (TextView) line.findViewById(R.id.phonetic);
		t_explain = (TextView) line.findViewById(R.id.explain);
		tt_yinbiaoToast.setView(line);
		Typeface mFace = Typeface.createFromAsset(context.getAssets(), fontPath);
		t_phonetic.setTypeface(mFace);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

	public void nextString() {
		curIndex++;
		upDataIndex();
	}

	public void preString() {
		curIndex--;
		upDataIndex();
	}

	private void upDataIndex() {
		// curIndex stays within 0..size-2. A clamped step only changes the index and redraws
		// nothing.
		if (curIndex > indexArr.size() - 2) {
			curIndex = indexArr.size() - 2;
		} else if (curIndex < 0) {
			curIndex = 0;
		} else {
			// Sentence i runs from just after indexArr[i] up to, but not including, indexArr[i+1].
			// For "Hi. Yo!" with [-1, 2, 6], index 1 gives start 3 and end 6, the text " Yo".
			start = indexArr.get(curIndex) + 1;
			end = indexArr.get(curIndex + 1);
			curSentence = this.getText().toString().substring(start, end);
			// Paints the whole text black before coloring the new sentence, so the previous
			// highlight is covered.
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, this.getText()
					.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.YELLOW), start, end,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			this.setText(sp);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch within a second of the last accepted one is consumed and ignored. Only accepted
		// touches update preClickTime.
		if (System.currentTimeMillis() - preClickTime < 1000) {
			return true;
		}
		preClickTime = System.currentTimeMillis();
		int action = event.getAction();
		final Layout layout = getLayout();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Turns the touch point into a character offset. x and y are shifted by padding and
			// scroll into layout coordinates, then the layout gives the line and the offset on
			// that line.
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();

			int numBerOfLine = layout.getLineForVertical(getScrollY()
					+ (int) event.getY() - getTotalPaddingTop());
			int offset = layout.getOffsetForHorizontal(numBerOfLine, x);
			Editable word = this.getEditableText();
			String key = getWordSelect(word.toString(), offset);
			if (key != null) {
				String explain = iDictionary.getExplian(key);
				if (explain == null) {
					Toast.makeText(context, "", 0).show();
				} else {
					String phonetic = null;
					try {

						// The phonetic part runs from the first '[' to the last ']'. It is removed
						// from the explanation and kept without brackets. Without a bracket pair
						// substring throws, phonetic stays null and no phonetic line is shown.
						phonetic = explain.substring(explain.indexOf("["),
								explain.lastIndexOf("]") + 1);
						explain = explain.replace(phonetic, "");
						phonetic = phonetic.replace("[", "").replace("]", "");

					} catch (Exception e) {
						Debug.out("no phonetic");
					}

					t_word.setText("\u9357\u66e1\u761d: " + key);
					t_explain.setText("\u7459\uff49\u5674: " + explain);
					if (phonetic != null) {
						t_phonetic.setText("\u95ca\u866b\u7223: " + phonetic);
					} else {
						t_phonetic.setText("");
					}

					tt_yinbiaoToast.show();
					// Moves the cursor to the tapped character.
					Selection.setSelection(word, offset);
				}
			}

			break;
		}

		// Every touch is consumed, so the default EditText touch handling does not run.
		return true;
	}

	public void patchSentence(String userSpeakStr) {
		this.patchSentence(userSpeakStr, Color.RED);

	}

	public void patchSentence(String userSpeakStr, int color) {
		Debug.out(userSpeakStr);
		// Returns early before a sentence is chosen, or when the spoken string is null or blank.
		if (curSentence == null || userSpeakStr == null
				|| (userSpeakStr.trim().length() < 1)) {
			return;
		}
		// Matching ignores case and works by substring: a sentence word counts if it appears
		// anywhere in the spoken text.
		String s = userSpeakStr.trim().toLowerCase();
		String tempCurSentence = curSentence.toLowerCase();
		Pattern pattern = Pattern.compile(replaceTag);
		Matcher ma = pattern.matcher(tempCurSentence);
		ArrayList<String> arr = new ArrayList<>();
		while (ma.find()) {
			arr.add(ma.group());
		}

		// Start of the sentence in the full text, found as its first occurrence. It turns offsets
		// within the sentence into offsets within the text.
		int curSentenceStart = this.getText().toString().indexOf(curSentence);
		for (String s1 : arr) {
			s1 = s1.trim();
			if (s.indexOf(s1) != -1) {

			} else {
				// When the word is absent, the first suffix whose longer form was spoken is
				// appended, so the sentence word "walk" counts when "walked" was spoken.
				for (String tempEndTag : endTag) {
					if (s.indexOf(s1 + tempEndTag) != -1) {
						s1 = s1 + tempEndTag;
						break;
					}
				}

			}
			if (s.indexOf(s1) != -1) {
				patchCorrectNum++;
				// Prefers an occurrence not joined to other letters, so "at" is found as a word
				// rather than inside "cat". Otherwise the first plain occurrence is used.
				Matcher wm = Pattern.compile("(?<![a-z])" + s1 + "(?![a-z])")
						.matcher(tempCurSentence);
				int wordStart = wm.find() ? wm.start() : tempCurSentence
						.indexOf(s1);
				sp.setSpan(
						new ForegroundColorSpan(color),
						wordStart + curSentenceStart,
						wordStart + s1.length()
								+ curSentenceStart,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				this.setText(sp);
			}
		}
	}

	/**
	 * Resets the count and the span copy, takes the whole text as the current sentence until
	 * nextString or preString picks one, and recomputes the boundaries for the new text.
	 */
	public void setText(String text) {
		patchCorrectNum = 0;
		curSentence = text;
		sp = new SpannableString(curSentence);
		super.setText(curSentence);
		createIndexArr();
	}
}
