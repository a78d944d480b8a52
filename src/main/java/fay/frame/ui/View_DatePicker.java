/*
 * Opens a date picker dialog set to today's date. The choice goes either to the caller's listener
 * or into a text view as year-month-day text.
 */
package fay.frame.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class View_DatePicker {

	public static void show(Activity a,
			DatePickerDialog.OnDateSetListener callBack) {
		// Calendar fields give the current year, the zero-based month and the day, which the
		// dialog uses as its starting date.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		new DatePickerDialog(a,

		callBack, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	public static void show(Activity a,final View view) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker arg0, int YYYY, int MM, int DD) {
				// DatePicker months are zero-based, so MM+1 gives the calendar month. There is no
				// zero padding: year Y, month index 2 and day 5 give "Y-3-5".
				String date=YYYY+"-"+(MM+1)+"-"+DD; 
				// A view that is neither a Button nor a TextView is left unchanged.
				if(view instanceof Button){
					((Button)view).setText(date);					
				}else if(view instanceof TextView){
					((TextView)view).setText(date);	
				}else if(view instanceof EditText)
				{
					((EditText)view).setText(date);
				}
			}
		};
		new DatePickerDialog(a,

		callBack, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

}
