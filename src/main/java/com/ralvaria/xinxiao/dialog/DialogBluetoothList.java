/*
 * Lists discovered Bluetooth devices by name in a centered dialog and reports row taps, close taps
 * and search requests to one listener. setBluetoothList stores the list and, like init, turns it
 * into name maps for a SimpleAdapter. Pressing search greys the button and makes it unclickable.
 * The next setBluetoothList call makes it clickable again and restores the white background. Row
 * taps pass the row position, which matches the index in the given list because rows are built in
 * list order.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.device.DeviceBluethoothInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示搜索到的蓝牙行表的对话框
 */
public class DialogBluetoothList extends Dialog{
    private Context context = null;
    private ListView listView = null;
    private ImageView iv_bluelist_close = null;
    private Button bt_search_bluelist = null;
    /**
     * Devices whose names fill the rows; row positions index into this list.
     */
    private List<DeviceBluethoothInfo> blueList = null;
    private BluetoothItemClickListener itemClickListener;
    
    public DialogBluetoothList(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    
    public void addBluetoothItemClickListener(BluetoothItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * doSetMac gets a row position, not a device, so the receiver looks the device up in the same
     * list it passed in.
     */
    public interface BluetoothItemClickListener{
        public void doSetMac(int pos);
        public void doClose();
        public void doStartSearch();
    }
    
    /**
     * bt_search_bluelist is only assigned in init, so this expects the dialog to have been created
     * first. A null list keeps the current rows but still re-enables the search button.
     */
    public void setBluetoothList(List<DeviceBluethoothInfo> list) {
        this.blueList = list;
        if(blueList != null) {
            showBluetoothView();
        }
        bt_search_bluelist.setClickable(true);
        bt_search_bluelist.setBackgroundResource(R.drawable.btn_register_white);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.bluetooth_list_dialog, null);
        setContentView(view);
        this.listView = (ListView) view.findViewById(R.id.bluetooth_lv);
        this.iv_bluelist_close = (ImageView) view.findViewById(R.id.iv_bluelist_close);
        this.bt_search_bluelist = (Button) view.findViewById(R.id.bt_search_bluelist);
        // Shows a list the field already holds, if any, as soon as the views are built.
        if(blueList != null) {
            showBluetoothView();
        }
        iv_bluelist_close.setOnClickListener(new clickListener());
        bt_search_bluelist.setOnClickListener(new clickListener());
        
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); 
        lp.height = (int) (d.heightPixels * 0.46);
        lp.width = (int) (d.widthPixels * 0.81);
        dialogWindow.setAttributes(lp);
    }
    
    /**
     * Close and search are forwarded only when a listener is set; without one, the search button
     * also stays enabled and white.
     */
    private class clickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.iv_bluelist_close:
                if(itemClickListener != null) {
                    itemClickListener.doClose();
                }
                break;
            case R.id.bt_search_bluelist:
                if(itemClickListener != null) {
                    // The button is disabled before doStartSearch is called, so repeated taps
                    // cannot request new searches until setBluetoothList re-enables it.
                    bt_search_bluelist.setBackgroundResource(R.drawable.btn_register_grey);
                    bt_search_bluelist.setClickable(false);
                    itemClickListener.doStartSearch();
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Rebuilds the adapter on every call and sets the row listener again, replacing the earlier
     * one.
     */
    private void showBluetoothView() {
        List<Map<String, Object>> data = getBluetoothData();
        // An empty list clears whatever adapter and rows were set before.
        if(data.size() >0) {
            SimpleAdapter adapter = new SimpleAdapter(context, data, 
                    R.layout.bluetooth_item, new String[]{"name"}, 
                    new int[]{R.id.bluetooth_name_tv});
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if(itemClickListener != null) {
                        itemClickListener.doSetMac(position);
                    }
                }
            });
            // A new adapter replaces the earlier rows entirely rather than adding to them.
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(null);
        }
    }
    
    /**
     * Builds one map per device with the single key "name", the only key the adapter binds to
     * bluetooth_name_tv. For example, 3 devices yield 3 maps in the same order.
     */
    private List<Map<String,Object>> getBluetoothData(){
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        for(int i =0;i<blueList.size();i++) {
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("name", blueList.get(i).getName());
            list.add(map);
        }
        return list;
    }
    
}
