/*
 * Builds and shows AlertDialog and ProgressDialog popups from one shared instance. getInstance
 * stores the caller's context and returns the singleton, and each show method then builds its
 * dialog from that stored context, so getInstance must be called with a live context before a show
 * call is chained. The instance keeps at most one spinner dialog, which showWait replaces and
 * cancelWait closes. The static helpers getAlertDialog and cancelAble work only on what is passed
 * to them and leave the shared state alone.
 */
package fay.frame.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import fay.frame.tools.Debug;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 提示框
 * 
 */
public class Dialog_Coco {
    /**
     * Shared by every instance call and replaced on each getInstance, so all show methods use the
     * most recently passed context, held weakly. AlertDialog needs an Activity context to show.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Returns null both before any getInstance call and after the referenced context has been
     * collected; the builders receive that null as it is.
     */
    private static Context currentContext() {
        return contextRef == null ? null : contextRef.get();
    }

    private static Dialog_Coco dialog = null;
        
    /**
     * Writes _able into the private field mShowing, declared on the dialog's direct superclass,
     * through reflection. Any failure, such as a superclass without that field, is logged through
     * Debug.out and the method returns normally.
     */
    public static void cancelAble(DialogInterface dialog,boolean _able){
        Field field;
        try {
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, _able);
        } catch (Exception e) {
            Debug.out(e);
        } 
    }
    
    
    /**
     * Only creates the dialog and does not show it. It uses the given context, not the stored one.
     */
    public static AlertDialog getAlertDialog(Context _Context,String title,String msg){
        AlertDialog rtnDialog = new AlertDialog.Builder(_Context)
                .setTitle(title).setMessage(msg).create(); 
        return rtnDialog;
    }
    
    /**
     * 可以链式操作,获得UI实例
     */
    public static Dialog_Coco getInstance(Context _context) {
        // The reference is replaced on every call, even when the singleton already exists, so the
        // last caller's context is used by all later show calls.
        contextRef = new WeakReference<Context>(_context);
        if (dialog == null) {
            dialog = new Dialog_Coco();
        }
        return dialog;
    }

    private ProgressDialog waitDialog;
    /**
     * 取消等待框
     */
    public void cancelWait() {
        // When no wait dialog is open, waitDialog is null and the exception is caught and logged,
        // so a second call only logs.
        try {
            waitDialog.cancel();
            waitDialog.dismiss();
            waitDialog = null;
        } catch (Exception e) {
            Debug.out("U.Dialog_Coco.showWait() ERR "+e);
        }
    }

    /**
     * 显示单一确认框 等候[确定]按钮.
     */
    public AlertDialog showMakeSure(String msg,
            DialogInterface.OnClickListener ok) {
        // Not cancelable, so the user can close it only through the 确定 button, which runs ok.
        AlertDialog rtnDialog = new AlertDialog.Builder(currentContext())
                .setMessage(msg).setPositiveButton("确定", ok).setCancelable(false)
                .create();
        rtnDialog.show();
        return rtnDialog;
    }
    
    
    public AlertDialog showMakeSure(String title,String msg) {
        AlertDialog rtnDialog = new AlertDialog.Builder(currentContext())
                .setTitle(title).setMessage(msg).create();
        rtnDialog.show();
        return rtnDialog;
    }
    public AlertDialog showMakeSure(String title,String msg,boolean if_cancel) {
        AlertDialog rtnDialog = new AlertDialog.Builder(currentContext())
                .setTitle(title).setMessage(msg).setCancelable(if_cancel).create();
        rtnDialog.show();
        return rtnDialog;
    }
    
    /**
     * 选择框 . 默认 确定/取消 按钮
     */
    public void showSelect(String msg, DialogInterface.OnClickListener ok) {
        // Null title, button texts and cancel listener fall through to the six-argument form,
        // which skips the missing title and uses the 确定/取消 labels.
        showSelect(null, msg, null, null,ok, null);
    }
    
    public void showSelect(String title,String msg, 
    		DialogInterface.OnClickListener ok,
    		DialogInterface.OnClickListener cancel) {
        showSelect(title, msg, null, null,ok, cancel);
    }
    
    /**
     * 选择框 .
     */
    public void showSelect(String title,String msg, String btnOKTxt,
            String btnCancelTxt, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        // A null button text selects the default label, while an empty string is kept as given;
        // the title is skipped when it is null or empty.
        AlertDialog.Builder ad = new AlertDialog.Builder(currentContext());
        
        //判断是否有标题
        if(!TextUtils.isEmpty(title)){
            ad.setTitle(title);
        }
        ad.setCancelable(false);
        ad.setMessage(msg);
        ad.setPositiveButton(btnOKTxt == null ? "确定" : btnOKTxt, ok);
        // The create() result is dropped. ad.show() builds and shows its own dialog, so the caller
        // gets no handle to it.
        ad.setNegativeButton(btnCancelTxt == null ? "取消" : btnCancelTxt, cancel)
                .create();
        ad.show();
    }

    /**
     * 显示正在等待进度条.
     * @return ProgressDialog
     */
    public ProgressDialog showWait() {
        return showWait(true, "努力工作中....");
    }
    

    /****
     * 显示正在等待进度条.
     * @param _cancelAble 是否允许用户取消动作 
     * @param _msg 显示消息
     */
    public ProgressDialog showWait(boolean _cancelAble,String _msg) {
        // Keeps only one wait dialog by dismissing an earlier one first. If dismiss throws, the
        // error is logged and the field is still replaced below.
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
                waitDialog = null;
            } catch (Exception e) {
                Debug.out(e+"U.Dialog_Coco.showWait() ERR ProgressDialog dismiss");
            }
        }
        waitDialog = new ProgressDialog(currentContext());
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage(_msg);
        waitDialog.setIndeterminate(false);
        waitDialog.setCancelable(_cancelAble);
        waitDialog.show();
        return waitDialog;
    }

}
