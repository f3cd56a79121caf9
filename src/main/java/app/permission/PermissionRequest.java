/*
 * Runs one runtime permission request for an Activity or Fragment host, set up through chained
 * setters and started with request(). request() splits the permissions into denied ones and those
 * needing a rationale. It then reports onRationaleNeeded, asks the system for the denied ones
 * only, or reports onGranted at once when none is denied. The host must forward its
 * onRequestPermissionsResult and onActivityResult calls here so the stored callback gets the
 * outcome.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionRequest {
    /**
     * Activity or Fragment; any other type makes request() throw IllegalArgumentException.
     */
    private Object host;
    private PermissionCallback callback;
    /**
     * Stays 0 when setRequestCode is never called.
     */
    private int requestCode;
    private String[] permissions;
    private boolean rationaleDisabled = false;

    public PermissionRequest(Object host) {
        this.host = host;

    }

    // The settings screen reports back through onActivityResult with request code 12345.
    public static void openAppSettings(Activity activity) {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivityForResult(intent, 12345);
    }

    /**
     * Returns two lists under the keys "deny" and "rationale", which requestPermissions reads back
     * by the same strings. A rationale is checked only for ungranted permissions, so the rationale
     * list is always a subset of the deny list.
     */
    private Map<String, List<String>> partitionPermissions(Activity activity, String... permissions) {
        Map<String, List<String>> map = new HashMap<>();
        List<String> deniedList = new ArrayList<>();
        List<String> rationaleList = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(p);
                if (this.shouldShowRationale(p))
                    rationaleList.add(p);
            }
        }
        map.put("deny", deniedList);
        map.put("rationale", rationaleList);
        return map;
    }

    /**
     * A Fragment yields its attached activity, which is null when it is detached; any other type
     * yields null.
     */
    private Activity getActivity(Object object) {
        Activity activity = null;
        if (object instanceof Fragment)
            activity = ((Fragment)object).getActivity();
        else if (object instanceof Activity)
            activity = (Activity) object;
        return activity;
    }

    private void requestPermissions(Object object, String[] permissions, int requestCode) {
        Activity activity = getActivity(object);
        Map<String, List<String>> permissionMap = this.partitionPermissions(activity, permissions);
        List<String> deniedList = permissionMap.get("deny");
        List<String> rationaleList = permissionMap.get("rationale");

        if (deniedList.size() > 0) {
            // Example: FINE granted and COARSE ungranted but needing a rationale puts COARSE in
            // both lists, so onRationaleNeeded([COARSE]) is called and no system dialog appears;
            // without the rationale, the system is asked for COARSE alone.
            if (rationaleList.size() > 0 && !this.rationaleDisabled) {
                if (this.callback != null)
                    this.callback.onRationaleNeeded(rationaleList.toArray(new String[rationaleList.size()]));
            }
            else {
                // Only the denied subset is requested, under the configured request code.
                if (object instanceof Activity)
                    ActivityCompat.requestPermissions((Activity)object, deniedList.toArray(new String[deniedList.size()]), requestCode);
                else if (object instanceof Fragment)
                    ((Fragment)object).requestPermissions(deniedList.toArray(new String[deniedList.size()]), requestCode);
                else
                    throw new IllegalArgumentException(object.getClass().getName() + " is not supported");
            }
        }
        else {
            // Nothing is denied, so no system request is made and the callback is told
            // synchronously, from within request().
            if (this.callback != null)
                this.callback.onGranted();
        }
    }

    private boolean shouldShowRationale(String s) {
        if (this.host instanceof Activity)
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity)this.host, s);
        else if (this.host instanceof Fragment)
            return ((Fragment)this.host).shouldShowRequestPermissionRationale(s);
        else
            throw new IllegalArgumentException(this.host.getClass().getName() + " is not supported");
    }

    /**
     * Only Activity hosts go through here; a Fragment host needs the constructor.
     */
    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public boolean isGranted() {
        // setPermissions must have been called first; an empty permission array yields true.
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(this.getActivity(this.host), p) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12345) {
            // resultCode and data are not read; the settings screen reports no grants, so every
            // permission is checked again.
            if (this.isGranted()) {
                if (this.callback != null)
                    this.callback.onGranted();
            }
            else {
                if (this.callback != null)
                    this.callback.onDenied();
            }
        }
    }

    /**
     * Results are matched to permissions by index. One non-granted entry is enough for onDenied,
     * and so are the empty arrays of an interrupted request. requestCode is not checked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResult) {
        List<String> list = new ArrayList<>();
        // Example: results [GRANTED, DENIED] put permissions[1] in the list, so onDenied is
        // called; only the list's size is used.
        for (int i = 0; i < grantedResult.length; i ++)
            if (grantedResult[i] != PackageManager.PERMISSION_GRANTED)
                list.add(permissions[i]);

        if (list.size() > 0 || grantedResult.length == 0) {
            if (this.callback != null)
                this.callback.onDenied();
        }
        else {
            if (this.callback != null)
                this.callback.onGranted();

        }

    }

    /**
     * Must be called before request() or isGranted(), which both read the stored array.
     */
    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest request() {
        // Returns this so the same object can later receive the forwarded result calls.
        this.requestPermissions(this.host, this.permissions, this.requestCode);
        return this;
    }

    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}
