/*
 * Drives the clock settings screen with a clock that is first saved in the shared device store and
 * then passed in the starting intent. One test types a new name and touches outside the field,
 * expecting the store to hold the new name. The other deletes the clock through the action sheet,
 * expecting the stored entry to be gone and the screen to close. The rename helper is static so
 * that the main screen's tests can rename a clock the same way.
 */
package com.alvirex.miotclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import store.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class ClockSettingActivityTest {
    private static final String MAC = "C0:00:00:00:00:01";

    private ClockSettingActivity open() {
        DeviceModel device = new DeviceModel();
        device.mac = MAC;
        device.clockName = "Desk";
        // The device is saved before the screen opens, so that renaming and deleting act on an
        // entry that already exists in the singleton store.
        DeviceStore.getInstance().saveDevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockSettingActivity.class)
                .putExtra("deviceModel", device);
        ClockSettingActivity activity = Robolectric.buildActivity(ClockSettingActivity.class, intent).setup().get();
        // Runs work that the screen posted while it was being set up, so its views show the device
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (DeviceModel m : DeviceStore.getInstance().getSavedDevices()) {
            // The store is shared, so only entries with this test's MAC are counted; other tests'
            // clocks are ignored.
            if (MAC.equals(m.mac)) names.add(m.clockName);
        }
        return names;
    }

    @Test
    public void touchOutsideTheNameFieldStoresTheNewName() {
        ClockSettingActivity activity = open();
        assertEquals("Desk", ((EditText) activity.findViewById(R.id.et_clock_rename)).getText().toString());
        rename(activity, "Bedroom");
        // A single entry with the new name shows that the rename replaced the stored clock rather
        // than adding a second one.
        assertEquals(List.of("Bedroom"), storedNames());
    }

    /** Types the name into the field, then touches the screen below it. */
    static void rename(ClockSettingActivity activity, String newName) {
        EditText name = activity.findViewById(R.id.et_clock_rename);
        // Clicking the field and then focusing it mirrors how a user would start editing the name.
        name.performClick();
        name.requestFocus();
        // Robolectric's activity answers getCurrentFocus from this, not from the window.
        shadowOf(activity).setCurrentFocus(name);
        name.setText(newName);
        int[] at = new int[2];
        name.getLocationInWindow(at);
        // A point 20 pixels below the field's bottom edge, in window coordinates, lies outside the
        // field. For example, a field at y 100 that is 50 high gives y 170.
        float below = at[1] + name.getHeight() + 20;
        // Only ACTION_DOWN is sent, so the screen must store the name when the down event lands
        // outside the focused field.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, below, 0));
    }

    @Test
    public void deleteEntryOfTheActionSheetRemovesTheClock() {
        ClockSettingActivity activity = open();
        // The cancel row opens an action sheet rather than deleting at once; its first item is the
        // delete entry.
        activity.findViewById(R.id.ll_cancel).performClick();
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.Sure_to_Delete), sheet.getItems()[0].toString());
        sheet.clickOnItem(0);
        assertEquals(List.of(), storedNames());
        // After the delete the screen is closing, so its caller gets control back.
        assertTrue(activity.isFinishing());
    }
}
