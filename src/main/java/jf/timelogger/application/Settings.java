/*
 * Shows and stores the user's preferences in the SETTINGS file, which the call activity and the
 * reminder service read. onCreate fills the checkboxes and the name and number fields from stored
 * values. Each checkbox click writes its flag at once, while name and number are saved only in
 * onStop. Flags are kept as the strings "true" and "false", not booleans, so readers compare
 * against "true".
 */
package jf.timelogger.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class Settings extends ActionBarActivity {
	EditText name_textbox;
	EditText number_textbox;
	CheckBox reminders_enable;
	CheckBox speaker;
	CheckBox clear_log;
	CheckBox view_older;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    	
    	String mreminders = settings.getString("reminders", "").toString();
    	// A box is ticked only when its stored value is exactly "true". Otherwise it keeps the
    	// state given by the layout.
    	if(mreminders.equals("true")) {
			reminders_enable = (CheckBox)findViewById(R.id.reminders_enable);
			reminders_enable.setChecked(true);
		}
    	
    	String mspeaker = settings.getString("speaker", "").toString();
    	if(mspeaker.equals("true")) {
			speaker = (CheckBox)findViewById(R.id.speaker);
			speaker.setChecked(true);
		}
    	
    	// The view_older checkbox is stored under the key "viewOrder".
    	String mviewOrder = settings.getString("viewOrder", "").toString();
    	if(mviewOrder.equals("true")) {
			view_older = (CheckBox)findViewById(R.id.view_older);
			view_older.setChecked(true);
		}
    	
    	String name = settings.getString("name", "").toString();
		String number = settings.getString("number", "").toString();
		
		name_textbox = (EditText) findViewById(R.id.name);
		name_textbox.setText(name);
		number_textbox = (EditText) findViewById(R.id.number);
		number_textbox.setText(number);
		// The watcher formats the number as it is typed. That formatted text is what onStop saves
		// and what the call activity puts into its tel: URI.
		number_textbox.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		number_textbox = (EditText) findViewById(R.id.number);
		number_textbox.setText(number);
    }
	/**
	 * Three separate switches each handle one checkbox id, and a click from any other view writes
	 * nothing. The stored value is the box's state after the click.
	 */
	public void onCheckboxClicked(View view) {
    	SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

    	boolean checked = ((CheckBox) view).isChecked();
	    
	    switch(view.getId()) {
	        case R.id.speaker:
		        if (checked) {
		        	SharedPreferences.Editor editor = settings.edit();
					editor.putString("speaker", "true");
					editor.commit();
		        } else {
		        	SharedPreferences.Editor editor = settings.edit();
					editor.putString("speaker", "false");
					editor.commit();
		        }
	    }
		switch(view.getId()) {
	        case R.id.reminders_enable:
		        if (checked) {
		        	SharedPreferences.Editor editor = settings.edit();
					editor.putString("reminders", "true");
					editor.commit();
		        } else {
		        	SharedPreferences.Editor editor = settings.edit();
					editor.putString("reminders", "false");
					editor.commit();
		        }
	    }
		
		switch(view.getId()) {
        case R.id.view_older:
	        if (checked) {
	        	SharedPreferences.Editor editor = settings.edit();
				editor.putString("viewOrder", "true");
				editor.commit();
	        } else {
	        	SharedPreferences.Editor editor = settings.edit();
				editor.putString("viewOrder", "false");
				editor.commit();
	        }
    } 
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem option) {
		int item = option.getItemId();
        boolean returnValue;
        switch (item) {
            // The home id is the toolbar's up arrow enabled in onCreate, and it is handled like
            // the back button.
            case android.R.id.home:
            	onBackPressed();
            	returnValue = true;
                break;
            default:
            	returnValue = false;
            	break;
        }
        return returnValue;
	}
	/**
	 * Name and number are written here, before super.onStop. Edits are therefore kept whenever the
	 * screen stops, including when leaving by back or up.
	 */
	public void onStop() {
		name_textbox = (EditText) findViewById(R.id.name);
		String name = name_textbox.getText().toString();
		
		number_textbox = (EditText) findViewById(R.id.number);
		String number = number_textbox.getText().toString();
		
		// Store Prefs
		SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("name", name);
		editor.putString("number", number);
		editor.commit();
	    super.onStop();
	}
	public void onResume(){
		getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	    super.onResume();
	}
}
