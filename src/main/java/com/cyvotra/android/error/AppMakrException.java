/*
 * Checked exception type whose constructors carry an optional message and an underlying cause.
 */
package com.cyvotra.android.error;

public class AppMakrException extends Exception {


    public AppMakrException ()
    {
    }

    public AppMakrException (String message, Throwable cause)
    {
        super(message, cause);
    }

    public AppMakrException (Throwable cause)
    {
        super(cause);
    }

}
