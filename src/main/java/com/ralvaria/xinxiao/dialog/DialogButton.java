/*
 * Shows a centered dialog with a title and one tappable text view whose tap reaches a listener the
 * caller supplies. The constructor stores the texts. init, run from onCreate, inflates the layout,
 * applies the non-null texts, wires the tap and sizes the window to 30% of screen height and 95%
 * of width.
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
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 1个按钮的对话框
 * 修改按钮和title的可能性可能性
 */
public class DialogButton extends Dialog{
    private Context context = null;
    private String notifyMsg = null;
    private String titleMsg = null;
    private TextView tv_btitle_onebtn = null;
    private TextView tv_title_onebtn = null;
    private ButtonClickListener onListener = null;
    
    
    public DialogButton(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    
    /**
     * Either string may be null to keep the layout's own text.
     */
    public DialogButton(Context context,String btnmsg,String title) {
        super(context,R.style.CustomDialog);
        this.context = context;
        this.notifyMsg = btnmsg;
        this.titleMsg = title;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Texts are read only here, and this class has no setter for them, so they must come through
     * the constructor.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_button, null);
        setContentView(view);
        this.tv_btitle_onebtn = (TextView) view.findViewById(R.id.tv_btitle_onebtn);
        if(notifyMsg != null) {
            tv_btitle_onebtn.setText(notifyMsg);
        }
        this.tv_title_onebtn = (TextView) view.findViewById(R.id.tv_title_onebtn);
        if(titleMsg != null) {
            tv_title_onebtn.setText(titleMsg);
        }
        // Only the button text view reports taps; the title is not wired.
        tv_btitle_onebtn.setOnClickListener(new clickListener());
        
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); 
        // On a 2000-pixel-tall screen this gives (int)(2000*0.3)=600 pixels.
        lp.height = (int) (d.heightPixels * 0.3);
        lp.width = (int) (d.widthPixels * 0.95);
        dialogWindow.setAttributes(lp);
    }
    
    /**
     * A later call replaces the listener; null makes the tap do nothing.
     */
    public void addClickListener(ButtonClickListener listener) {
        this.onListener = listener;
    }
    public interface ButtonClickListener{
        public void doClick();
    }
    
    /**
     * Matches on the view id, so any other view bound to this class falls to the default branch
     * and is ignored.
     */
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(onListener != null) {
                int id = v.getId();
                switch (id) {
                case R.id.tv_btitle_onebtn:
                    onListener.doClick();
                    break;
                default:
                    break;
                }
            }
        }
        
    }

}
