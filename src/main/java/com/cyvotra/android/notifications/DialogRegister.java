package com.cyvotra.android.notifications;

import android.app.Dialog;

/**
 * Implemented by a hosting Context, typically an Activity, so DialogRegistration can hand it each
 * dialog built for it.
 */
public interface DialogRegister {
    /**
     * Handles registration of the given {@link Dialog}.
     *
     * @param dialog
     */
    public abstract void register(Dialog dialog);
}
