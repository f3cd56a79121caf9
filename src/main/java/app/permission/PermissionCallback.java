/*
 * Callbacks through which a permission request reports grant, denial or needed rationale.
 */
package app.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onRationaleNeeded(String[] permissions);
}
