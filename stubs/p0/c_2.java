// Replaces the item-click listener of the Bigkoo AlertView library (not served by any registry),
// under the name its callers use.
package p0;

/**
 * Told which entry of an AlertView was chosen: the sheet itself and the entry's position.
 */
public interface c_2 {
    void a(Object alertView, int position);
}
