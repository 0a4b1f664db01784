/*
 * Robolectric tests for Settings: it shows the stored name and speaker flag, each checkbox click
 * writes "true" or "false" at once, the name and number fields are written only when the screen
 * stops, and the up arrow finishes it.
 */
package jf.timelogger.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);

    @Test
    public void showsSavedValuesAndStoresCheckboxesAndFieldsOnStop() {
        settings.edit().putString("name", "Ann").putString("number", "555").putString("speaker", "true").commit();
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        Settings screen = controller.get();
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.name)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.speaker)).isChecked());

        // Speaker starts checked, so this click stores "false"; reminders and view_older start
        // unset, so their clicks store "true".
        screen.findViewById(R.id.speaker).performClick();
        screen.findViewById(R.id.reminders_enable).performClick();
        // The view_older box writes to the key "viewOrder".
        screen.findViewById(R.id.view_older).performClick();
        assertEquals("false", settings.getString("speaker", ""));
        assertEquals("true", settings.getString("reminders", ""));
        assertEquals("true", settings.getString("viewOrder", ""));

        ((EditText) screen.findViewById(R.id.name)).setText("Bob");
        ((EditText) screen.findViewById(R.id.number)).setText("777");
        // Fields are saved on stop, so pause and stop must run before they are read.
        controller.pause().stop();
        assertEquals("Bob", settings.getString("name", ""));
        assertEquals("777", settings.getString("number", ""));
    }

    @Test
    public void upGoesBack() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        // android.R.id.home is the action bar's up item.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
