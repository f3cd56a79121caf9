/*
 * A contract only; the result arrives as Object and the implementer casts it.
 */
package callback;

/** Result of one Bluetooth command: onSuccess with its result, or onFailed with a code and message. */
public interface BleCallback {
    void onSuccess(Object result);

    void onFailed(int code, String message);
}
