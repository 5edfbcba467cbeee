/*
 * Opens MainActivity and checks that its year, month and day WheelViews are positioned on the
 * current date.
 */
package com.zalmevik.ms.hiscontrol;

import static org.junit.Assert.assertEquals;

import com.zalmevik.ms.control.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The year, month and day wheels start on today's date. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void wheelsStartOnToday() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calendar today = Calendar.getInstance();
        // Year index 0 is 1900; the month index matches Calendar's zero-based month; day 1 is at
        // index 0.
        assertEquals(today.get(Calendar.YEAR) - 1900,
                ((WheelView) activity.findViewById(R.id.year)).getCurrentItem());
        assertEquals(today.get(Calendar.MONTH),
                ((WheelView) activity.findViewById(R.id.month)).getCurrentItem());
        assertEquals(today.get(Calendar.DAY_OF_MONTH) - 1,
                ((WheelView) activity.findViewById(R.id.day)).getCurrentItem());
    }
}
