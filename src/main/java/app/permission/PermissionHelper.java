/*
 * Checks and requests runtime permissions for location and Bluetooth, and shows a two-button
 * dialog built from a custom layout. Location checks and requests apply from API 23, and Bluetooth
 * checks from API 31; below those levels the check methods return false.
 * requestLocationPermissions uses request code 0, so the host activity receives the result under
 * that code. showAlertDialog keeps its latest dialog in a static field shared by all callers.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvirex.miotclock.R;

public class PermissionHelper {
    /**
     * The dialog last shown; either button closes its own dialog and clears this if it is that one.
     */
    static AlertDialog dialog;

    // Returns true when the permission is not yet granted.
    private static boolean isPermissionMissing(Activity activity, String permission) {
        // Below API 23 permissions are granted at install time, so nothing is reported missing
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    // Returns true when any location permission is still missing.
    public static boolean isMissingLocationPermissions(Activity activity) {
        // A missing fine or coarse permission is enough: coarse granted but fine denied still
        // returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (isPermissionMissing(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || isPermissionMissing(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    // Returns true when any Bluetooth permission is still missing.
    public static boolean isMissingBluetoothPermissions(Activity activity) {
        // Scan, connect and advertise are checked only on API 31 and up; below that this returns
        // false without looking at any grant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (isPermissionMissing(activity, Manifest.permission.BLUETOOTH_SCAN) ||
                        isPermissionMissing(activity, Manifest.permission.BLUETOOTH_CONNECT) ||
                        isPermissionMissing(activity, Manifest.permission.BLUETOOTH_ADVERTISE));
    }

    public static void requestLocationPermissions(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, 0);
    }

    public static void showAlertDialog(Context context,
                                  @StringRes int titleId,
                                  @StringRes int textId,
                                  @StringRes int okButtonId,
                                  View.OnClickListener okListener,
                                  @StringRes int noButtonId,
                                  View.OnClickListener noListener){


        // Not cancelable, so the back key and outside touches leave it open and only the two
        // buttons close it.
        dialog = new AlertDialog.Builder(context).setCancelable(false).create();
        // The layout is set only after show(), since the dialog installs its own content when
        // first shown and would replace an earlier one.
        dialog.show();
        // Captured locally because a later call can overwrite the static field before this
        // dialog's buttons are pressed.
        final AlertDialog shown = dialog;
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        // Fills the screen in both directions rather than wrapping the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setAttributes(window.getAttributes());

        TextView tvTitle = window.findViewById(R.id.tv_alert_title);
        TextView tvText = window.findViewById(R.id.tv_alert_text);
        Button   btnOk = window.findViewById(R.id.btn_alert_ok);
        Button btnNo = window.findViewById(R.id.btn_alert_no);

        btnNo.setVisibility(View.VISIBLE);

        tvTitle.setText(titleId);
        tvText.setText(textId);
        btnOk.setText(okButtonId);
        btnNo.setText(noButtonId);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shown.cancel();
                // Cleared before the listener runs, so a listener that opens another dialog leaves
                // the new one in the field.
                if (dialog == shown)
                    dialog = null;
                if (okListener != null)
                    okListener.onClick(view);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shown.cancel();
                if (dialog == shown)
                    dialog = null;
                if (noListener != null)
                    noListener.onClick(view);
            }
        });
    }
}
