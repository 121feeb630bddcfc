/*
 * Thin wrappers that send debug and error messages to Android's log under the caller's tag.
 */
package in.dortarix.godel.util;

import android.util.Log;

public class DortarixLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
