/*
 * Robolectric tests of WheelView over a ten-item numeric adapter. They check that setCurrentItem
 * wraps out-of-range indexes on a cyclic wheel and reports only real changes, and that a touch
 * drag moves the wheel by one item. Each test builds its wheel through wheel(), whose listener
 * writes each change as "old>new" into the shared changes list that the assertions compare.
 */
package kankan.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wheel rules that the pickers rely on. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private final List<String> changes = new ArrayList<String>();

    private WheelView wheel(boolean cyclic) {
        WheelView wheel = new WheelView(Robolectric.buildActivity(Activity.class).setup().get());
        wheel.setAdapter(new NumericWheelAdapter(0, 9));
        wheel.setCyclic(cyclic);
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        return wheel;
    }

    @Test
    public void cyclicWheelWrapsAndTellsOnlyRealChanges() {
        WheelView wheel = wheel(true);
        // The wheel starts at 0, so setting 0 is no change. 12 wraps to 2 (12 − 10), giving 0>2.
        // −1 wraps to 9, giving 2>9. Setting 9 again is no change, so the list holds two entries.
        wheel.setCurrentItem(0);
        wheel.setCurrentItem(12);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(9);
        assertEquals(9, wheel.getCurrentItem());
        assertEquals("[0>2, 2>9]", changes.toString());
    }

    @Test
    public void draggingUpByOneItemMovesToTheNextAndWraps() {
        WheelView wheel = wheel(true);
        wheel.setCurrentItem(9);
        // Cleared so only the drag's change is checked.
        changes.clear();
        // An exact 200×500 px size and layout, so the touch positions fall at fixed offsets on the
        // wheel.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 500);
        long t = SystemClock.uptimeMillis();
        // The finger goes from y 400 to 340 to 295, 105 px upward in all, and lifts at 295. The
        // wheel settles one item on, which from 9 on a cyclic wheel is 0.
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, 400);
        touch(wheel, t, t + 100, MotionEvent.ACTION_MOVE, 340);
        touch(wheel, t, t + 200, MotionEvent.ACTION_MOVE, 295);
        touch(wheel, t, t + 1000, MotionEvent.ACTION_UP, 295);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[9>0]", changes.toString());
    }

    /**
     * Sends one event at x 100 with no meta state, where down is the gesture's start time. The
     * event is recycled after dispatch and must not be used again.
     */
    private static void touch(View view, long down, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
