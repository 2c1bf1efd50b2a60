package ch.tpg.android.utils;

import android.util.Log;

/**
 * Application logging.
 * <p/>
 * You may substitute this component and use whatever logging mechanism
 * you like.
 * <p/>
 */
public class Logger {

    /**
     * Every message goes out under this one tag, returned by getLogTag.
     */
    private static final String TAG = "TPG_ANDROID";

    private static final boolean ENABLED = true;

    private static final boolean PRINT_METHOD_AND_LINE = false;

    /**
     * @param msg
     */
    public static void verbose(final String msg) {
        // Each method calls android.util.Log directly, with no level check of its own.
        Log.v(getLogTag(), msg);
    }

    /**
     * @param msg
     * @param exception
     */
    public static void verbose(final String msg, final Throwable exception) {
        Log.v(getLogTag(), msg, exception);
    }

    /**
     * @param msg
     */
    public static void debug(final String msg) {
        Log.d(getLogTag(), msg);
    }

    /**
     * @param msg
     * @param exception
     */
    public static void debug(final String msg, final Throwable exception) {
        Log.d(getLogTag(), msg, exception);
    }

    /**
     * @param msg
     */
    public static void info(final String msg) {
        Log.i(getLogTag(), msg);
    }

    /**
     * @param msg
     * @param exception
     */
    public static void info(final String msg, final Throwable exception) {
        Log.i(getLogTag(), msg, exception);
    }

    /**
     * @param msg
     */
    public static void warn(final String msg) {
        Log.w(getLogTag(), msg);
    }

    /**
     * @param msg
     * @param exception
     */
    public static void warn(final String msg, final Throwable exception) {
        Log.w(getLogTag(), msg, exception);
    }

    /**
     * @param msg
     */
    public static void wtf(final String msg) {
        // Depending on system settings, Log.wtf can end the process.
        Log.wtf(getLogTag(), msg);
    }

    /**
     * @param msg
     * @param exception
     */
    public static void wtf(final String msg, final Throwable exception) {
        Log.wtf(getLogTag(), msg, exception);
    }

    /**
     * @param msg
     */
    public static void error(final String msg) {
        Log.e(getLogTag(), msg);
    }

    /**
     * @param msg
     * @param exception
     */
    public static void error(final String msg, final Throwable exception) {
        // Passing the exception makes Log print its stack trace after msg.
        Log.e(getLogTag(), msg, exception);
    }

    /**
     * @return
     */
    private static String getLogTag() {
        return TAG;
    }
}
