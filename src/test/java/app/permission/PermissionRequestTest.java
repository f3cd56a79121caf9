/*
 * Exercises PermissionRequest with two Bluetooth permissions, recording every callback in order in
 * a shared events list. With both granted, it reports granted without prompting. With one missing,
 * it asks only for that one under request code 6, then turns a result, a return from settings or
 * an interrupted request into granted or denied.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String SCAN = Manifest.permission.BLUETOOTH_SCAN;
    private static final String CONNECT = Manifest.permission.BLUETOOTH_CONNECT;

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private PermissionRequest request(Activity activity) {
        // request() at the end of the chain checks the grants at once and, if some are missing,
        // prompts.
        return PermissionRequest.with(activity).setRequestCode(6).setPermissions(SCAN, CONNECT)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        events.add("granted");
                    }

                    @Override
                    public void onDenied() {
                        events.add("denied");
                    }

                    @Override
                    public void onRationaleNeeded(String[] permissions) {
                        events.add("rationale");
                    }
                }).request();
    }

    @Test
    public void allGrantedReportsGrantedWithoutPrompting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(SCAN, CONNECT);
        request(activity);
        assertEquals(List.of("granted"), events);
        // No permission prompt was raised at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void asksOnlyForMissingOnesThenReportsTheResultAndTheSettingsReturn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(SCAN);
        PermissionRequest request = request(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, asked.requestCode);
        // SCAN is already granted, so only CONNECT is asked for.
        assertArrayEquals(new String[]{CONNECT}, asked.requestedPermissions);

        // Denying CONNECT produces the first "denied".
        request.onRequestPermissionsResult(6, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Back from the app settings (12345) the grant state is read again.
        shadowOf(activity.getApplication()).grantPermissions(CONNECT);
        request.onActivityResult(12345, Activity.RESULT_CANCELED, null);
        // an interrupted request comes back with empty arrays: nothing was granted
        request.onRequestPermissionsResult(6, new String[0], new int[0]);
        // One event per step: denied from the result, granted after settings, denied from the
        // empty arrays.
        assertEquals(List.of("denied", "granted", "denied"), events);
    }
}
