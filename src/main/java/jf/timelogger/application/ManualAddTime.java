/*
 * Lets the user enter a time-in and a time-out with their dates by hand and saves them to the
 * timelog table of LogDB. Four TextViews hold the values as text. Each show...Dialog handler opens
 * a picker fragment that reads a field's current text for its starting value and writes the chosen
 * value into its own field. onResume resets the fields to "00:00" and today's date. SaveManualTime
 * takes whatever text is shown and, when TimeEdit is set, updates the row whose ID is currentID in
 * the "current" preferences; otherwise it inserts a new row.
 */
package jf.timelogger.application;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ManualAddTime extends ActionBarActivity {
	TextView ManualTimeIn;
	TextView ManualTimeOut;
	TextView ManualInDate;
	TextView ManualOutDate;
	SQLiteDatabase db;
	/**
	 * TimeEdit selects update over insert in SaveManualTime. editNoTimeOut makes that update first
	 * write status "Call In". Both start false.
	 */
	boolean TimeEdit = false;
	boolean editNoTimeOut = false;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        setContentView(R.layout.manual_add_time);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
	
	/**
	 * The four show methods are public and take a View so the layout can bind them as click
	 * handlers.
	 */
	public void showTimeInPickerDialog(View v) {
        DialogFragment newFragment = new TimeInPickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }
	
	public void showTimeOutPickerDialog(View v) {
        DialogFragment newFragment = new TimeOutPickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }
	
	public void showInDatePickerDialog(View v) {
        DialogFragment newFragment = new InDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
	public void showOutDatePickerDialog(View v) {
        DialogFragment newFragment = new OutDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
	
	/**
	 * Resets the fields and closes without writing to the database.
	 */
	public void CancelManualTime (View v) {
		ClearManualTime();
		finish();
	}
	
	/**
	 * Calendar.MONTH is zero-based, so March 7, 2024 gives 2 + 1 and the unpadded text "3/7/2024".
	 * "00:00" is also the value SaveManualTime treats as no time-out when editing.
	 */
	private void ClearManualTime () {
		Calendar getdate = Calendar.getInstance();
		int month = getdate.get(getdate.MONTH) + 1;
		int day = getdate.get(getdate.DAY_OF_MONTH);
		int year = getdate.get(getdate.YEAR);
		
		final String date = month+"/"+day+"/"+year;
		TextView ManualTimeIn = (TextView) findViewById(R.id.ManualTimeIn);
		TextView ManualTimeOut = (TextView) findViewById(R.id.ManualTimeOut);
		TextView ManualInDate = (TextView) findViewById(R.id.ManualInDate);
		TextView ManualOutDate = (TextView) findViewById(R.id.ManualOutDate);
		ManualTimeIn.setText("00:00");
		ManualTimeOut.setText("00:00");
		ManualInDate.setText(date);
		ManualOutDate.setText(date);
	}
	
	public void SaveManualTime (View v) {
		ImageButton DeleteItem = (ImageButton) findViewById(R.id.DeleteButton);
		DeleteItem.setVisibility(v.INVISIBLE);
		ManualInDate = (TextView) findViewById(R.id.ManualInDate);
		ManualOutDate = (TextView) findViewById(R.id.ManualOutDate);
		ManualTimeIn = (TextView) findViewById(R.id.ManualTimeIn);
		ManualTimeOut = (TextView) findViewById(R.id.ManualTimeOut);
		
		String indate = ManualInDate.getText().toString();
		String outdate = ManualOutDate.getText().toString();
		String TimeIn = ManualTimeIn.getText().toString();
		String TimeOut = ManualTimeOut.getText().toString();
		
		SharedPreferences current = getSharedPreferences("current", Context.MODE_PRIVATE);
		// currentID defaults to 0 when it was never stored, and it is used only by the update
		// branch.
		Long CurrentID = current.getLong("currentID", 0);
		
		// Open Database
		db = openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
		
		if(TimeEdit == true) {
			// This runs before the time-out check. If that check also fires, its later "Call Out"
			// commit replaces the "Call In" written here.
			if (editNoTimeOut == true) {
				editNoTimeOut = false;
				
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = settings.edit();
				editor.putString("status", "Call In");
				editor.commit();
			}
			// Only the edit path turns "00:00" into the literal "..." timeout. A new insert stores
			// "00:00" as shown.
			if(TimeOut.equals("00:00")) {
				TimeOut = "...";
				
				SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = settings.edit();
				editor.putString("status", "Call Out");
				editor.commit();
			}
			// Values are bound as parameters, so quotes in the field text cannot break the
			// statement. Only the row whose ID equals currentID is changed.
			db.execSQL("UPDATE timelog SET TIMEIN=?,TIMEOUT=?,INDATE=?,OUTDATE=? WHERE ID=?",
					new Object[] { TimeIn, TimeOut, indate, outdate, String.valueOf(CurrentID) });
		} else  {
			ContentValues values = new ContentValues();
			values.put("TIMEIN", TimeIn);
			values.put("INDATE", indate);
			values.put("TIMEOUT", TimeOut);
			values.put("OUTDATE", outdate);
			
			// The fields go in as displayed, with no check that the out-date and time come after
			// the in-date and time.
			db.insert("timelog",null,values);
		}
		// The database is opened and closed within this call, so db holds a closed handle
		// afterwards.
		db.close();
		finish();
	}
	public void onResume(){

		// Because the reset happens on every return to the foreground, values entered before
		// leaving the screen are replaced by "00:00" and today's date.
		ClearManualTime();
	    super.onResume();
	}
	
	/**
	 * Opens a 12-hour time picker seeded from the ManualTimeIn text and writes the picked time
	 * back as "hh:mm a".
	 */
	public static class TimeInPickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Get Current Time
			final Calendar c = Calendar.getInstance();
			// The current time is the fallback when the field has neither AM nor PM, as with the
			// reset value "00:00".
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
		
		// Get clock time
		
			TextView ManualTimeIn = (TextView) getActivity().findViewById(R.id.ManualTimeIn);
			String TimeIn = ManualTimeIn.getText().toString();
			
			// Parses "hh:mm AM", mapping 12 AM to hour 0, e.g. "12:40 AM" gives 0:40. The checks
			// match only the literal markers AM and PM, which onTimeSet writes when the default
			// locale uses them.
			if(TimeIn.contains("AM")) {
			TimeIn = TimeIn.replace(" AM", "");
			String[] separated = TimeIn.split(":");
			hour = Integer.parseInt(separated[0]);
			if(hour==12) {
				hour = 0;
			}
			minute = Integer.parseInt(separated[1]);
			}
			if(TimeIn.contains("PM")) {
			TimeIn = TimeIn.replace(" PM", "");
			String[] separated = TimeIn.split(":");
			hour = Integer.parseInt(separated[0]);
			// hour%12+12 converts a PM hour to 24-hour form: "12:15 PM" gives 12 and "03:15 PM"
			// gives 15.
			hour = hour%12+12;
			minute = Integer.parseInt(separated[1]);
			}
		
		// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute, false);
	}
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);
		
			// Zero-padded 12-hour text with its marker, e.g. hour 15 and minute 5 give "03:05 PM",
			// which is the form onCreateDialog parses back.
			SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
			String setTime = timeFormat.format(datetime.getTime());
		
			TextView ManualTimeIn = (TextView) getActivity().findViewById(R.id.ManualTimeIn);
			ManualTimeIn.setText(setTime);
		}
	}
	/**
	 * Same flow as TimeInPickerFragment but for the time-out field. Here the dialog follows the
	 * device's 24-hour setting.
	 */
	public static class TimeOutPickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get Current Time
    		final Calendar c = Calendar.getInstance();
    		int hour = c.get(Calendar.HOUR_OF_DAY);
    		int minute = c.get(Calendar.MINUTE);
		
		//Get Clock Time
    		TextView ManualTimeOut = (TextView) getActivity().findViewById(R.id.ManualTimeOut);
    		String TimeOut = ManualTimeOut.getText().toString();
			
    		// Split time when it is AM
    		if(TimeOut.contains("AM")) {
    			TimeOut = TimeOut.replace(" AM", "");
    			String[] separatedI = TimeOut.split(":");
    			// %12 turns "12:xx AM" into hour 0 and leaves hours 1 to 11 unchanged.
    			hour = Integer.parseInt(separatedI[0])%12;
    			minute = Integer.parseInt(separatedI[1]);
    		}
			
    		// Split time when it is PM
    		if(TimeOut.contains("PM")) {
    			TimeOut = TimeOut.replace(" PM", "");
    			String[] separatedO = TimeOut.split(":");
    			hour = Integer.parseInt(separatedO[0]);
    			hour = hour%12+12;
    			minute = Integer.parseInt(separatedO[1]);
    		}
			
    	// Create a new instance of TimePickerDialog and return it
    		return new TimePickerDialog(getActivity(), this, hour, minute,
    				DateFormat.is24HourFormat(getActivity()));
    	}
			
    	//Set time when user is done picking in Time picker dialog
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Whatever clock mode the dialog showed, the result is written as "hh:mm a" text.
			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			datetime.set(Calendar.MINUTE, minute);
				
			SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
			String setTime = timeFormat.format(datetime.getTime());
				
			TextView ManualTimeOut = (TextView) getActivity().findViewById(R.id.ManualTimeOut);
			ManualTimeOut.setText(setTime);
		}
	}
	
	public static class InDatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = (c.get(Calendar.MONTH) - 1);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			TextView ManualInDate = (TextView) getActivity().findViewById(R.id.ManualInDate);
			final String CurrentDate = ManualInDate.getText().toString();
			final String date = month+"/"+day+"/"+year;
			// When the field text differs from the string built above, the picker starts from the
			// field instead. The reset text "3/7/2024" gives zero-based month 2, day 7 and year
			// 2024. The field must hold M/d/yyyy, or parseInt throws.
			if (!ManualInDate.getText().toString().equals(date)){
				String[] separated = CurrentDate.split("/");
				month = Integer.parseInt(separated[0])-1;
				day = Integer.parseInt(separated[1]);
				year = Integer.parseInt(separated[2]);
			}
			
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * The picker's month is zero-based, so +1 restores the M/d/yyyy form, e.g. (2024, 2, 7) is
		 * written as "3/7/2024".
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			TextView ManualInDate = (TextView) getActivity().findViewById(R.id.ManualInDate);
			ManualInDate.setText((month+1) + "/" + day + "/" + year);
		}
	}
	/**
	 * Writes its picked date to ManualOutDate.
	 */
	public static class OutDatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = (c.get(Calendar.MONTH) - 1);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			TextView ManualInDate = (TextView) getActivity().findViewById(R.id.ManualInDate);
			final String CurrentDate = ManualInDate.getText().toString();
			final String date = month+"/"+day+"/"+year;
			if (!ManualInDate.getText().toString().equals(date)){
				String[] separated = CurrentDate.split("/");
				month = Integer.parseInt(separated[0])-1;
				day = Integer.parseInt(separated[1]);
				year = Integer.parseInt(separated[2]);
			}
			
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * Same +1 month conversion as the in-date picker.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			TextView ManualOutDate = (TextView) getActivity().findViewById(R.id.ManualOutDate);
			ManualOutDate.setText((month+1) + "/" + day + "/" + year);
		}
	}
}
