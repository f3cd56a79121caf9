/*
 * Holds the one date-time pattern, written with US digits whatever the device locale.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date formats the app writes into its models. */
public final class TimeFormats {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private TimeFormats() {
    }
}
