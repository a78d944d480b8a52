/*
 * Shows a centered dialog with a text field and an OK button that hands the field's current text
 * to a listener. init, run from onCreate, inflates the layout, wires the button and sizes the
 * window to 46% of screen height and 81% of width.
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
import android.widget.Button;
import android.widget.EditText;

import com.ralvaria.xinxiao.R;

/**
 * 用于蓝牙设备备注名称的对话框
 */
public class DialogDevice extends Dialog{
    private Context context = null;
    private EditText et_remark_devicedialog = null;
    private Button bt_okbtn_devicedialog = null;
    private DeviceClickListener onListener = null;
    
    public DialogDevice(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * No text is set on the field here, so it shows whatever the layout gives it.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_device, null);
        setContentView(view);
        this.et_remark_devicedialog = (EditText) view.findViewById(R.id.et_remark_devicedialog);
        this.bt_okbtn_devicedialog = (Button) view.findViewById(R.id.bt_okbtn_devicedialog);

        bt_okbtn_devicedialog.setOnClickListener(new clickListener());
        
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); 
        // Same size as the Bluetooth list dialog: on a 1080 x 1920 screen, (int)(1920*0.46)=883
        // pixels high and (int)(1080*0.81)=874 wide.
        lp.height = (int) (d.heightPixels * 0.46);
        lp.width = (int) (d.widthPixels * 0.81);
        dialogWindow.setAttributes(lp);
    }
    
    /**
     * Replaces any earlier listener; with none set, OK taps are ignored.
     */
    public void addClickListener(DeviceClickListener listener) {
        this.onListener = listener;
    }
    public interface DeviceClickListener{
        public void doOK(String text);
    }
    
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(onListener != null) {
                int id = v.getId();
                switch (id) {
                case R.id.bt_okbtn_devicedialog:
                    // Passes the text exactly as typed, possibly empty and untrimmed; the dialog
                    // stays open and the field keeps its text.
                    onListener.doOK(et_remark_devicedialog.getText().toString());
                    break;
                default:
                    break;
                }
            }
        }
        
    }

}
