package com.ralvaria.xinxiao.report;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The first report tab, replaced by ReportFragment_New; what is left of it is the adapter of its
 * list, which ScreenShot.shoot renders row by row.
 */
public class ReportFragment extends Fragment {

	/** The rows of the report list, one ready view each. */
	public static class ReportListAdapter extends BaseAdapter {
		private List<View> rows = new ArrayList<View>();

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return rows.get(position);
		}
	}
}
