/*
 * Describes, as an ActivityResultContract, a request for several runtime permissions that yields a
 * map from each permission name to whether it was granted. createIntent packs the names into the
 * request intent, getSynchronousResult answers without launching when nothing needs asking, and
 * parseResult turns the returned intent into the map.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    static Intent buildIntent(String[] permissions) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return buildIntent(input);
    }

    @Override
    public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        // Null or empty input completes at once with an empty map.
        if (input == null || input.length == 0) {
            return new SynchronousResult<>(Collections.emptyMap());
        }
        boolean allGranted = true;
        Map<String, Boolean> result = new ArrayMap<>();
        for (String p : input) {
            boolean granted = ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
            result.put(p, granted);
            if (!granted) {
                allGranted = false;
            }
        }
        // Returning null when any permission is missing tells the launcher to start the request
        // intent.
        if (allGranted) {
            // No request is going to occur
            return new SynchronousResult<>(result);
        }
        return null;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A cancelled or failed result, a missing intent or a missing array each give an empty map
        // rather than null.
        if (resultCode != Activity.RESULT_OK) return Collections.emptyMap();
        if (intent == null) return Collections.emptyMap();
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) return Collections.emptyMap();
        Map<String, Boolean> result = new HashMap<>();
        int size = permissions.length;
        // Names and grant codes are paired by index, so the grant array must be at least as long
        // as the name array.
        for (int i = 0; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

}
