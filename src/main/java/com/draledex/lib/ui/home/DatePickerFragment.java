/*
 * Date picker dialog that returns the chosen date to its target fragment through onActivityResult.
 * It sends the date as epoch milliseconds under the "date" extra, with the request code taken from
 * the "request_code" argument.
 */
package com.draledex.lib.ui.home;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	private int mRequestCode ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestCode = getArguments().getInt("request_code");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		final Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth);
		// Calendar.getInstance starts from the current moment and set only replaces year, month
		// and day, so the millis keep the current time of day.
		getTargetFragment().onActivityResult(mRequestCode, AppCompatActivity.RESULT_OK, new Intent().putExtra("date", c.getTimeInMillis() ) );

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
	    final Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR);
	    int month = c.get(Calendar.MONTH);
	    int day = c.get(Calendar.DAY_OF_MONTH);
	    
	    if ( getArguments() != null ){
	    	// The argument MONTH is one-based and the dialog takes a zero-based month, so MONTH 3
	    	// opens at index 2, which is March.
	    	year = getArguments().getInt("YEAR");
	    	month = getArguments().getInt("MONTH");
	    	day = getArguments().getInt("DAY");
	    }
	    
	    // Create a new instance of DatePickerDialog and return it
	    return new DatePickerDialog(getActivity(), this, year, month - 1, day);
		
	}
	
	

}
