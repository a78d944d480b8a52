/*
 * Places a row's content view and its menu side by side, and shifts both left by an offset clamped
 * to 0..menu width. bindMenu builds the menu from a creator, and each item becomes a view whose
 * click reports this layout and the item index to the shared handler. SwipeMenuAdapter calls
 * setPosition and bindMenu on every bind, and the list drives the offset while swiping.
 */
package com.ralvaria.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row as SwipeMenuListView shows it: the adapter's own row view, and right of it the row's
 * menu. The offset (0 = closed, menu width = open) shifts both to the left.
 */
class SwipeMenuLayout extends ViewGroup {
	interface OnItemClick {
		void onItemClick(SwipeMenuLayout layout, int index);
	}

	private View contentView;
	private LinearLayout menuView;
	private SwipeMenu menu = null;
	private SwipeMenuCreator creator = null;
	/**
	 * Sum of the item widths; 0 means no menu, so hasMenu is false and the row cannot be swiped
	 * open.
	 */
	private int menuWidth = 0;
	private int offset = 0;
	/**
	 * Adapter position set on each bind and passed back to the click handler; it is -1 before the
	 * first bind.
	 */
	private int position = -1;
	private OnItemClick onItemClick;

	SwipeMenuLayout(Context context, View contentView, OnItemClick onItemClick) {
		super(context);
		this.contentView = contentView;
		this.onItemClick = onItemClick;
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	View getContentView() {
		return contentView;
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	/** Builds the menu again when the creator or the row's view type changed since it was built. */
	void bindMenu(SwipeMenuCreator creator, int viewType) {
		// Keeps the built views when the same creator binds the same view type again, as recycled
		// rows usually do.
		if (menu != null && creator == this.creator && menu.getViewType() == viewType) {
			return;
		}
		this.creator = creator;
		menu = new SwipeMenu(getContext());
		menu.setViewType(viewType);
		if (creator != null) {
			creator.create(menu);
		}
		menuView.removeAllViews();
		menuWidth = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			menuView.addView(createItemView(item, i));
			menuWidth += item.getWidth();
		}
		// The new menu may be narrower than the current offset, so the row starts closed.
		setOffset(0);
	}

	private View createItemView(SwipeMenuItem item, final int index) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		if (item.getBackground() != null) {
			layout.setBackgroundDrawable(item.getBackground());
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			title.setTextColor(item.getTitleColor());
			layout.addView(title);
		}
		// The index is captured per item, so each button reports its own place in the menu.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClick != null) {
					onItemClick.onItemClick(SwipeMenuLayout.this, index);
				}
			}
		});
		return layout;
	}

	boolean hasMenu() {
		return menuWidth > 0;
	}

	int getMenuWidth() {
		return menuWidth;
	}

	int getOffset() {
		return offset;
	}

	boolean isOpen() {
		return menuWidth > 0 && offset == menuWidth;
	}

	/** True when x (in this row's coordinates) lies on the shown part of the menu. */
	boolean isOnMenu(float x) {
		// The shown menu strip starts at width minus offset: width 1080 with offset 300 gives x >=
		// 780.
		return offset > 0 && x >= getWidth() - offset;
	}

	void setOffset(int offset) {
		if (offset < 0) {
			offset = 0;
		}
		if (offset > menuWidth) {
			offset = menuWidth;
		}
		// Layout and redraw happen only on a real change, so repeated moves to the same offset do
		// no work.
		if (this.offset != offset) {
			this.offset = offset;
			layoutChildren(getWidth(), getHeight());
			invalidate();
		}
	}

	void open() {
		setOffset(menuWidth);
	}

	void close() {
		setOffset(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec);
		int height = contentView.getMeasuredHeight();
		// The menu gets exactly its summed width and the content's height, so it never changes the
		// row's size.
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, b - t);
	}

	private void layoutChildren(int width, int height) {
		// With width 1080, menu 300 and offset 150, the content spans -150..930 and the menu
		// 930..1230, half of it past the row's right edge.
		contentView.layout(-offset, 0, width - offset, height);
		menuView.layout(width - offset, 0, width - offset + menuWidth, height);
	}
}
