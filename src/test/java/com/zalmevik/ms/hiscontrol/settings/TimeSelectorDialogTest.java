/*
 * Tests the birthday picker dialog on a plain activity: a Bundle seeds the year, month and day
 * wheels, the chosen year and month set how many days the day wheel offers, and OK passes the date
 * to the callback, which records it in picked as year-month-day.
 */
package com.zalmevik.ms.hiscontrol.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.zalmevik.ms.control.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The birthday picker: the month and year set the number of days; OK reports the date. */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectorDialogTest {

    private String picked;

    @Test
    public void monthAndYearSetTheDaysAndOkReportsTheDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        Bundle date = new Bundle();
        date.putInt("YEAR", thisYear);
        date.putInt("MONTH", 1);
        date.putInt("DAYS", 1);
        TimeSelectorDialog dialog = new TimeSelectorDialog(activity, R.style.dialog_style,
                activity.getWindowManager(), new IPersonInfoCallBack() {
                    public void notifySexInfo(int sexID) {
                    }

                    public void notifyCityInfo(String location) {
                    }

                    public void notifyDateInfo(int year, int month, int day) {
                        picked = year + "-" + month + "-" + day;
                    }
                }, date);
        dialog.show();
        WheelView years = (WheelView) dialog.findViewById(R.id.year);
        WheelView months = (WheelView) dialog.findViewById(R.id.month);
        WheelView days = (WheelView) dialog.findViewById(R.id.day);
        // The year wheel counts from 1900, so its item is the year minus 1900.
        assertEquals(thisYear - 1900, years.getCurrentItem());

        years.setCurrentItem(2023 - 1900);
        months.setCurrentItem(1);
        // Month item 1 is February; in 2023 it has 28 days, items 0 to 27, so item 28 is out of
        // range and the day wheel stays at 0.
        days.setCurrentItem(28);
        assertEquals(0, days.getCurrentItem());

        years.setCurrentItem(2024 - 1900);
        days.setCurrentItem(28);
        dialog.findViewById(R.id.btn_ok).performClick();
        // In leap year 2024 item 28 exists; the callback gets month and day one above their items,
        // giving 2-29.
        assertEquals("2024-2-29", picked);

        months.setCurrentItem(0);
        days.setCurrentItem(30);
        // Day item 30 is January 31; switching to November, which has 30 days, pulls the day back
        // to 30.
        months.setCurrentItem(10);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("2024-11-30", picked);
    }
}
