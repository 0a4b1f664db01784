/*
 * Robolectric tests for the main screen: the launcher entry, the first-run welcome and permission
 * request, the card list built from timelog rows, the time stamp button and the settings menu
 * item. openMain stores welcome "true" and grants CALL_PHONE first, so onCreate starts neither the
 * welcome screen nor a permission request.
 */
package jf.timelogger.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);

    MainActivity4 openMain() {
        settings.edit().putString("welcome", "true").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // setup runs create, start and resume, so onResume has already filled the list.
        return Robolectric.buildActivity(MainActivity4.class).setup().get();
    }

    String started() {
        // Takes the next intent off the started-activity queue, so each call consumes one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensMainScreenAndWelcomeOnFirstRun() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(MainActivity4.class.getName(), found.get(0).activityInfo.name);

        MainActivity4 main = Robolectric.buildActivity(MainActivity4.class, launch).setup().get();
        assertEquals(main, MainActivity4.fa);
        // The permission request shows up as a started intent whose extra carries the requested
        // permission names.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(Manifest.permission.CALL_PHONE,
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertEquals(welcome.class.getName(), started());
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        openMain();
        // With welcome set and the permission granted, the second screen starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listsTimelogRowsAsCardsWithTotals() {
        SQLiteDatabase db = app.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
        db.execSQL(TimeLogWidget.CREATE_TIMELOG);
        db.execSQL("INSERT INTO timelog(TIMEIN,INDATE,TIMEOUT,OUTDATE) VALUES('09:00 AM','12/1/2026','05:45 PM','12/1/2026')");
        // An open row: TIMEOUT "..." and an empty OUTDATE.
        db.execSQL("INSERT INTO timelog(TIMEIN,INDATE,TIMEOUT,OUTDATE) VALUES('08:00 AM','12/2/2026','...','')");
        MainActivity4 main = openMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.log_list);
        // Without a measure and layout pass the RecyclerView creates no child views and
        // getChildCount is 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        assertEquals(2, list.getChildCount());
        CardView card = (CardView) list.getChildAt(0);
        // The first row inserted into the fresh table gets id 1.
        assertEquals("1", ((TextView) card.findViewById(R.id.itemid)).getText().toString());
        assertEquals("05:45 PM", ((TextView) card.findViewById(R.id.timeout)).getText().toString());
        // 09:00 AM to 05:45 PM on the same day is 8 hours 45 minutes.
        assertEquals("8hrs 45min", ((TextView) card.findViewById(R.id.total)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void timeStampButtonOpensManualEntry() {
        // With TimeMethod "manually" the widget's stamp handler opens ManualAddTime instead of
        // dialing.
        settings.edit().putString("TimeMethod", "manually").commit();
        openMain().findViewById(R.id.time_stamp).performClick();
        // Runs the main looper so the broadcast reaches the widget receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ManualAddTime.class.getName(), started());
    }

    @Test
    public void settingsMenuItemOpensSettings() {
        MainActivity4 main = openMain();
        // Goes through onOptionsItemSelected with the action_settings id.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.class.getName(), started());
    }
}
