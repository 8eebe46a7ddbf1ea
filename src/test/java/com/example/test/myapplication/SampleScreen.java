/*
 * Starts MainActivity under Robolectric with the clock at the real time, then prints text_view's
 * text and the action of the first activity it started; nothing is asserted.
 */
package com.example.test.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test (the test run leaves it out): starts the sample screen under Robolectric and prints
 * what it shows and the intent it started. Run it with: mvn -B test -Dtest=SampleScreen
 */
@RunWith(RobolectricTestRunner.class)
public class SampleScreen {

    @Test
    public void show() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView textView = activity.findViewById(R.id.text_view);
        // getNextStartedActivity gives null when nothing was started, and the action print would
        // then throw a NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("text_view: " + textView.getText());
        System.out.println("started intent: " + started.getAction());
    }
}
