/*
 * Checks in one test that DialogTimeSetting toasts the time set on its picker when its text is
 * tapped, and that a Back key-down alone finishes it.
 */
package com.zalmevik.ms.hiscontrol.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TimePicker;

import com.zalmevik.ms.control.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tapping the text shows the picked time; Back closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogTimeSettingTest {

    @Test
    public void tapShowsPickedTimeAndBackCloses() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are found.
        DialogTimeSetting activity = Robolectric.buildActivity(DialogTimeSetting.class).setup().get();
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timepicker);
        // Hour 7 and minute 5 give "hour:7   minute:5": the minute has no zero padding.
        picker.setHour(7);
        picker.setMinute(5);
        activity.findViewById(R.id.tv).performClick();
        assertEquals("hour:7   minute:5", ShadowToast.getTextOfLatestToast());

        // Only ACTION_DOWN is dispatched; the screen must already be finishing after it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
