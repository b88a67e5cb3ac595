/*
 * Hands a dialog to its context's register method when that context implements DialogRegister, and
 * otherwise does nothing.
 */
package com.cyvotra.android.notifications;

import android.app.Dialog;
import android.content.Context;

public class DialogRegistration {
    public static void register(Context context, Dialog dialog) {
        if (context instanceof DialogRegister) {
            ((DialogRegister)context).register(dialog);
        }
    }
}
