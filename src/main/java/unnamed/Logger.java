package unnamed;

import android.util.Log;

/**
 * App-wide log helper. Two shapes: (tag, Throwable) logs an error with its stack trace,
 * (tag, message) logs a debug line. The other names are the spellings the callers use.
 */
public class Logger {

    public static final String TAG = Logger.class.getSimpleName();

    /** Logs an exception: Log.e(tag, message, e). */
    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logException(String tag, Throwable e) { error(tag, e); }

    public static void log(String tag, Throwable e) { error(tag, e); }

    public static void logError(String tag, Throwable e) { error(tag, e); }

    public static void e(String tag, Throwable e) { error(tag, e); }

    /** Logs a message: Log.d(tag, msg). */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) { log(tag, msg); }

    public static void d(String tag, String msg) { log(tag, msg); }

    public static void logDebug(String tag, String msg) { log(tag, msg); }

    public static void logInfo(String tag, String msg) { log(tag, msg); }

    public static void logMessage(String tag, String msg) { log(tag, msg); }

    public static void logError(String tag, String msg) { log(tag, msg); }

    public static void e(String tag, String msg) { log(tag, msg); }

    /** Parts of a pushed "log" command. */
    public static void logRemote(String tag, String a, String b) { log(tag, a + " " + b); }

    public static void logApiRequest(String title, String detail) { log(title, detail); }

    public static void logApiRequest(String title, String detail, String status) { log(title, detail + " " + status); }
}
