/*
 * Robolectric tests for ReminderService and MainNotificationCallActivity. remind creates the
 * service and sends one start command; the service stops itself each time and posts notification 0
 * only when reminders is "true". Opening the call screen finishes the main screen, clears the
 * notification, dials the stored number and, once the looper runs, writes the log table and flips
 * status between "Call In" and "Call Out". The last test checks that a call-out on a later
 * calendar day closes the row opened the day before.
 */
package jf.timelogger.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    ReminderService remind() {
        // Flags 0 and start id 1.
        return Robolectric.buildService(ReminderService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void remindersPostNotificationZeroWithCallActionThenStop() {
        assertTrue(shadowOf(remind()).isStoppedBySelf());
        // With reminders unset nothing is posted.
        assertNull(shadowOf(notifications).getNotification(0));

        settings.edit().putString("reminders", "true").putString("name", "Ann").commit();
        assertTrue(shadowOf(remind()).isStoppedBySelf());
        Notification first = shadowOf(notifications).getNotification(0);
        assertEquals("Call", first.actions[0].title);
        assertTrue(first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("Hey Ann,"));
        // The Call action's pending intent targets the call screen.
        assertEquals(MainNotificationCallActivity.class.getName(),
                shadowOf(first.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        // A second run reuses id 0 and replaces the first notification's text.
        remind();
        assertEquals("Don't forget to call",
                shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void callFromReminderDialsAndWritesTheLog() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        settings.edit().putString("welcome", "true").putString("reminders", "true")
                .putString("number", "5551234").putString("status", "Call In").putString("speaker", "true").commit();
        // Built so MainActivity4.fa is set; the call screen finishes it.
        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class).setup().get();
        remind();
        assertEquals(1, shadowOf(notifications).size());

        MainNotificationCallActivity call = Robolectric.buildActivity(MainNotificationCallActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("tel:5551234", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(call.isFinishing());
        // Lets delayed main-looper work run; the log row and status change are read only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Cursor c = call.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM log", null);
        assertTrue(c.moveToFirst());
        // The row's first column matches the "current" value in the "current" preferences.
        assertEquals(app.getSharedPreferences("current", 0).getString("current", ""), c.getString(0));
        // With status "Call In" the call opens a row with "..." as its out time and switches
        // status to "Call Out".
        assertEquals("...", c.getString(1));
        assertEquals("Call Out", settings.getString("status", ""));
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Second call, with status "Call Out": fills the out time as two-digit hours and minutes
        // and switches status back.
        Robolectric.buildActivity(MainNotificationCallActivity.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        c = call.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM log", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(1).matches("\\d\\d:\\d\\d"));
        assertEquals("Call In", settings.getString("status", ""));
    }

    @Test
    @Config(qualifiers = "de")
    public void callOutAfterMidnightClosesTheRowOpenedTheDayBefore() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        settings.edit().putString("status", "Call In").commit();
        Robolectric.buildActivity(MainActivity4.class).create();
        // The default zone is JVM-wide, so it is restored in finally to keep it from leaking into
        // other tests.
        TimeZone zone = TimeZone.getDefault();
        String dayIn;
        try {
            // Calling in at UTC-12 and out at UTC+14 puts the two calls on different days.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            dayIn = new SimpleDateFormat("M/d/yyyy").format(new Date());
            Robolectric.buildActivity(MainNotificationCallActivity.class).create();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            Robolectric.buildActivity(MainNotificationCallActivity.class).create();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            TimeZone.setDefault(zone);
        }
        Cursor c = app.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null).rawQuery("SELECT * FROM log", null);
        assertTrue(c.moveToFirst());
        // The stored in date is the UTC-12 day, so the out call made on the next date closed the
        // row from the day before.
        assertEquals(dayIn, c.getString(2));
        assertTrue(c.getString(1).matches("\\d\\d:\\d\\d"));
    }
}
