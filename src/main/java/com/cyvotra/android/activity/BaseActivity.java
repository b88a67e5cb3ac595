/*
 * Base activity that owns a Handler whose messages are all passed to handleThreadMessage, which
 * subclasses override to react; getMessageHandler exposes that handler to code that posts to it.
 */
package com.cyvotra.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {

    /** Main thread message handler */
    protected final Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleThreadMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void handleThreadMessage(Message msg) {
        // nothing to do
    }
    
	public final Handler getMessageHandler() {
		return m_Handler;
	}
}
