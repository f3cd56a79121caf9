/*
 * Declares the selection-change callback that a wheel widget delivers to its registered observer.
 */
package wheel;

import com.alvirex.miotclock.view.widget.WheelView;

/**
 * Told by a WheelView whenever its current item changes, with the old and the new index.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
