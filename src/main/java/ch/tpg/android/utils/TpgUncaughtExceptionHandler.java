package ch.tpg.android.utils;

import android.content.Context;

import ch.tpg.android.googleanalytics.AnalyticsManager;

/**
 * The TpgUncaughtException provide the ability to catch all the exceptions which
 * haven't been catched in the development process. It can be useful to handle them, for example
 * log them. When using this class all the exception caught will be reported to the Google Analytics
 * service provider.
 */
public class TpgUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {


    //Singleton instance
    private static TpgUncaughtExceptionHandler instance;

    //Context of current application's part
    private Context context;

    //Default handler
    private Thread.UncaughtExceptionHandler defaultHandler;




    /**
     * Get the instance of the current object.
     * NOTE: If a context is provided when the instance already exists the
     * context will be updated and thus the next uncaught exception will
     * be reported by the new context.
     *
     * @param context   The Application Context.
     * @return  The current instance.
     */
    public static TpgUncaughtExceptionHandler getInstance(Context context) {
        // Not synchronized. Later calls only replace the context used for reporting. The default
        // handler stays the one captured at first construction.
        if (instance == null) {
            instance = new TpgUncaughtExceptionHandler(context);
        } else {
            instance.context = context;
        }
        return instance;
    }




    //----------------------------------------------------------------------------------------------
    //
    // Constructor
    //
    //----------------------------------------------------------------------------------------------

    /**
     * The constructor is private, this class is intended to be a singleton.
     *
     * @param context   The Application Context.
     */
    private TpgUncaughtExceptionHandler(Context context) {
        this.context = context;
        // This must run before this instance is installed as the default handler. Otherwise it
        // would capture itself and delegate to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }




    //----------------------------------------------------------------------------------------------
    //
    // UncaughtExceptionHandler Overrides
    //
    //----------------------------------------------------------------------------------------------


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logging and reporting come before the delegation, because the default handler usually
        // ends the process.
        Logger.error("UncaughtExceptionHandler : uncaught exception", throwable);

        AnalyticsManager.reportException(context, throwable);

        defaultHandler.uncaughtException(thread, throwable);
    }




    //----------------------------------------------------------------------------------------------
    //
    // Getter/Setter
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Get the default handler used by this object.
     *
     * @return  The Default Handler.
     */
    public Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }
}
