/*
 * Contract for code that processes an Android Message on behalf of a given BaseActivity.
 */
package com.cyvotra.android.message;

import android.os.Message;

import com.cyvotra.android.activity.BaseActivity;

public interface IMessageHandler {
    public void handleMessage(BaseActivity baseActivity, Message message);
}
