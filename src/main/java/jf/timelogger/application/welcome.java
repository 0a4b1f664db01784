/*
 * Setup screen that collects a name and phone number into the "SETTINGS" preferences, prefilling
 * both fields from earlier saves. Save rejects an empty field with a toast; otherwise it stores
 * both values plus the "welcome" and "totalHoursMessage" flags as "true" and closes the screen.
 * The speaker checkbox stores "true" or "false" under "speaker", which the widget reads after
 * logging a call. Back goes to the home screen instead of the previous screen.
 */
package jf.timelogger.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This class is to input name and phone number.
 */
public class welcome extends ActionBarActivity {

    EditText name_textbox;
    EditText number_textbox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        setContentView(R.layout.welcome);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Button Save
            Button save = (Button) findViewById(R.id.save);

            View.OnClickListener saveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The views are looked up again at click time, so the listener reads whatever
                    // text the fields currently hold.
                    name_textbox = (EditText) findViewById(R.id.name);
                    number_textbox = (EditText) findViewById(R.id.number);

                    String name = name_textbox.getText().toString();
                    String number = number_textbox.getText().toString();

                    // Only a truly empty string is rejected; a field of spaces passes.
                    if (name.equals("") || number.equals("")){
                        Toast.makeText(getApplicationContext(), "Fill all fields", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        //Save preferences
                        SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("name", name);
                        // The number is stored with the formatting characters the watcher added;
                        // the widget trims it and prefixes "tel:" when dialing.
                        editor.putString("number", number);
                        editor.putString("welcome", "true");
                        editor.putString("totalHoursMessage", "true");
                        editor.commit();

                        finish();
                    }
                }
            };
            save.setOnClickListener(saveListener);


        String name = settings.getString("name","").toString();
        String number = settings.getString("number","").toString();


        name_textbox = (EditText)findViewById(R.id.name);
        name_textbox.setText(name);

        number_textbox = (EditText)findViewById(R.id.number);
        number_textbox.setText(number);

        //Apply formatting
        number_textbox.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // setText after the watcher is attached runs the saved number through the formatter, which
        // the earlier setText did not.
        number_textbox = (EditText) findViewById(R.id.number);
        number_textbox.setText(number);

    }

    /**
     * Only the speaker checkbox is handled; any other view ID falls through the switch and changes
     * nothing.
     */
    public void onCheckboxClicked(View view) {


        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        switch(view.getId()) {
            case R.id.speaker:


                HideKeyboard();

                SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                if (checked == true){
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("speaker", "true");
                    editor.commit();
                }
                else{
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("speaker", "false");
                    editor.commit();
                }
                break;
        }
    }

    /**
     * The home screen is launched without finishing this activity, so it stays in the back stack
     * behind home.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);


    }


    /**
     * Hides the soft keyboard using the window tokens of both input fields, whichever one holds
     * focus.
     */
    private void HideKeyboard(){

        //Hide keyboard
       InputMethodManager imm  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

       EditText name  = (EditText)findViewById(R.id.name);
       EditText number = (EditText)findViewById(R.id.number);

       imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(number.getWindowToken(), 0);
    }
}
