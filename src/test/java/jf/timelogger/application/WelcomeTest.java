/*
 * Robolectric tests for the welcome screen: with both fields filled, Save stores name, number and
 * the string flags speaker, welcome and totalHoursMessage, then finishes; an empty field shows a
 * toast and leaves SETTINGS without welcome; back opens the home screen and keeps the screen
 * alive.
 */
package jf.timelogger.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);
    welcome screen = Robolectric.buildActivity(welcome.class).setup().get();

    @Test
    public void saveStoresNameNumberAndFlagsThenCloses() {
        ((EditText) screen.findViewById(R.id.name)).setText("Ann");
        ((EditText) screen.findViewById(R.id.number)).setText("5551234");
        screen.findViewById(R.id.speaker).performClick();
        screen.findViewById(R.id.save).performClick();

        assertEquals("Ann", settings.getString("name", ""));
        // Compared with the field's own text rather than the typed digits.
        assertEquals(((EditText) screen.findViewById(R.id.number)).getText().toString(), settings.getString("number", ""));
        assertEquals("true", settings.getString("speaker", ""));
        assertEquals("true", settings.getString("welcome", ""));
        // Set to "true" without any control being touched.
        assertEquals("true", settings.getString("totalHoursMessage", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldGivesToastAndStays() {
        ((EditText) screen.findViewById(R.id.name)).setText("Ann");
        // Number stays empty.
        screen.findViewById(R.id.save).performClick();

        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast());
        // Without welcome, MainActivity4 would open this screen again on its next create.
        assertFalse(settings.contains("welcome"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backGoesHome() {
        screen.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(screen.isFinishing());
    }
}
