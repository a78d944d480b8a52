/*
 * A bottom-anchored dialog lets the user pick a height in centimetres or a weight from a cyclic
 * numeric wheel, and reports the chosen value to a registered listener. The constructor fixes the
 * starting value, onCreate inflates the layout and configures the wheel through initDatePicker,
 * and the two bottom text views call doOK or doCancel. The label string decides both the range
 * (100 to 250 for "cm", 1 to 150 otherwise) and the offset used to convert between wheel index and
 * value.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.ralvaria.datepicker.wheelview2.NumericWheelAdapter;
import com.ralvaria.datepicker.wheelview2.OnWheelScrollListener;
import com.ralvaria.datepicker.wheelview2.WheelView;
import com.ralvaria.xinxiao.R;

public class DialogWeightHeight extends Dialog {
	private Context context;
	private WeightHeightClickListener onClickListener;

	private WheelView wh;
	private TextView tv_bottom1_wh = null;
	private TextView tv_bottom2_wh = null;
	private String label = null;
	/**
	 * Defaults used when the constructor gets a non-positive value: 168 for the "cm" label, 52 for
	 * any other label.
	 */
	private int baseHeight = 168;
	private int baseWeight = 52;
	/**
	 * Starting value in real units, not a wheel index; the constructor always replaces the -1.
	 */
	private int selectV = -1;

	public DialogWeightHeight(Context context, String label, int value) {
		super(context, R.style.SelectDialog);
		this.context = context;
		this.label = label;

		// Zero or negative means there is no prior value, so the default for the unit is used;
		// "CM" also counts as height because the comparison ignores case.
		if (value > 0) {
			this.selectV = value;
		} else {
			if(label.equalsIgnoreCase("cm")){
				this.selectV = baseHeight;
			}else {
				this.selectV = baseWeight;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The views must be looked up before initDatePicker runs, because it configures wh.
	 */
	public void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_weight_height, null);
		setContentView(view);

		tv_bottom1_wh = (TextView) view.findViewById(R.id.tv_bottom1_wh);
		tv_bottom2_wh = (TextView) view.findViewById(R.id.tv_bottom2_wh);
		wh = (WheelView) view.findViewById(R.id.wv2_weight_height);

		initDatePicker();

		tv_bottom1_wh.setOnClickListener(new clickListener());
		tv_bottom2_wh.setOnClickListener(new clickListener());

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.setWindowAnimations(R.style.SelectDialogAnimation);
	}

	/**
	 * 初始化DatePicker控件
	 */
	private void initDatePicker() {
		int min;int max;
		if(label.equalsIgnoreCase("cm")){
			min = 100;max = 250;
		}else{
			min = 1;max = 150;
		}
		// The adapter's index 0 is min, so the wheel index is always value minus min.
		wh.setAdapter(new NumericWheelAdapter(min, max));
		wh.setLabel(label);
		wh.setCyclic(true);
		wh.addScrollingListener(scrollListener);
		wh.setVisibleItems(7);
		if(label.equalsIgnoreCase("cm")){
			// The value is converted to an index, e.g. 168 cm becomes index 68 and 52 becomes
			// index 51.
			wh.setCurrentItem(selectV - 100);
		}else{
			wh.setCurrentItem(selectV - 1);
		}
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {}
		public void onScrollingFinished(WheelView wheel) {
			// This only logs the index; the value sent to the listener is read again when OK is
			// clicked.
			int v = wh.getCurrentItem();
			System.out.println("DialogWeightHeight>>"+v);
		}
	};
    public void addClickListener(WeightHeightClickListener onClickListener){  
		this.onClickListener = onClickListener;
    }  
    
    public interface WeightHeightClickListener {
    	void doOK(int position);
    	void doCancel();
    }

	private class clickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With no listener registered, both buttons do nothing, and neither one dismisses the
			// dialog here.
			if (onClickListener == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.tv_bottom1_wh:
				if(label.equalsIgnoreCase("cm")){
					// The index is converted back to a value, e.g. index 68 becomes 168 cm.
					onClickListener.doOK(wh.getCurrentItem() + 100);
				}else{
					onClickListener.doOK(wh.getCurrentItem() + 1);
				}
				break;
			case R.id.tv_bottom2_wh:
				onClickListener.doCancel();
				break;
			}
		}
	};
}
