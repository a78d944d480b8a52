/*
 * Shows a bottom-anchored share panel with three share choices and a delete image, and passes each
 * tap to one listener. The panel height is 60% of the screen height minus the navigation bar
 * height. setFactHeight works that value out from system resources when the platform reports a
 * shown navigation bar. The width is left as the window style sets it.
 */
package com.ralvaria.xinxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvaria.xinxiao.R;

public class DialogCodeShare extends Dialog{
    private Context context = null;
    private DisplayMetrics dm = null;
    private LinearLayout ll_codedg_weixin = null;
    private LinearLayout ll_codedg_qq = null;
    private LinearLayout ll_codedg_weibo = null;
    private ImageView iv_codedg_delete = null;
    /**
     * Screen height in pixels minus the navigation bar height; it stays zero until init calls
     * setFactHeight.
     */
    private int factHeight = 0;
    private CodeShareClickListener shareClickListener;
    
    public DialogCodeShare(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    public void addCodeShareClickListener(CodeShareClickListener listener) {
        this.shareClickListener = listener;
    }

    /**
     * Receives one call per tap; the dialog does not dismiss itself, even for delete.
     */
    public interface CodeShareClickListener{
        public void doWeixin();
        public void doQQ();
        public void doWeiBo();
        public void doQQKongjian();
        public void doDelete();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_code_share, null);
        setContentView(view);
        ll_codedg_weixin = (LinearLayout) view.findViewById(R.id.ll_codedg_weixin);
        ll_codedg_qq = (LinearLayout) view.findViewById(R.id.ll_codedg_qq);
        ll_codedg_weibo = (LinearLayout) view.findViewById(R.id.ll_codedg_weibo);
        iv_codedg_delete = (ImageView) view.findViewById(R.id.iv_codedg_delete);
        
        ll_codedg_weixin.setOnClickListener(new clickListener());
        ll_codedg_qq.setOnClickListener(new clickListener());
        ll_codedg_weibo.setOnClickListener(new clickListener());
        iv_codedg_delete.setOnClickListener(new clickListener());
        
        // dm must be assigned before setFactHeight runs, because that method reads
        // dm.heightPixels.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dm = context.getResources().getDisplayMetrics(); 
        setFactHeight();
        // For a 1920-pixel screen with a 126-pixel navigation bar, factHeight is 1794 and the
        // height is (int)(1794*0.6)=1076.
        lp.height =(int) (factHeight *0.6);
        dialogWindow.setAttributes(lp);
    }
    
  //获取真实的高度
    private void setFactHeight(){
      // Starts at zero, so factHeight is the full screen height when the bool is missing, the bar
      // is reported hidden, or the height dimension is missing.
      int usedHeight =0;
      Resources resources = context.getResources();
      // getIdentifier returns 0 when a resource does not exist, which is why each lookup is
      // guarded by a > 0 check.
      int rid = resources.getIdentifier("config_showNavigationBar", "bool", "android");
      if (rid > 0) 
      {
          // 获取NavigationBar是否显示
          boolean isT = resources.getBoolean(rid);
          if (isT) 
          {
              // 获取NavigationBar的高度
              int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
              if (resourceId > 0) 
              {
                  usedHeight  = resources.getDimensionPixelSize(resourceId);
              } 
          }
      }
      // Stored in the field rather than returned; init reads factHeight right after this call.
      factHeight = dm.heightPixels - usedHeight;
        
    }
    
    
    /**
     * Dispatches by view id, and drops every tap when no listener is set.
     */
    private class clickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(shareClickListener != null) {
                int id = v.getId();
                switch (id) {
                case R.id.ll_codedg_weixin:
                    shareClickListener.doWeixin();
                    break;
                case R.id.ll_codedg_qq:
                    shareClickListener.doQQ();
                    break;
                case R.id.ll_codedg_weibo:
                    shareClickListener.doWeiBo();
                    break;
                case R.id.iv_codedg_delete:
                    shareClickListener.doDelete();
                    break;
                default:
                    break;
                }
            }
        }
        
    }
}
