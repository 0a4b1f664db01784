/*
 * Robolectric tests for ManualAddTime: its starting values, the time and date pickers writing
 * "hh:mm AM" and "M/d/yyyy" text, pickers reopening on the field's time, Save inserting a timelog
 * row and closing, and Cancel closing. open clicks a field, runs the looper and returns the dialog
 * it showed; ok presses the positive button and runs the looper again.
 */
package jf.timelogger.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ManualAddTimeTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh screen.
     */
    ManualAddTime screen = Robolectric.buildActivity(ManualAddTime.class).setup().get();

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    Dialog open(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    void ok(AlertDialog dialog) {
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithEmptyTimesAndToday() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; there is no zero padding, so March 7 2026 is
        // "3/7/2026".
        String today = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR);
        assertEquals("00:00", text(R.id.ManualTimeIn));
        assertEquals("00:00", text(R.id.ManualTimeOut));
        assertEquals(today, text(R.id.ManualInDate));
        assertEquals(today, text(R.id.ManualOutDate));
    }

    @Test
    public void pickersFillTheFields() {
        TimePickerDialog in = (TimePickerDialog) open(R.id.ManualTimeIn);
        // Hour 15 shows as 03 with PM: 15 - 12 = 3, padded to two digits.
        in.updateTime(15, 15);
        ok(in);
        assertEquals("03:15 PM", text(R.id.ManualTimeIn));

        TimePickerDialog out = (TimePickerDialog) open(R.id.ManualTimeOut);
        out.updateTime(9, 5);
        ok(out);
        assertEquals("09:05 AM", text(R.id.ManualTimeOut));

        DatePickerDialog inDate = (DatePickerDialog) open(R.id.ManualInDate);
        // Month index 2 is March, giving "3/7/2026".
        inDate.updateDate(2026, 2, 7);
        ok(inDate);
        assertEquals("3/7/2026", text(R.id.ManualInDate));

        DatePickerDialog outDate = (DatePickerDialog) open(R.id.ManualOutDate);
        // After the in date is set, the out-date picker opens on the in date's month.
        assertEquals(2, outDate.getDatePicker().getMonth());
        outDate.updateDate(2026, 2, 8);
        ok(outDate);
        assertEquals("3/8/2026", text(R.id.ManualOutDate));
    }

    @Test
    public void timePickersReopenOnTheFieldsTime() {
        ((TextView) screen.findViewById(R.id.ManualTimeIn)).setText("12:30 PM");
        // Confirming without changes must give back the same text, so 12:30 PM has to be read as
        // noon and 12:05 AM as just after midnight.
        ok((TimePickerDialog) open(R.id.ManualTimeIn));
        assertEquals("12:30 PM", text(R.id.ManualTimeIn));

        ((TextView) screen.findViewById(R.id.ManualTimeOut)).setText("12:05 AM");
        ok((TimePickerDialog) open(R.id.ManualTimeOut));
        assertEquals("12:05 AM", text(R.id.ManualTimeOut));
    }

    @Test
    public void saveInsertsTheRowAndCloses() {
        SQLiteDatabase db = screen.openOrCreateDatabase("LogDB", Context.MODE_PRIVATE, null);
        db.execSQL(TimeLogWidget.CREATE_TIMELOG);
        ((TextView) screen.findViewById(R.id.ManualTimeIn)).setText("08:00 AM");
        ((TextView) screen.findViewById(R.id.ManualTimeOut)).setText("04:00 PM");
        // The dates are left at today, so the stored INDATE equals the field's text.
        screen.findViewById(R.id.save).performClick();

        Cursor c = db.rawQuery("SELECT TIMEIN, INDATE, TIMEOUT, OUTDATE FROM timelog", null);
        assertTrue(c.moveToFirst());
        assertEquals("08:00 AM", c.getString(0));
        assertEquals(text(R.id.ManualInDate), c.getString(1));
        assertEquals("04:00 PM", c.getString(2));
        // Save added exactly one row.
        assertEquals(1, c.getCount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelCloses() {
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
