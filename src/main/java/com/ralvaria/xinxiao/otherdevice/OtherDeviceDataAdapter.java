/*
 * Renders a list of device readings as rows of the other_device_main_data_item layout, keeping a
 * view holder in each row's tag. Row 0 is drawn as a header in a fixed colour with no icons. Every
 * later row formats item3 as a date and, depending on Type, adds units and shows up or down arrows
 * from range checks. getssy, getSzy and getBMI turn a reading into a drawable id, or -1 when it
 * lies in range; getView hides the icon for -1 and otherwise colours the text by which arrow was
 * chosen. addItem appends to the constructor's list and refreshes the view.
 */
package com.ralvaria.xinxiao.otherdevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OtherDeviceDataAdapter extends BaseAdapter{

	private Context mContenxt;
	private LayoutInflater mInflater = null;
	private List<DeviceDataInfo> deviceInfos = null;
	/**
	 * Selects the data-row format: 0 adds mmHg and checks both readings, 1 checks only the BMI and
	 * adds kg to the other value, and any other value shows both strings as stored with no arrow
	 * handling.
	 */
	public int Type;

    /**
     * Keeps the caller's list itself, so addItem and outside changes both show up; the list must
     * not be null because getCount calls size on it.
     */
    public OtherDeviceDataAdapter(Context context,List<DeviceDataInfo> deviceInfo,int type) {
    	mContenxt = context;
    	deviceInfos = deviceInfo;
    	Type = type;
        mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    } 

@Override
    public int getCount(){
        return deviceInfos.size();
    }

@Override
    public DeviceDataInfo getItem(int position){
        return deviceInfos.get(position);
    }

@Override
    public long getItemId(int position){
        return position;
    }

/**
 * Appends to the shared list and calls notifyDataSetChanged, so the attached list view asks
 * getView for its rows again.
 */
public void addItem(DeviceDataInfo item)
    {
		deviceInfos.add(item);
        notifyDataSetChanged();
    }
@Override
    public View getView(int position, View convertView, ViewGroup parent){
        viewHolder holder = null;
        // A fresh row is inflated and given a holder in its tag; a recycled row reuses its holder
        // and skips the findViewById lookups.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.other_device_main_data_item, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (viewHolder)convertView.getTag();
        }
        DeviceDataInfo info = getItem(position);
        // The strings are crossed: tv_item0 shows item1Str and tv_item1 shows item0Str, and the
        // arrow checks below keep the same pairing.
        String showItem0Str = info.item1Str;
        String showItem1Str = info.item0Str;
        // row 0 is the header row; all other rows hold measured values
        if(position != 0){
            SimpleDateFormat formart = new SimpleDateFormat("yyyy.MM.dd HH:mm");  
            // item3 must be a decimal count of epoch milliseconds, which is the form
            // DBOtherDevice.find produces; any other text makes Long.parseLong throw
            // NumberFormatException.
            String dateStr = formart.format(new Date(Long.parseLong(info.item3)));
            holder.tv_item2.setText(dateStr);
            if(Type == 0){
            	// Example: item1Str "150" is above 140, so getssy gives top_jiantou; item0Str "75"
            	// lies in 60 to 90, so getSzy gives -1 and iv_item1 is hidden.
            	int frw = getssy(info.item1Str);
            	int frw1 = getSzy(info.item0Str);
            	if(frw == -1){
            		holder.iv_item0.setVisibility(View.GONE);
            	}else{
            		holder.iv_item0.setImageResource(frw);
                	// The text colour is picked by comparing drawable ids: a down arrow gets the
                	// ssy colour and an up arrow gets the szy colour.
                	if(R.drawable.bottom_jiantou == frw){
                		holder.tv_item0.setTextColor(mContenxt.getResources().getColor(R.color.derive_child_ssy_background));
                	}else{
                		holder.tv_item0.setTextColor(mContenxt.getResources().getColor(R.color.derive_child_szy_background));
                	}
            	}
            	if(frw1 == -1){
            		holder.iv_item1.setVisibility(View.GONE);
            	}else{
            		holder.iv_item1.setImageResource(frw1);
                	if(R.drawable.bottom_jiantou == frw1){
                		holder.tv_item1.setTextColor(mContenxt.getResources().getColor(R.color.derive_child_ssy_background));
                	}else{
                		holder.tv_item1.setTextColor(mContenxt.getResources().getColor(R.color.derive_child_szy_background));
                	}
            	}
        		showItem0Str = showItem0Str + "mmHg";
        		showItem1Str = showItem1Str + "mmHg";
        	}else if(Type == 1){
        		// frw stays -1, so iv_item1 is hidden on every Type 1 data row.
        		int frw = -1;
            	// Only item1Str (the BMI) is checked, and it is parsed as a float.
            	int frw1 = getBMI(info.item1Str);
            	if(frw == -1){
            		holder.iv_item1.setVisibility(View.GONE);
            	}
            	if(frw1 == -1){
            		holder.iv_item0.setVisibility(View.GONE);
            	}else{
            		holder.iv_item0.setImageResource(frw1);
                	if(R.drawable.bottom_jiantou == frw1){
                		holder.tv_item0.setTextColor(mContenxt.getResources().getColor(R.color.derive_child_ssy_background));
                	}else{
                		holder.tv_item0.setTextColor(mContenxt.getResources().getColor(R.color.derive_child_szy_background));
                	}
            	}
        		// The first value gets no unit; only the second, item0Str, is shown with kg.
        		showItem0Str = showItem0Str + "";
        		showItem1Str = showItem1Str + "kg";
        	}
        }else{
        	// Header row: all three texts use the tm30_white colour, item3 is shown as stored
        	// rather than as a date, and all three icons are hidden.
        	int fc = mContenxt.getResources().getColor(R.color.tm30_white);
        	holder.tv_item0.setTextColor(fc);
        	holder.tv_item1.setTextColor(fc);
        	holder.tv_item2.setTextColor(fc);
        	holder.tv_item2.setText(info.item3);
        	holder.iv_item0.setVisibility(View.GONE);
        	holder.iv_item1.setVisibility(View.GONE);
        	holder.iv_item2.setVisibility(View.GONE);
        }
        // Set after the branch so that header rows and data rows both get their text, including
        // any unit added above.
        holder.tv_item0.setText(showItem0Str);
        holder.tv_item1.setText(showItem1Str);
        return convertView;
    }

    class viewHolder{
        TextView tv_item0;
        TextView tv_item1;
        TextView tv_item2;
        ImageView iv_item0;
        ImageView iv_item1;
        ImageView iv_item2;

public viewHolder(View convertView){
                        tv_item0 = (TextView)convertView.findViewById(R.id.tv_item0);
                        tv_item1 = (TextView)convertView.findViewById(R.id.tv_item1);
                        tv_item2 = (TextView)convertView.findViewById(R.id.tv_item2);
                        iv_item0 = (ImageView)convertView.findViewById(R.id.iv_item0);
                        iv_item1 = (ImageView)convertView.findViewById(R.id.iv_item1);
                        iv_item2 = (ImageView)convertView.findViewById(R.id.iv_item2);
        }
    }

/**
 * Parses item0 as an int, so text such as "72.5" throws NumberFormatException. Returns -1 for 60
 * to 90 inclusive, the down arrow below 60 and the up arrow above 90; for example, "55" gives
 * bottom_jiantou.
 */
private int getSzy(String item0){
	int i = -1;
	int szy = Integer.parseInt(item0);
	if(szy >= 60 && szy <=90){
		i = -1;
	}else{
		if(szy < 60){
			i = R.drawable.bottom_jiantou;
		}else if(szy > 90){
			i = R.drawable.top_jiantou;
		}
	}
	return i;
}
/**
 * Uses the same scheme as getSzy with bounds 90 to 140 inclusive: "85" gives bottom_jiantou, "140"
 * gives -1 and "141" gives top_jiantou.
 */
private int getssy(String item0){
	int i = -1;
	int szy = Integer.parseInt(item0);
	if(szy >= 90 && szy <=140){
		i = -1;
	}else{
		if(szy < 90){
			i = R.drawable.bottom_jiantou;
		}else if(szy > 140){
			i = R.drawable.top_jiantou;
		}
	}
	return i;
}
/**
 * Parses item0 as a float with bounds 18.5 to 23.9: "17.2" gives bottom_jiantou, "22" gives -1 and
 * "25.1" gives top_jiantou; non-numeric text throws NumberFormatException.
 */
private int getBMI(String item0){
	int i = -1;
	float szy = Float.parseFloat(item0);
	if(szy >= 18.5 && szy <=23.9){
		i = -1;
	}else{
		if(szy < 18.5){
			i = R.drawable.bottom_jiantou;
		}else if(szy > 23.9){
			i = R.drawable.top_jiantou;
		}
	}
	return i;
}
}
