/*
 * Robolectric tests of MainActivity. The first sets the clock to now and expects text_view to show
 * today's date in the default locale's best pattern for day, short month and year, and expects the
 * activity to have started a settings intent. The second makes Robolectric check that started
 * activities resolve and still expects a non-empty date.
 */
package com.example.test.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheDateAndStartsTheSettingsIntent() {
        // Robolectric's clock starts at 1970: set it to now, as a device's is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Locale locale = Locale.getDefault();
        // getBestDateTimePattern orders the fields for the locale, so the expectation holds under
        // any default locale.
        String expected = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "d MMM yyyy"), locale)
                .format(new Date());
        TextView textView = activity.findViewById(R.id.text_view);
        assertEquals(expected, textView.getText().toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nttdocomo.android.msg.action.OPEN_SETTINGS", started.getAction());
    }

    @Test
    public void withoutASettingsScreenTheDateStillShows() {
        // With checkActivities on, starting an intent that no activity handles throws, so this
        // test passes only if MainActivity copes with that and still shows the date.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView textView = activity.findViewById(R.id.text_view);
        assertFalse(textView.getText().toString().isEmpty());
    }
}
