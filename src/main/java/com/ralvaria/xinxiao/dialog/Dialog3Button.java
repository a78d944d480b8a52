/*
 * Shows a centered dialog with a title, two tappable text views and a close image, and reports
 * which one was tapped to a listener the caller supplies. The constructor only stores the texts.
 * init, run from onCreate, inflates the layout, applies any non-null text and hooks a shared
 * click-listener class to all three views. That class maps each view id to doLeft, doRight or
 * doClose, reading the listener at tap time, so it may be set before or after showing.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 3个按钮的对话框
 * 修改按钮和title等的可能性可能性
 */
public class Dialog3Button extends Dialog{
    private Context context = null;
    private String notifyLeftMsg = null;
    private String notifRightMsg = null;
    private String titleMsg = null;
    private TextView tv_btitle1_3btn = null;
    private TextView tv_btitle2_3btn = null;
    private TextView tv_title_3btn = null;
    private ImageView iv_3tn_close = null;
    private Button3ClickListener onListener = null;
    
    public Dialog3Button(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    
    /**
     * Any of the three strings may be null, and then the matching view keeps its layout text.
     */
    public Dialog3Button(Context context,String leftmsg,String rightmsg,String title) {
        super(context,R.style.CustomDialog);
        this.context = context;
        this.notifyLeftMsg = leftmsg;
        this.notifRightMsg = rightmsg;
        this.titleMsg = title;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Texts are applied only through these null checks at creation, so values changed later are
     * not pushed to the views.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_3button, null);
        setContentView(view);
        this.tv_btitle1_3btn = (TextView) view.findViewById(R.id.tv_btitle1_3btn);
        if(notifyLeftMsg != null) {
            tv_btitle1_3btn.setText(notifyLeftMsg);
        }
        this.tv_btitle2_3btn = (TextView) view.findViewById(R.id.tv_btitle2_3btn);
        if(notifRightMsg != null) {
            tv_btitle2_3btn.setText(notifRightMsg);
        }
        this.tv_title_3btn = (TextView) view.findViewById(R.id.tv_title_3btn);
        if(titleMsg != null) {
            tv_title_3btn.setText(titleMsg);
        }
        // Tapping the close image does not dismiss the dialog here; it only calls doClose, which
        // leaves hiding the dialog to the listener.
        this.iv_3tn_close = (ImageView) view.findViewById(R.id.iv_3tn_close);
        
        tv_btitle1_3btn.setOnClickListener(new clickListener());
        tv_btitle2_3btn.setOnClickListener(new clickListener());
        iv_3tn_close.setOnClickListener(new clickListener());
        
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); 
        // Taller than the two-button dialog: 40% of screen height, e.g. (int)(1920*0.4)=768
        // pixels, and 95% of the width.
        lp.height = (int) (d.heightPixels * 0.4);
        lp.width = (int) (d.widthPixels * 0.95);
        dialogWindow.setAttributes(lp);
    }
    
    /**
     * Holds a single listener; a later call replaces it, and null silences all three taps.
     */
    public void addClickListener(Button3ClickListener listener) {
        this.onListener = listener;
    }
    public interface Button3ClickListener{
        public void doLeft();
        public void doRight();
        public void doClose();
    }
    
    /**
     * With no listener set, every tap is dropped before the id is read.
     */
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(onListener != null) {
                int id = v.getId();
                switch (id) {
                case R.id.tv_btitle1_3btn:
                    onListener.doLeft();
                    break;
                case R.id.tv_btitle2_3btn:
                    onListener.doRight();
                    break;
                case R.id.iv_3tn_close:
                    onListener.doClose();
                    break;
                default:
                    break;
                }
            }
        }
        
    }

    
    
}
