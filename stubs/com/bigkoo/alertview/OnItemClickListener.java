// Replaces the item-click listener of the Bigkoo AlertView library (not served by any registry).
package com.bigkoo.alertview;

/**
 * Told which entry of an AlertView was chosen: the sheet itself and the entry's position.
 */
public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
