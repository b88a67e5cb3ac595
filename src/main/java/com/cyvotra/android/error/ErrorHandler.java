/*
 * Static helpers send errors and warnings to the logger from LogSystem. Only logException falls
 * back to printing the stack trace when no logger is available; the warning methods call the
 * logger directly.
 */
package com.cyvotra.android.error;

import com.cyvotra.android.log.Logger;
import com.cyvotra.android.systems.LogSystem;

/**
 * Central error handler class for the application.
 */
public final class ErrorHandler  {

    public static final void logException(Throwable t)
    {
        Logger logger = LogSystem.getLogger();
        // The throwable is passed along with its message, so the stack trace is logged even when
        // getMessage() returns null.
        if(logger!=null)logger.error(t.getMessage(),t);
        else
        t.printStackTrace();
    }


    public static final void handleException(Throwable t)
    {
        logException(t);
    }


    public static final void handleWarning(String message,Throwable t)
    {
        LogSystem.getLogger().warn(message, t);
    }


    /**
     * Log a warning, appending the exception message if there is one.
     */
    public static final void handleSimpleWarning(String message, Throwable t) {
        // With a cause present the text is joined as message + ":" + cause message, and no stack
        // trace is logged.
        if(t != null){
            LogSystem.getLogger().warn(message + ":" + t.getMessage());
        } else {
            LogSystem.getLogger().warn(message);
        }

    }
}
