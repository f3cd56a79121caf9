package lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityCallbacksTest {
    @Test
    public void reportsBackgroundWhenTheLastActivityStops() {
        int[] background = new int[1];
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onAppBackground() {
                background[0]++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertEquals(0, background[0]);
        second.pause().stop();
        assertEquals(1, background[0]);
    }
}
