/*
 * Drives a home-screen widget that shows a time log entry from the local "LogDB" SQLite table and
 * handles its button taps. Each tap is broadcast back to this same provider with one of the action
 * strings below. onReceive routes it to opening the main screen, saving the tracking method or
 * logging a timestamp; saving a method sends an update broadcast that re-enters onUpdate and
 * redraws. In calling mode a call is placed to the saved number, and two seconds later the
 * "status" preference flips between "Call In" and "Call Out". The first opens a row and stores its
 * ID under the "current" preferences; the second fills in that row's out time.
 */
package jf.timelogger.application;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class TimeLogWidget extends AppWidgetProvider {

    private static Context appContext;
    /**
     * These strings serve both as the actions of the click intents built in updateAppWidget and as
     * the values matched in onReceive, so a change must be made on both sides.
     */
    public static String MAIN_ACTIVITY_ACTION = "Main_Activity";
    public static String TIME_STAMP_ACTION = "TimeStampAction";
    public static String SET_MANUAL = "SetManual";
    public static String SET_CALLING = "SetCalling";
    /**
     * Times and dates are stored as text. An open entry holds "..." as TIMEOUT and an empty
     * OUTDATE. The statement runs before every read or write so the table exists on first use.
     */
    static final String CREATE_TIMELOG = "CREATE TABLE IF NOT EXISTS timelog(ID INTEGER PRIMARY KEY AUTOINCREMENT,TIMEIN VARCHAR,INDATE VARCHAR,TIMEOUT VARCHAR,OUTDATE VARCHAR);";

    /**
     * TotalHours and TotalMinutes are running sums that every TimeDif call on this instance adds
     * to; TotalText is rebuilt from them on each call.
     */
    String Total;
    long TotalHours;
    long TotalMinutes;
    String TotalText;
    AudioManager audioManager;

    public final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 1;

    public static Context getAppContext() {
        return TimeLogWidget.appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    SQLiteDatabase db ;


    /**
     * Builds the whole widget view for one instance: setup button visibility, three click intents
     * and the logged entry, then pushes it to the manager.
     */
    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                         int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.time_log_widget);

        // An empty "TimeMethod" means no method has been chosen yet, so the setup buttons stay
        // visible until choseManual or choseCalling stores one.
        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        //Bring up set-up buttons
        if (settings.getString("TimeMethod", "").toString().equals("")) {
            views.setViewVisibility(R.id.set_up_app,View.VISIBLE);

        }
        else{
            views.setViewVisibility(R.id.set_up_app,View.GONE);

        }

        // All three PendingIntents share request code 0 and flags 0. They still stay distinct
        // because intent matching includes the action, so each button keeps its own action.
        Intent MainActivityIntent = new Intent (context, TimeLogWidget.class);
        MainActivityIntent.setAction(MAIN_ACTIVITY_ACTION);
        PendingIntent pendingMainActivityIntent = PendingIntent.getBroadcast(context, 0, MainActivityIntent, 0);
        views.setOnClickPendingIntent(R.id.Widget_TimeLog, pendingMainActivityIntent);


        Intent SetManualIntent = new Intent (context, TimeLogWidget.class);
        SetManualIntent.setAction(SET_MANUAL);
        PendingIntent pendingSetManualIntent = PendingIntent.getBroadcast(context, 0, SetManualIntent, 0);
        views.setOnClickPendingIntent(R.id.manualButton, pendingSetManualIntent);

        Intent SetCallingIntent = new Intent (context, TimeLogWidget.class);
        SetCallingIntent.setAction(SET_CALLING);
        PendingIntent pendingSetCallingIntent = PendingIntent.getBroadcast(context, 0, SetCallingIntent, 0);
        views.setOnClickPendingIntent(R.id.callingButton, pendingSetCallingIntent);


        //Get records from SQLite and set current log
        db = context.openOrCreateDatabase("LogDB", context.MODE_PRIVATE, null);
        db.execSQL(CREATE_TIMELOG);
        final Cursor c = db.rawQuery("SELECT * FROM timelog", null);

        //If db is empty bring message to start logging
        if (c.getCount()==0){
            views.setViewVisibility(R.id.empty_log_screen,View.VISIBLE);

        }
        else{
            views.setViewVisibility(R.id.empty_log_screen,View.GONE);

        }

        //Show records with widget
        if (settings.getString("viewOrder", "").toString().equals("true")) {
            while (c.moveToNext()) {
                views.setTextViewText(R.id.timein, c.getString(1));
                views.setTextViewText(R.id.indate, c.getString(2));
                views.setTextViewText(R.id.timeout, c.getString(3));
                views.setTextViewText(R.id.outdate, c.getString(4));
                // Builds "date time", for example "<INDATE> 09:15 AM", which TimeDif parses. For
                // an open entry, OUTDATE "" and TIMEOUT "..." give " ...", which fails to parse,
                // so the total shows "".
                String IntimeObj = c.getString(2) + " " + c.getString(1);
                String OuttimeObj = c.getString(4) + " " + c.getString(3);
                //First calculate  total time
                Total = TimeDif(IntimeObj, OuttimeObj);
                views.setTextViewText(R.id.total, Total);
            }
        }
        else {
            if (c.moveToLast()) {
                views.setTextViewText(R.id.timein, c.getString(1));
                views.setTextViewText(R.id.indate, c.getString(2));
                views.setTextViewText(R.id.timeout, c.getString(3));
                views.setTextViewText(R.id.outdate, c.getString(4));
                String IntimeObj = c.getString(2) + " " + c.getString(1);
                String OuttimeObj = c.getString(4) + " " + c.getString(3);
                //First calculate  total time
                Total = TimeDif(IntimeObj, OuttimeObj);
                views.setTextViewText(R.id.total, Total);
            }
        }
        // The cursor and database are closed before the view is pushed, and every later use
        // reopens them.
        c.close();
        db.close();

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Runs for the system's periodic update and also for the broadcast sent by updateWidget,
     * because super.onReceive dispatches ACTION_APPWIDGET_UPDATE here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * commit writes synchronously, so the refresh that follows already reads the new "TimeMethod"
     * and hides the setup buttons.
     */
    private void choseManual(Context context) {
        //Save preferences
        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TimeMethod", "manually");
        editor.commit();
        updateWidget(context);
    }

    private void choseCalling(Context context) {
        //Save preferences
        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("TimeMethod", "calling");
        editor.commit();
        updateWidget(context);
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Parses both strings with the widget's pattern and splits the millisecond difference into
     * parts. Days are folded into hours, so the result never shows days. For example, 1 day 2 h 5
     * min gives diffDays 1 and diffHours 2, which becomes "26hrs 5min". Any parse failure is
     * caught and "" is returned.
     */
    String TimeDif(String InTime, String outTime) {

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        String TimeDif = "";

        try {
            long diffSeconds;
            long diffMinutes;
            long diffHours;
            long diffDays;

            Date d1 = format.parse(InTime);
            Date d2 = format.parse(outTime);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // The pattern has no seconds field, so diffSeconds is always 0 here. It feeds only the
            // console print.
            diffSeconds = diff / 1000 % 60;
            diffMinutes = diff / (60 * 1000) % 60;
            diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

            if (diffDays > 0) {
                diffHours = (diffDays * 24) + diffHours;
            }

            TimeDif = diffHours+"hrs "+diffMinutes+"min";
            TotalHours = TotalHours + diffHours;
            TotalMinutes = TotalMinutes + diffMinutes;
            String hourText = "Hour";
            String minuteText = "Minute";

            // Only counts above 1 take the plural, so 0 or 1 keeps "Hour" and "Minute".
            if (TotalHours > 1) {
                hourText = "Hours";
            }
            if (TotalMinutes > 1) {
                minuteText = "Minutes";
            }

            TotalText = TotalHours + " " + hourText + " " + TotalMinutes + " " + minuteText;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return TimeDif;
    }

    /**
     * Sends the standard update broadcast carrying every placed instance of this provider, so each
     * one re-runs updateAppWidget.
     */
    private void updateWidget(Context context) {

        Intent intent = new Intent(context, TimeLogWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, TimeLogWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * If the permission is missing, this defers to startCall_CheckPermission, which opens
     * MainActivity4 with a toast. Otherwise it dials "tel:" plus the trimmed saved number.
     * NEW_TASK is required because a receiver's context is not an activity.
     */
    private void startCall(final Context context) {

        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            startCall_CheckPermission(context);
        }
        else {
                String number = settings.getString("number","").toString();
                String uri = "tel:" + number.trim();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);

                //Calling in/out. Save time In and date
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        db = context.openOrCreateDatabase("LogDB", context.MODE_PRIVATE, null);
                        db.execSQL(CREATE_TIMELOG);

                        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                        //Get proper date
                        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
                        String NewDate = dateFormat.format(new Date()).toString();
                        //Get Current time
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                        String curTime = timeFormat.format(new Date()).toString();


                        // Only an exact "Call In" opens a new row; any other value, including an
                        // unset one, takes the update branch and sets "Call In". On first use the
                        // update therefore targets the default ID 0, which no AUTOINCREMENT row
                        // has, and the next call opens the first entry.
                        if (settings.getString("status","").toString().equals("Call In")) {

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("status", "Call Out");
                            editor.commit();

                            ContentValues values = new ContentValues();
                            values.put("TIMEIN",curTime);
                            values.put("INDATE",NewDate);
                            values.put("TIMEOUT","...");
                            values.put("OUTDATE","");
                            // insert returns the new row ID, or -1 on failure. That ID is kept
                            // under "currentID" so the next call-out updates this same row.
                            long itemID= db.insert("timelog", null, values);

                            //Sets current database Id in a new SharedPreferences Preference. We do this to use it when we update TimeOut column for
                            //current record.
                            SharedPreferences current = context.getSharedPreferences("current", Context.MODE_PRIVATE);
                            SharedPreferences.Editor set_current = current.edit();
                            set_current.putLong("currentID",itemID);
                            set_current.commit();

                        }
                        else{

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("status", "Call In");
                            editor.commit();
                            //Update Call Out record
                            SharedPreferences current = context.getSharedPreferences("current", Context.MODE_PRIVATE);
                            Long CurrentID = current.getLong("currentID", 0);

                            db.execSQL("UPDATE timelog SET TIMEOUT='"+curTime+"',OUTDATE='"+NewDate+"' WHERE ID='"+CurrentID+"'");

                        }


                        db.close();
                        // The refresh is sent after the database is closed, so the redraw sees the
                        // committed row.
                        updateWidget(context);

                        // "speaker" comes from the checkbox on the welcome screen. Setting in-call
                        // mode before enabling speakerphone routes the call audio to the speaker.
                        if (settings.getString("speaker", "").toString().equals("true")){

                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            audioManager.setMode(AudioManager.MODE_IN_CALL);

                            audioManager.setSpeakerphoneOn(true);
                        }

                    }
                }, 2000);

            }
    }

    /**
     * Only "manually" opens ManualAddTime; any other value, including no method chosen, goes to
     * the calling path.
     */
    private void newTimestamp(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        if (settings.getString("TimeMethod", "").toString().equals("manually")) {

            Intent manualTime = new Intent(context, ManualAddTime.class);
            manualTime.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(manualTime);
        }
        else
        {
            startCall_CheckPermission(context);
        }
    }

    /**
     * This and startCall check the same permission and hand off to each other only when the check
     * comes out the other way. The pair therefore ends after one hop unless the permission changes
     * between the two checks.
     */
    private void startCall_CheckPermission(Context context)
    {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED )
        {

            Intent main = new Intent(context, MainActivity4.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
            Toast.makeText(context, "Permission wasn't set. Use the app first to call in", Toast.LENGTH_LONG).show();

        }
        else{
            startCall(context);
        }
    }

    /**
     * The action checks are independent ifs, and super.onReceive runs afterwards so the standard
     * widget broadcasts still reach onUpdate, onEnabled and onDisabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(MAIN_ACTIVITY_ACTION)) {
            Intent mainActivity = new Intent(context, MainActivity4.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivity);
        }
        if (intent.getAction().equals(TIME_STAMP_ACTION)) {
            newTimestamp(context);
        }
        if (intent.getAction().equals(SET_MANUAL)) {
            choseManual(context);
        }
        if (intent.getAction().equals(SET_CALLING)) {
            choseCalling(context);
        }

        super.onReceive(context, intent);
    }

}
