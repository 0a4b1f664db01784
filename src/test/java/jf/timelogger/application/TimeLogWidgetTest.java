/*
 * Robolectric tests for the TimeLogWidget receiver: the set-up and empty-log views, the set-up
 * buttons storing TimeMethod, and TIME_STAMP_ACTION either opening ManualAddTime, dialing and
 * opening then closing a timelog row, or falling back to the main screen without the call
 * permission. stamp sends the same broadcast as the main screen's button and runs the looper; rows
 * reads timelog from LogDB.
 */
package jf.timelogger.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeLogWidgetTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);
    /**
     * Shadow of the app's widget manager; it creates widgets and returns their inflated views.
     */
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    View widgetView(int id) {
        return widgets.getViewFor(id);
    }

    int visibility(int widgetId, int viewId) {
        return widgetView(widgetId).findViewById(viewId).getVisibility();
    }

    void stamp() {
        app.sendBroadcast(new Intent(app, TimeLogWidget.class).setAction(TimeLogWidget.TIME_STAMP_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Cursor rows() {
        return app.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM timelog", null);
    }

    @Test
    public void displaysSetUpThenEmptyLogThenLatestRow() {
        // With no TimeMethod stored and no rows, both the set-up and the empty-log views show.
        int id = widgets.createWidget(TimeLogWidget.class, R.layout.time_log_widget);
        assertEquals(View.VISIBLE, visibility(id, R.id.set_up_app));
        assertEquals(View.VISIBLE, visibility(id, R.id.empty_log_screen));

        settings.edit().putString("TimeMethod", "manually").commit();
        SQLiteDatabase db = app.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO timelog(TIMEIN,INDATE,TIMEOUT,OUTDATE) VALUES('08:00 AM','12/1/2026','09:00 AM','12/1/2026')");
        // Spans two nights: 10:00 PM on 12/1 to 08:30 AM on 12/3 is 2 + 24 + 8.5 = 34.5 hours.
        db.execSQL("INSERT INTO timelog(TIMEIN,INDATE,TIMEOUT,OUTDATE) VALUES('10:00 PM','12/1/2026','08:30 AM','12/3/2026')");
        // Called directly to redraw; the widget shows the last inserted row, not the first.
        new TimeLogWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});

        assertEquals(View.GONE, visibility(id, R.id.set_up_app));
        assertEquals(View.GONE, visibility(id, R.id.empty_log_screen));
        assertEquals("10:00 PM", ((TextView) widgetView(id).findViewById(R.id.timein)).getText().toString());
        assertEquals("12/3/2026", ((TextView) widgetView(id).findViewById(R.id.outdate)).getText().toString());
        assertEquals("34hrs 30min", ((TextView) widgetView(id).findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void setUpButtonsStoreTimeMethodAndRedraw() {
        int id = widgets.createWidget(TimeLogWidget.class, R.layout.time_log_widget);
        // Each set-up button stores its TimeMethod and redraws, which hides the set-up view.
        widgetView(id).findViewById(R.id.callingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("calling", settings.getString("TimeMethod", ""));
        assertEquals(View.GONE, visibility(id, R.id.set_up_app));

        widgetView(id).findViewById(R.id.manualButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("manually", settings.getString("TimeMethod", ""));
    }

    @Test
    public void manualTimeStampOpensManualEntry() {
        settings.edit().putString("TimeMethod", "manually").commit();
        stamp();
        assertEquals(ManualAddTime.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callTimeStampDialsAndOpensThenClosesARow() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The number is stored with spaces; the dial URI has them trimmed.
        settings.edit().putString("TimeMethod", "calling").putString("number", " 5551234 ")
                .putString("speaker", "true").commit();

        // First use: status is unset, so the first stamp only arms "Call In".
        stamp();
        assertEquals("tel:5551234", shadowOf(app).getNextStartedActivity().getDataString());
        // The status and row writes happen in delayed work, run here by advancing two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Call In", settings.getString("status", ""));
        assertEquals(0, rows().getCount());

        // The second stamp opens a row with TIMEOUT "...", and currentID in the "current"
        // preferences holds its id so the next stamp updates that row.
        stamp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Cursor c = rows();
        assertTrue(c.moveToFirst());
        assertEquals("...", c.getString(3));
        assertEquals(c.getLong(0), app.getSharedPreferences("current", 0).getLong("currentID", -1));
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // The third stamp closes the same row with a 12-hour out time and an M/d/yyyy out date,
        // leaving one row.
        stamp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        c = rows();
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(3).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(c.getString(4).matches("\\d+/\\d+/\\d{4}"));
        assertEquals(1, c.getCount());
    }

    @Test
    public void callTimeStampWithoutPermissionOpensMainScreen() {
        // CALL_PHONE is not granted here.
        settings.edit().putString("TimeMethod", "calling").commit();
        stamp();
        assertEquals(MainActivity4.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Permission wasn't set. Use the app first to call in", ShadowToast.getTextOfLatestToast());
    }
}
