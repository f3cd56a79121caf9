// Replaces the dismiss listener of the Bigkoo AlertView library (not served by any registry),
// under the name its callers use.
package p0;

/**
 * Told when an AlertView goes away, with the sheet itself.
 */
public interface b_2 {
    void a(Object alertView);
}
