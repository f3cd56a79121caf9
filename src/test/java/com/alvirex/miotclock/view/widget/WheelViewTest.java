package com.alvirex.miotclock.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;
import wheel.OnWheelScrollListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 50, y, 0);
    }

    @Test
    public void draggingMovesToAnotherItemAndFiresBothListeners() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(context, new String[]{"00", "01", "02", "03", "04"}, 1));
        wheel.setCurrentItem(1);
        List<String> events = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add("changed " + oldValue + "->" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finished");
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 100, wheel.getMeasuredHeight());
        int row = wheel.getMeasuredHeight() / 5;

        // up by 1.6 rows: one item on the way, the rest snaps to the next one
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150 - row * 0.75f));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150 - row * 1.6f));
        wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150 - row * 1.6f));

        assertEquals(3, wheel.getCurrentItem());
        assertEquals("[started, changed 1->2, changed 2->3, finished]", events.toString());

        // a non-cyclic wheel stops at its first item; a cyclic one wraps to the last
        wheel.setCurrentItem(-1);
        assertEquals(3, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(-1);
        assertEquals(4, wheel.getCurrentItem());
    }
}
