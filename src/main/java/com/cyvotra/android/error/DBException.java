/*
 * Marks database failures with its own type on top of the app's base exception; both constructors
 * keep the cause.
 */
package com.cyvotra.android.error;

/**
 * A database script could not be read or one of its statements failed.
 */
public class DBException extends AppMakrException {

    public DBException (Throwable cause)
    {
        super(cause);
    }

    public DBException (String message, Throwable cause)
    {
        super(message, cause);
    }
}
