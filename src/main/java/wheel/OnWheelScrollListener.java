/*
 * Declares the pair of callbacks that bracket a user's drag of a wheel widget.
 */
package wheel;

import com.alvirex.miotclock.view.widget.WheelView;

/**
 * Told by a WheelView when a drag of the wheel starts and when it ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
