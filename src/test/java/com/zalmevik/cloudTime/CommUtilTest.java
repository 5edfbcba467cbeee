/*
 * Checks CommUtil's night and next-day rules under Robolectric.
 */
package com.zalmevik.cloudTime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timer list's day/night icon and "next day" mark rest on these rules. */
@RunWith(RobolectricTestRunner.class)
public class CommUtilTest {

    @Test
    public void daytimeRunsFromSixToBeforeEighteen() {
        // The boundaries: 5:59 is night, 6:00 through 17:59 are not, and night starts again at
        // 18:00.
        assertTrue(CommUtil.isNight("5:59"));
        assertFalse(CommUtil.isNight("6:00"));
        assertFalse(CommUtil.isNight("17:59"));
        assertTrue(CommUtil.isNight("18:00"));
    }

    @Test
    public void onlyATimeAlreadyPassedTodayRunsNextDay() {
        // Checks the hour before and after the current one, skipping each when it would leave
        // 0..23. At 14:20, for example, 13:59 must run the next day and 15:00 must not. An empty
        // string or one without a colon is never the next day.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String[] hm = now.split(":");
        int hour = Integer.parseInt(hm[0]);
        if (hour > 0) {
            assertTrue(CommUtil.isNextDay((hour - 1) + ":59"));
        }
        if (hour < 23) {
            assertFalse(CommUtil.isNextDay((hour + 1) + ":00"));
        }
        assertFalse(CommUtil.isNextDay(""));
        assertFalse(CommUtil.isNextDay("12"));
    }
}
