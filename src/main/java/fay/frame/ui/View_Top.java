/*
 * Wires up a title bar that is already in an activity's layout. The ids of its left button, right
 * button and title text are looked up by resource name. Chained calls make a button visible with a
 * click callback and an optional background image, or set the title. Each call looks the view up
 * in the activity again, so the activity's layout must be set before any of them.
 */
package fay.frame.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Top部分，左右按钮，标题
 */
public class View_Top {
	public interface ILeftButton {
		void onLeftBtnClick();
	}

	public interface IRigthButton {
		void onRightBtnClick();
	}

	private Activity activity;
	private int id_btn_left = 0;
	private int id_btn_right = 0;
	private int id_txt_title = 0;

	/**
	 * Ids are resolved first; the activity is used only when a button or the title is set.
	 */
	public View_Top(Activity _activity) {
		initID();
		activity = _activity;
	}

	public View_Top(View _view) {
		initID();
		// The view's context must be an Activity, or this cast throws.
		activity = (Activity) _view.getContext();
	}

	private void initID() {
		// U.R gets the three names and the "id" type. Its result is read by position, so the order
		// of the names fixes which id goes to which field.
		int[] idArr = U.R(new String[] { "coco_TopView_btn_left",
				"coco_TopView_btn_right",
				"coco_TopView_txt_title" }, "id");
		id_btn_left = idArr[0];
		id_btn_right = idArr[1];
		id_txt_title = idArr[2];
	}

	public View_Top addLeftBtn(final ILeftButton iTopLeftBtn) {
		return addLeftBtn(iTopLeftBtn, 0);
	}

	public View_Top addLeftBtn(final ILeftButton iTopLeftBtn, int img) {
		ImageButton leftBtn = (android.widget.ImageButton) activity.findViewById(id_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				iTopLeftBtn.onLeftBtnClick();
			}
		});
		// Zero keeps the button's existing background; any other value replaces it.
		if (img != 0) {
			leftBtn.setBackgroundResource(img);
		}
		return this;
	}

	public View_Top addRightButton(final IRigthButton iRightButton) {
		return addRightButton(iRightButton, 0);
	}

	public View_Top addRightButton(final IRigthButton iRightButton, int img) {
		ImageButton rightBtn = (ImageButton) activity.findViewById(id_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				iRightButton.onRightBtnClick();
			}
		});
		// Zero keeps the button's existing background, as on the left button.
		if (img != 0) {
			rightBtn.setBackgroundResource(img);
		}
		return this;
	}

	public View_Top setTitle(CharSequence title) {
		// Looked up again on every call, so the title view must exist in the activity's current
		// layout.
		TextView t = (TextView) activity.findViewById(id_txt_title);
		t.setText(title);
		return this;

	}
}
