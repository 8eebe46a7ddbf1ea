/*
 * Shows today's date in the main screen's text view, then asks the system to open whatever handles
 * a fixed intent action. Both formats use the device's default locale. The later setText replaces
 * the earlier one, so the date string is what remains shown.
 */
package com.example.test.myapplication;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final TextView textView = this.findViewById(R.id.text_view);

        Intent intent = new Intent("com.nttdocomo.android.msg.action.OPEN_SETTINGS");

        Locale locale = Locale.getDefault();
        // 'a' is the AM/PM marker and 'K' is the hour from 0 to 11, so 13:05:09 prints as
        // PM1:05:09 in an English locale.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("aK:mm:ss", locale);

        Date date = new Date(System.currentTimeMillis());

        String bestFormat;
        // Lets the platform order day, month and year for the locale, for example MMM d, yyyy for
        // US English.
        bestFormat = DateFormat.getBestDateTimePattern(locale, "d MMM yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(bestFormat, locale);
        Calendar cal = android.icu.util.Calendar.getInstance();
        Date d1 = cal.getTime();

        textView.setText(dateFormat1.format(date));
        textView.setText(dateFormat2.format(d1));

        // A device with no activity for this action keeps the screen as it is.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }
}
