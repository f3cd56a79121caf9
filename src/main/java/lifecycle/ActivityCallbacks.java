/*
 * Register with the Application. The count rises before each activity starts and falls when one
 * stops. When one activity opens another, the new one starts before the old one stops, so the
 * count never reaches zero in between.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities; when the last one stops, the app has gone to the background and
 * onAppBackground is called. Subclasses may override the other callbacks without super.
 */
public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private int started;

    public abstract void onAppBackground();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        // Counted in the pre-started callback, which Android calls only from API level 29 on.
        started++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Set back to 0 so that an extra stop cannot drive the count negative and hold back the
        // next background call.
        if (--started <= 0) {
            started = 0;
            onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
