/*
 * Shows a full-screen, bottom-anchored dialog holding a CalendarView. It passes date selections
 * and month changes from the calendar, plus taps on the areas above and below it, to one listener.
 * addReportList stores its list so init can apply it later, while setDateTime reaches the calendar
 * only once init has assigned it. Both tap areas call cancel, and the listener decides whether to
 * dismiss.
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
import android.widget.LinearLayout;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.comm.ReportDayInfo;
import com.ralvaria.xinxiao.view.CalendarView;

import java.util.List;

public class DialogCalendar extends Dialog{
    private Context context = null;
    private DisplayMetrics dm = null;
    private CalendarView myCalendar = null;
    private LinearLayout my_calendar_top = null;
    private LinearLayout my_calendar_buttom = null;
    /**
     * Kept so that a list given before onCreate is applied once the calendar view exists.
     */
    private List<ReportDayInfo> rptList = null;
    private DateChangeClickListener onListener = null;
    
    public DialogCalendar(Context context) {
        super(context,R.style.CustomDialog);
        this.context = context;
    }
    /**
     * Before init runs, myCalendar is null and the call is silently dropped, so the month must be
     * set after the dialog is created.
     */
    public void setDateTime(int year ,int month) {
        if(myCalendar != null) {
            myCalendar.setDateTime(year, month);
        }
    }
    /**
     * Stores the list even when the calendar is not built yet; init then applies it.
     */
    public void addReportList(List<ReportDayInfo> list) {
        this.rptList = list;
        if(myCalendar != null) {
            myCalendar.setReportList(rptList);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar, null);
        setContentView(view);
        myCalendar = (CalendarView) view.findViewById(R.id.my_calendar);
        if(rptList != null){
            myCalendar.setReportList(rptList);
        }
        // Passes the calendar's callbacks on to this dialog's listener; without a listener, both
        // events are only printed.
        myCalendar.setMonthChangedListener(new CalendarView.MonthChangedListener() {
            
            @Override
            public int selectedDate(int year, int mon, int day) {
                System.out.println("selectedDate match+================="+year+"-"+mon+"-"+day);
                if(onListener != null) {
                    onListener.selectedDate(year, mon, day);
                }
                // The listener's int result is discarded, and the calendar always receives 0.
                return 0;
            }
            
            @Override
            public void dateChanged(int year, int mon) {
                System.out.println("dateChanged match+================="+year+"-"+mon);
                if(onListener != null) {
                    onListener.dateChanged(year, mon);
                }
            }
        });
        
        // The top and bottom strips both map to cancel, so a tap outside the calendar area counts
        // as a cancel request.
        my_calendar_top = (LinearLayout) view.findViewById(R.id.my_calendar_top);
        my_calendar_top.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onListener != null) {
                    onListener.cancel();
                }
            }
        });
        my_calendar_buttom = (LinearLayout) view.findViewById(R.id.my_calendar_buttom);
        my_calendar_buttom.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(onListener != null) {
                    onListener.cancel();
                }
            }
        });
        // Width and height equal the full screen in pixels, anchored to the bottom edge.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dm = context.getResources().getDisplayMetrics(); 
        lp.height = dm.heightPixels ;
        lp.width = dm.widthPixels;
        dialogWindow.setAttributes(lp);
    }
    public void addDateChangeClickListener(DateChangeClickListener listener) {
        this.onListener = listener;
    }
    /**
     * This dialog ignores the int that selectedDate returns.
     */
    public interface DateChangeClickListener{
        public int selectedDate(int year ,int month, int day);
        public void dateChanged(int year, int mon);
        public void cancel();
    }
    
}
