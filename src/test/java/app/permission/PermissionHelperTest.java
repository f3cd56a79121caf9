/*
 * Shows the app's alert dialog twice, clicking confirm the first time and cancel the second. Each
 * time it checks that the given texts are shown, that the click closes the dialog and that only
 * that button's listener runs.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;
import android.widget.TextView;

import com.alvirex.miotclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void eachButtonClosesTheDialogAndRunsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        // The order matters: the final list must read ok, then no.
        int[] buttons = {R.id.btn_alert_ok, R.id.btn_alert_no};
        for (int button : buttons) {
            PermissionHelper.showAlertDialog(activity, R.string.Remind, R.string.ble_per, R.string.Confirm,
                    v -> clicked.add("ok"), R.string.Cancel, v -> clicked.add("no"));
            // A new dialog is built on each call, so the latest one is the dialog of this pass.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Window window = dialog.getWindow();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.ble_per),
                    ((TextView) window.findViewById(R.id.tv_alert_text)).getText().toString());
            assertEquals(activity.getString(R.string.Cancel),
                    ((TextView) window.findViewById(R.id.btn_alert_no)).getText().toString());
            // The buttons are views in the dialog's own layout, found by id and clicked directly.
            window.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("ok", "no"), clicked);
    }
}
