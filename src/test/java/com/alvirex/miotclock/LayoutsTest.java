/*
 * Inflates every layout file under src/main/res/layout with the app theme, then measures and lays
 * it out at 1080 by 1920, so any layout that cannot be inflated, measured or laid out fails the
 * test.
 */
package com.alvirex.miotclock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
    @Test
    public void everyAppLayoutInflatesAndMeasuresWithTheAppTheme() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative to the working directory, so the test must run from the module
        // root; a missing or empty folder fails the next two asserts.
        String[] files = new File("src/main/res/layout").list();
        assertNotNull(files);
        assertFalse(files.length == 0);
        for (String file : files) {
            // Every file is taken to end in .xml; the name without it is the R.layout field, read
            // by reflection.
            String name = file.substring(0, file.length() - ".xml".length());
            int id = R.layout.class.getField(name).getInt(null);
            // The parent lets the root's layout attributes become layout params, while false keeps
            // the view detached from it.
            View view = inflater.inflate(id, new FrameLayout(context), false);
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
    }
}
