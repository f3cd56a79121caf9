// Replaces the dismiss listener of the Bigkoo AlertView library (not served by any registry).
package com.bigkoo.alertview;

/**
 * Told when an AlertView goes away, with the sheet itself.
 */
public interface OnDismissListener {
    void onDismiss(Object alertView);
}
