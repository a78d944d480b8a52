/*
 * Shows a centered dialog with a title and two tappable text views, and passes each tap to a
 * listener the caller supplies. The constructor only stores the texts. init, run from onCreate
 * when the dialog is first created, inflates the layout and applies them, so a Spanned title given
 * through setTitleSpa before that point is used only when no plain title string was passed. One
 * shared click-listener class maps each view id to doLeft or doRight and reads the listener at tap
 * time, so the listener may be added before or after showing.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

/**
 * 2个按钮的对话框
 * 修改按钮和title的可能性可能性
 */
public class Dialog2Button extends Dialog{
    private Context context = null;
    private String notifyLeftMsg = null;
    private String notifRightMsg = null;
    private String titleMsg = null;
    private Spanned titleSpa = null;
    private TextView tv_btitle1_2btn = null;
    private TextView tv_btitle2_2btn = null;
    private TextView tv_title_2btn = null;
    private Button2ClickListener onListener = null;
    
    
    /**
     * Leaves all three texts null, so init keeps whatever text the layout itself defines.
     */
    public Dialog2Button(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    
    public Dialog2Button(Context context,String leftmsg,String rightmsg,String title) {
        super(context,R.style.CustomDialog);
        this.context = context;
        this.notifyLeftMsg = leftmsg;
        this.notifRightMsg = rightmsg;
        this.titleMsg = title;
    }
    
    /**
     * init runs here rather than in the constructor, so the stored texts and title are read once
     * at creation; setter calls after this point do not update the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_2button, null);
        setContentView(view);
        this.tv_btitle1_2btn = (TextView) view.findViewById(R.id.tv_btitle1_2btn);
        if(notifyLeftMsg != null) {
            tv_btitle1_2btn.setText(notifyLeftMsg);
        }
        this.tv_btitle2_2btn = (TextView) view.findViewById(R.id.tv_btitle2_2btn);
        if(notifRightMsg != null) {
            tv_btitle2_2btn.setText(notifRightMsg);
        }
        this.tv_title_2btn = (TextView) view.findViewById(R.id.tv_title_2btn);
        // A plain title string wins; the Spanned title is used only when the string is null, and
        // if both are null the layout's own title stays.
        if(titleMsg != null) {
            tv_title_2btn.setText(titleMsg);
        }else if(titleSpa != null){
            tv_title_2btn.setText(titleSpa);
        }
        
        tv_btitle1_2btn.setOnClickListener(new clickListener());
        tv_btitle2_2btn.setOnClickListener(new clickListener());
        
        // Sizes the window from screen pixels, and the cast truncates: on a 1080 x 1920 screen the
        // height is (int)(1920*0.3)=576 and the width is (int)(1080*0.95)=1026.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); 
        lp.height = (int) (d.heightPixels * 0.3);
        lp.width = (int) (d.widthPixels * 0.95);
        dialogWindow.setAttributes(lp);
    }
    
    /**
     * Replaces any earlier listener; a null listener makes both taps do nothing.
     */
    public void addClickListener(Button2ClickListener listener) {
        this.onListener = listener;
    }
    public interface Button2ClickListener{
        public void doLeft();
        public void doRight();
    }
    
    /**
     * Dispatches by view id so one class serves both buttons; with no listener set the tap is
     * dropped.
     */
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(onListener != null) {
                int id = v.getId();
                switch (id) {
                case R.id.tv_btitle1_2btn:
                    onListener.doLeft();
                    break;
                case R.id.tv_btitle2_2btn:
                    onListener.doRight();
                    break;
                default:
                    break;
                }
            }
        }
        
    }

    public Spanned getTitleSpa() {
        return titleSpa;
    }

    /**
     * Takes effect only if called before the dialog is first created, since init reads it once.
     */
    public void setTitleSpa(Spanned titleSpa) {
        this.titleSpa = titleSpa;
    }
    
    
}
