/*
 * Decides whether a touch lands outside the focused text field by comparing the event's point with
 * that field's rectangle.
 */
package util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** Touch rules of the screens. */
public final class TouchUtil {
    private TouchUtil() {
    }

    /** True when focused is an EditText and the touch falls outside it. */
    public static boolean isTouchOutside(MotionEvent event, View focused, Activity activity) {
        if (!(focused instanceof EditText)) {
            return false;
        }
        int[] pos = new int[2];
        // The field's position is in window coordinates, so the comparison holds when the event's
        // coordinates are relative to the window as well.
        focused.getLocationInWindow(pos);
        float x = event.getX(), y = event.getY();
        // Edges count as inside: a touch exactly at pos[0] + width is not outside.
        return x < pos[0] || x > pos[0] + focused.getWidth() || y < pos[1] || y > pos[1] + focused.getHeight();
    }
}
