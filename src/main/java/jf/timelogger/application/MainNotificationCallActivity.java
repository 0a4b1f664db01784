/*
 * Dials the phone number saved in settings and, two seconds after the call starts, records a
 * clock-in or clock-out in the log table of the LogDB database. onCreate first calls finish() on
 * MainActivity4.fa and clears notification 0. It then starts the call and opens the database. The
 * delayed runnable reads db, so it relies on onCreate having assigned db by then. Each logged run
 * flips the SETTINGS status between "Call In" and "Call Out". The "current" preferences carry the
 * clock-in time and date from the insert to the later update that closes the entry.
 */
package jf.timelogger.application;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainNotificationCallActivity extends Activity {
	AudioManager audioManager;
	String cur_day;
	SQLiteDatabase db;
	boolean hide = false;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity4.fa.finish();
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the id ReminderService posts under, so opening this activity from the reminder's
        // Call action removes that reminder.
        notificationManager.cancel(0);

		startCall();
		// startCall posts its log write with a 2000 ms delay. Opening db and creating the log
		// table here, after the call starts, still happens before that write runs.
		db = openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS log(timein VARCHAR,timeout VARCHAR,date VARCHAR);");
    }
	private void Set_log() {
		db = openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
	}
	
	/**
	 * Builds a tel: URI from the saved number and dials it only when CALL_PHONE is granted, then
	 * schedules the log update. Without the permission nothing is dialed or logged, and finish()
	 * is not reached.
	 */
	private void startCall() {
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps the day of week to a lowercase English name kept in cur_day, e.g. Calendar.MONDAY
        // gives "monday".
        switch(day){
	        case Calendar.SUNDAY:
	        	cur_day = "sunday";
	        	break;
	        case Calendar.MONDAY:
	        	cur_day = "monday";
	        	break;
	        case Calendar.TUESDAY:
	        	cur_day = "tuesday";
	        	break;
	        case Calendar.WEDNESDAY:
	        	cur_day = "wednesday";
	        	break;
	        case Calendar.THURSDAY:
	        	cur_day = "thursday";
	        	break;
	        case Calendar.FRIDAY:
	        	cur_day = "friday";
	        	break;
	        case Calendar.SATURDAY:
	        	cur_day = "saturday";
	        	break;
        }
		
		String selected = settings.getString("number", "").toString();
		// Only surrounding whitespace is trimmed. Any other formatting in the saved number reaches
		// the dialer unchanged.
		String uri = "tel:".concat(selected.trim());
		
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(uri));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
                
                // The log write waits 2000 ms on the main thread's looper. finish() below runs
                // immediately, and the posted runnable still executes after it.
                new Handler().postDelayed(new Runnable() {
                	
	                @Override 
	                public void run() {
	                	// Get Prefs
	                	SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	                	
	                    // Retrieve current date from the Android device
	            		Calendar getdate = Calendar.getInstance();
	            		int amount = 0; // Set to 1 to get tomorrow date
	            		getdate.add(Calendar.DATE, amount);  
	            		Date OldDate = getdate.getTime();
	            		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	            		String date = dateFormat.format(OldDate);
	                    
	                    // String to Date object
	            		SimpleDateFormat sFormat = new SimpleDateFormat("MM/dd/yy");
	            		Date parsedDate = null;
	            		try {
	            			parsedDate = sFormat.parse(date);
	            		} catch (ParseException e) {
	            			e.printStackTrace();
	            		}
	                    
	            		// Date object to User choose Format String
	            		String dateFormat1 = "M/d/yyyy"; // Change the date order here.
	            		SimpleDateFormat sFormat1 = new SimpleDateFormat(dateFormat1);
	            		// Example: 03/07/24 parses as MM/dd/yy and is written as "3/7/2024", the same
	            		// M/d/yyyy form ManualAddTime shows.
	            		String NewDate = sFormat1.format(parsedDate);
	            		
	            		// Get System Time
	            		int hour = getdate.get(getdate.HOUR_OF_DAY);
	    				int min = getdate.get(getdate.MINUTE);
	    				// Zero-padded 24-hour time, e.g. 9:05 becomes "09:05". The same string is
	    				// later the timein value used to find this row on clock-out.
	    				final String curTime = String.format("%02d:%02d",hour,min);
	    				
	                	// Any other status, including the empty default on a fresh install, goes
	                	// to the else branch and is handled as a clock-out.
	                	if(settings.getString("status", "").toString().equals("Call In")) {
	                		SharedPreferences.Editor editor = settings.edit();
	    					editor.putString("status", "Call Out");
	    					editor.commit();
	                	
		                	// Insert log
		        			db.execSQL("INSERT INTO log VALUES('"+curTime+"','"+"..."+"','"+NewDate+"');");
	                		
		        			// The row just inserted has the literal "..." as its timeout. Its time
		        			// and date are remembered here so the next run can locate it and fill
		        			// in the timeout.
		        			SharedPreferences current = getSharedPreferences("current", Context.MODE_PRIVATE);
		                	SharedPreferences.Editor set_current = current.edit();
                    
		                	set_current.putString("current",curTime);
		                	set_current.putString("currentDate",NewDate);
		                	set_current.commit();
	                	} else {
	                		SharedPreferences.Editor editor = settings.edit();
	    					editor.putString("status", "Call In");
	    					editor.commit();
	    					
	    					// Get Current
	    					SharedPreferences current = getSharedPreferences("current", Context.MODE_PRIVATE);
	    	        		String mcurrent = current.getString("current", "").toString();
	    	        		// The update matches on timein and date together, so every row sharing
	    	        		// both values receives the same timeout.
	    	        		String mcurrentDate = current.getString("currentDate", "");
	    	        		
	    	        		
	    	        		// Update log
	    	        		db.execSQL("UPDATE log SET timeout='"+curTime+"' WHERE timein='"+mcurrent+"' AND date='"+mcurrentDate+"'");
	    					
	                	}
	                	// Set_log reopens LogDB and assigns the handle to db again.
	                	Set_log();
	                	
	                	// Speakerphone is turned on only when the speaker setting is exactly
	                	// "true", and only after the call has had 2000 ms to start.
	                	if(settings.getString("speaker", "").toString().equals("true")) {
		                	audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							audioManager.setMode(AudioManager.MODE_IN_CALL);
							audioManager.setSpeakerphoneOn(true);
		    			}
	                }
	        	}, 2000);
    			finish();
         }
	}
	public void onResume(){  // After a pause OR at startup
		startCall();
	    super.onResume();
	}
}
