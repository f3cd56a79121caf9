package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    @Test
    public void deliversOnTheMainLooper() throws Exception {
        List<Looper> ran = new ArrayList<>();
        Thread worker = new Thread(() -> TaskRunner.execute(() -> ran.add(Looper.myLooper())));
        worker.start();
        worker.join();
        TaskRunner.post(() -> ran.add(Looper.myLooper()));
        assertTrue(ran.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(2, ran.size());
        assertEquals(Looper.getMainLooper(), ran.get(0));
        assertEquals(Looper.getMainLooper(), ran.get(1));
    }
}
