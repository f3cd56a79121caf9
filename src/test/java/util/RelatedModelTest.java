package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelatedModelTest {
    @Test
    public void touchOutsideOnlyCountsAroundAFocusedEditText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(edit, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        root.measure(1000, 1000);
        root.layout(0, 0, 1000, 1000);
        MotionEvent inside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0);
        assertFalse(RelatedModel.isTouchOutside(inside, edit, activity));
        assertTrue(RelatedModel.isTouchOutside(outside, edit, activity));
        assertFalse(RelatedModel.isTouchOutside(outside, new TextView(activity), activity));
        assertFalse(RelatedModel.isTouchOutside(outside, null, activity));
    }
}
