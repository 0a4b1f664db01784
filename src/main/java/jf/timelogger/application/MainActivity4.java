/*
 * Builds the main screen: onCreate records the activity in fa, opens the welcome screen until
 * SETTINGS holds welcome "true", asks for CALL_PHONE while it is missing, starts ReminderService
 * and makes the time stamp button send TIME_STAMP_ACTION to TimeLogWidget. onResume then reads
 * every timelog row of LogDB, turns each into a Palette with a total from TimeLogWidget.TimeDif,
 * and gives the list to a new PaletteAdapter. The menu's settings item opens Settings.
 */
package jf.timelogger.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: lists the timelog rows of LogDB as cards and sends time stamps to the widget.
 */
public class MainActivity4 extends ActionBarActivity {
    /** The main screen while it lives, so the reminder's call screen can finish it. */
    public static Activity fa;

    /**
     * Gets its layout manager in onCreate but its adapter only in onResume, so the list stays
     * empty until the first resume.
     */
    RecyclerView logList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned on every create, so fa points at the newest main screen.
        fa = this;
        setContentView(R.layout.activity_main4);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // A missing key reads as "", so on first run the welcome screen opens; only the exact
        // string "true" skips it.
        if (!settings.getString("welcome", "").equals("true")) {
            startActivity(new Intent(this, welcome.class));
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the request is made on each create while the permission is still
            // denied.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }

        startService(new Intent(this, ReminderService.class));

        logList = (RecyclerView) findViewById(R.id.log_list);
        logList.setLayoutManager(new LinearLayoutManager(this));

        Button timeStamp = (Button) findViewById(R.id.time_stamp);
        timeStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget receiver decides what a stamp does from the stored TimeMethod, e.g.
                // "manually" opens ManualAddTime.
                Intent stamp = new Intent(MainActivity4.this, TimeLogWidget.class);
                stamp.setAction(TimeLogWidget.TIME_STAMP_ACTION);
                sendBroadcast(stamp);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so an entry saved in ManualAddTime shows on return.
        SQLiteDatabase db = openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
        // Runs before the query so a fresh database has the table; since it runs on every resume
        // it has to accept a table that already exists.
        db.execSQL(TimeLogWidget.CREATE_TIMELOG);
        Cursor c = db.rawQuery("SELECT * FROM timelog", null);
        TimeLogWidget widget = new TimeLogWidget();
        List<Palette> palettes = new ArrayList<Palette>();
        while (c.moveToNext()) {
            // Columns are 0 id, 1 TIMEIN, 2 INDATE, 3 TIMEOUT, 4 OUTDATE, and each side is passed
            // as "date time". E.g. "12/1/2026 09:00 AM" to "12/1/2026 05:45 PM" gives "8hrs
            // 45min", while an open row with TIMEOUT "..." and an empty OUTDATE gives "".
            String total = widget.TimeDif(c.getString(2) + " " + c.getString(1), c.getString(4) + " " + c.getString(3));
            // Palette takes timeIn and timeOut before inDate and outDate, an order different from
            // the cursor columns.
            palettes.add(new Palette(c.getInt(0), c.getString(1), c.getString(3), c.getString(2), c.getString(4), total));
        }
        c.close();
        db.close();
        // A new adapter on each resume replaces the old list instead of updating it.
        logList.setAdapter(new PaletteAdapter(palettes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main4, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
