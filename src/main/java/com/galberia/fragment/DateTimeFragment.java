/*
 * Shows a date picker and a time button and reports the chosen date and time to the host activity
 * as one string. The date listener and the time dialog both update the shared year, month, day,
 * hour and min fields, rebuild response from them and pass it to onAddedTextInInput. The host is
 * bound in onAttach, which runs before onCreateView, and is told at attach time that no answer is
 * present yet.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galberia.R;

import java.util.Calendar;

public class DateTimeFragment extends Fragment {

	private View viewRoot = null; // view of date time fragment
	private int year;
	private int month;
	private int day;
	private String response = null;

	private OnAnswerUpdated onOptionClicked = null;
	private DatePicker datePicker = null;
	private DatePicker.OnDateChangedListener dateSetListener = null;
	
	private int hour;
	private int min;
	private Context context;
	
	private Button btnTimePicker;

	private String format = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewRoot = inflater.inflate(R.layout.fragment_date_time, container,
				false);

		datePicker = (DatePicker) viewRoot
				.findViewById(R.id.additional_info_datePicker);
		btnTimePicker = (Button)viewRoot.findViewById(R.id.btn_setTime);
		context = getActivity();

		// Get Current Date
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		
		// Calendar months are zero-based
		response = year + "-" + String.format("%02d" , month + 1)+"-"+String.format("%02d" , day)+" "+hour+":"+min+" "+showTime(hour, min);

		dateSetListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int selectedYear,
					int monthOfYear, int dayOfMonth) {
				year = selectedYear;
				month = monthOfYear;
				day = dayOfMonth;
				response = year + "-" + String.format("%02d" , month + 1)+"-"+String.format("%02d" , day)+" "+hour+":"+min+" "+showTime(hour, min);
				onOptionClicked.onAddedTextInInput(response);
			}

		};

		datePicker.init(year, month, day, dateSetListener);
		
		btnTimePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				// The dialog opens at the current clock time, not at the stored hour and min, and
				// shows a 12-hour picker. The locals hour and minute shadow the fields.
				TimePickerDialog mTimePicker = new TimePickerDialog(context,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {

								// Qualified because the enclosing onClick declares a local hour
								// with the same name.
								DateTimeFragment.this.hour = selectedHour;
								min = selectedMinute;
								response = year + "-" + String.format("%02d" , month + 1)+"-"+String.format("%02d" , day)+" "+ selectedHour +":"+min+" "+showTime(selectedHour, min);
								Toast.makeText(context, response, Toast.LENGTH_SHORT)
										.show();
								onOptionClicked.onAddedTextInInput(response);
								
							}
						}, hour, minute, false);// 12 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
			
		});

		return viewRoot;
	}

	/**
	 * Returns only the suffix: hour 0 gives AM, 12 gives PM, 13 to 23 give PM, and anything else
	 * gives AM. The change to the parameter hour stays local and is never returned; the suffix is
	 * also stored in the format field.
	 */
	public String showTime(int hour, int min){
		  if (hour == 0 ) {
		         hour += 12;
		         format = "AM";
		     }
		     else if (hour == 12) {
		         format = "PM";
		     }
			 else if (hour > 12) {
			     hour -= 12;
			     format = "PM";
			 }
			 else {
			     format = "AM";
			 }
		     return format;
		 }
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			onOptionClicked = (OnAnswerUpdated) activity;
			// Clears any answer the host holds as soon as this fragment attaches.
			onOptionClicked.onInputTextRemoved();
		} catch (ClassCastException e) {
			// A host that does not implement OnAnswerUpdated fails at attach with a
			// ClassCastException naming the activity.
			throw new ClassCastException(activity.toString()
					+ " must implement onDataPass");
		}
	}
}
