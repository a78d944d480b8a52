/*
 * Lists health suggestions in a dialog and provides a close icon that reports to a listener set by
 * the caller. Each suggestion is shown as a swinging image with its title, followed by a spacer
 * row. Suggestions come from the two-argument constructor; with the one-argument constructor or a
 * null list, no adapter is set and the list stays empty. In onCreate the layout is inflated, the
 * window is scaled, the rows are built and handed to an adapter, and the close click is wired. The
 * adapter picks one of two row layouts by each item's style and sizes spacer rows from the screen
 * height.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import java.util.ArrayList;
import java.util.List;

public class DialogHealthSuggest extends Dialog {

	private Context context = null;

	private ListView lv_sug_list = null;
	private ImageView iv_close_healthsug = null;

	private DisplayMetrics dm = null;

	/**
	 * Source strings for the rows; may be null, which yields no rows.
	 */
	List<String> suguests = null;

	/**
	 * Rows built from suguests, two per suggestion, so n suggestions give 2n rows.
	 */
	private List<ViewItem> items = null;
	private ListAdapter adapter = null;
	private DialogClickListener onListener = null;

	public DialogHealthSuggest(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	public DialogHealthSuggest(Context context, List<String> list) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.suguests = list;
	}

	public void addDialogClickListener(DialogClickListener listener) {
		onListener = listener;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		init();
	}

	public void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_health_suggest, null);
		setContentView(view);

		lv_sug_list = (ListView) view.findViewById(R.id.lv_sug_list);
		iv_close_healthsug = (ImageView) view
				.findViewById(R.id.iv_close_healthsug);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dm = context.getResources().getDisplayMetrics();

		// Sizes scaled from a 1080x1920 design
		lp.width = dm.widthPixels * 964 / 1080;
		// For example, a 720x1280 screen gives 642 px by 920 px; multiplying before dividing keeps
		// integer precision.
		lp.height = dm.heightPixels * 1380 / 1920;
		dialogWindow.setAttributes(lp);

		initListView();

		iv_close_healthsug.setOnClickListener(new clickListener());

	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks are ignored until addDialogClickListener is called.
			if (onListener != null) {
				int id = v.getId();
				switch (id) {
				case R.id.iv_close_healthsug:
					onListener.doClose();
					break;
				}
			}

		}

	}

	/**
	 * Serves two row types: spacer rows for STYLE_NONE, and image-and-title rows for
	 * STYLE_ANIM_I_T.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context context;
		private List<ViewItem> items;
		private LayoutInflater mInflater;

		static final int STYLE_NONE = 0;
		static final int STYLE_ANIM_I_T = 1;
		/**
		 * getItemViewType returns the style directly, so this count must exceed every style value;
		 * styles 0 and 1 need a count of 2.
		 */
		static final int VIEW_TYPE_COUNT = STYLE_ANIM_I_T + 1;

		public ListAdapter(Context context) {
			this.context = context;
			items = new ArrayList<ViewItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(ViewItem item) {
			items.add(item);
			// addItem and deleteItem refresh the list; setItems only swaps the list reference and
			// does not notify.
			this.notifyDataSetChanged();
		}

		public void deleteItem(int pos) {
			items.remove(pos);
			this.notifyDataSetChanged();
		}

		public void setItems(List<ViewItem> items) {
			// Keeps the caller's list itself, so later changes to that list show after the next
			// refresh.
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ViewItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).style;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case STYLE_NONE: {
				ViewHolder_None holder_none = null;
				// The list only recycles views from rows of the same type, so the tag cast matches
				// the layout inflated for that type.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_report_none, null);
					holder_none = new ViewHolder_None(convertView);
					convertView.setTag(holder_none);
				} else {
					holder_none = (ViewHolder_None) convertView.getTag();
				}
				// Spacer height scales with the screen height: 80 px on a 1920 px screen and 53 px
				// on a 1280 px screen.
				int height_top = dm.heightPixels * 80 / 1920;
				LinearLayout.LayoutParams llayoutParams = (LinearLayout.LayoutParams) holder_none.ll_top
						.getLayoutParams();
				llayoutParams.height = height_top;
				holder_none.ll_top.setLayoutParams(llayoutParams);
			}
				break;

			case STYLE_ANIM_I_T: {
				ViewHolder_Animit holder_animit = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.listitem_report_anim_i_t, null);
					holder_animit = new ViewHolder_Animit(convertView);
					convertView.setTag(holder_animit);
				} else {
					holder_animit = (ViewHolder_Animit) convertView.getTag();
				}

				// A fresh swing animation is loaded and started each time a row is bound,
				// including recycled rows; setFillAfter keeps the image at its last frame.
				Animation shake = AnimationUtils.loadAnimation(context,
						R.anim.swing_image);
				shake.setFillAfter(true);
				holder_animit.image.startAnimation(shake);

				holder_animit.title.setText(items.get(position).title);
			}
				break;

			}
			return convertView;
		}

		private class ViewHolder_Animit {
			ImageView image;
			TextView title;
			LinearLayout ll_top;

			public ViewHolder_Animit(View view) {
				image = (ImageView) view
						.findViewById(R.id.tv_report_image_animit);
				title = (TextView) view.findViewById(R.id.tv_report_title_animit);
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_animit);
			}
		}

		private class ViewHolder_None {
			LinearLayout ll_top;

			public ViewHolder_None(View view) {
				ll_top = (LinearLayout) view.findViewById(R.id.ll_report_top_none);
			}
		}

	}

	private class ViewItem {
		/**
		 * Holds one of the ListAdapter STYLE_ constants; title is only set for image rows.
		 */
		public int style;
		public String title;
	}

	public interface DialogClickListener {
		public void doClose();
	}

	// Each suggestion is followed by a spacer row
	private void initListView() {
		items = new ArrayList<ViewItem>();
		// Checking for null in the loop condition lets a missing list produce no rows.
		for (int i = 0; suguests != null && i < suguests.size(); i++) {
			ViewItem sub = new ViewItem();
			sub.style = ListAdapter.STYLE_ANIM_I_T;
			sub.title = suguests.get(i);
			items.add(sub);

			ViewItem sub1 = new ViewItem();
			sub1.style = ListAdapter.STYLE_NONE;
			items.add(sub1);
			adapter = new ListAdapter(context);
			adapter.setItems(items);
			lv_sug_list.setAdapter(adapter);
		}
	}

}
