package com.cyvotra.android.event;

/**
 *
 * Generic message callback.
 */
public interface IMessageCallback {

    /**
     * Callback with a message.
     *
     * @param msg The message.
     */
    void onMessage(String msg);

}
