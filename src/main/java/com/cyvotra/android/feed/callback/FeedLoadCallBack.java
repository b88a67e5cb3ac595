/*
 * Turns feed load events into messages for the activity's Handler. Each event builds a Bundle and
 * sends a Message whose what code is either fixed or taken from the constructor. Completion
 * messages also carry the URL, the section and the list and section view ids. Once cancel() is
 * called, every method that sends messages returns early.
 */
package com.cyvotra.android.feed.callback;

import android.os.Bundle;
import android.os.Message;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.cache.Result;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.StringUtils;

/**
 * Callback class during the feed load operations
 */
public class FeedLoadCallBack implements ICallback<Feed> 
{
    private int listViewId;
    private int sectionViewId;
    /**
     * loadedMessage and errorMessage become the what code of the success and error messages.
     */
    private int loadedMessage;
    private int errorMessage;
    private String url;
    private String section;
    private boolean recordHistory;
    /**
     * Set once by cancel() and never cleared.
     */
    private boolean cancelled = false;
    
    private BaseActivity source;
    
    public FeedLoadCallBack(final BaseActivity source, final String url, final String section, final int listViewId, final int sectionViewId, 
    		final int loadedMessage, final int errorMessage, final boolean recordHistory) {
        this.source = source;
        this.section = section;
        this.url = url;
        this.listViewId = listViewId;
        this.sectionViewId = sectionViewId;
        this.loadedMessage = loadedMessage;
        this.errorMessage = errorMessage;
        this.recordHistory = recordHistory;
    }
    
    /**
     * Cancel this callback, prevent any further communication with the UI
     */
    public final void cancel() {
        cancelled = true;
    }
    
       
    /**
     * UI completed method, runs on the UI thread
     */
    public void onCompleteUI(final Feed result, final Integer resultCode) { 
        
    }
    
/**
     * Completed immediately after a successful save. Simply
     * for sending an event to the hander in a background thread.
     */
    public void onCompleteImmediate(final Feed result, final Integer resultCode) {
        if (cancelled) {
            return;
        }
        
        // The code is 10006 by default, 10008 for resultCode 0x10001110, and loadedMessage when
        // the mask test passes. 0x10001110 has bit 0x10000000 set, so it fails the test and keeps
        // 10008.
        int eventType = 10006;

        // resultCode is unboxed for == against the int literal, so the values are compared, and a
        // null code throws.
        if (resultCode == 0x10001110) {
            eventType = 10008;
        } 
        
        if ((resultCode & 0x11000000) == 0x01000000) {
            eventType = loadedMessage;
        } else {
            LogSystem.getLogger().warn("Feed load failed with error [" + Result.decode(resultCode) + "]");
            // A failed load that was started with recordHistory calls popPrevious on the history
            // system.
            if (recordHistory) {
                SystemManager.getInstance().getHistorySystem().popPrevious();
            }
        }
        
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("section", section);
        bundle.putInt("view", listViewId);
        bundle.putInt("section_view", sectionViewId);
        bundle.putInt("result", resultCode);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = eventType;
        source.getMessageHandler().sendMessage(msg);
        
        // A successful load also sends status text under 10099, the same code onMessage uses.
        if ((resultCode & 0x11000000) == 0x01000000) {
            Bundle statusBundle = new Bundle();
            // With an empty section this reads the feed title, so result must be non-null in that
            // case.
            statusBundle.putString("text", this.getFeedTitleText(result));
            Message statusMsg = new Message();
            statusMsg.setData(statusBundle);
            statusMsg.what = 10099;
            source.getMessageHandler().sendMessage(statusMsg);
        }
    }
    
    /**
     * Interim message
     * 
     * @param message Message from process
     */
    public void onMessage(final String message) {
        if (cancelled) {
            return;
        }

        // Handler.sendMessage can be called from any thread, so interim text from the background
        // task reaches the UI this way.
        Bundle bundle = new Bundle();
        bundle.putString("text", message);
    
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = 10099;
        
        source.getMessageHandler().sendMessage(msg);
    }
    
    /**
     * Process error method, runs on a background thread
     */
    public void onError(final Exception exception, final Integer resultCode) {
        if (cancelled) {
            return;
        }

        // The status text is set to "Error" first, then the exception is reported, then
        // errorMessage is sent with a description from Result and the raw code.
        onMessage("Error");

        ErrorHandler.handleException(exception);

        Message msg = new Message();
        msg.what = errorMessage;

        Bundle bundle = new Bundle();
        bundle.putString("text", Result.getResultDescription(source, resultCode));
        bundle.putInt("result", resultCode);
        msg.setData(bundle);
        source.getMessageHandler().sendMessage(msg);
    }


    
    /**
     * Get the status text shown after a successful load
     */
    private String getFeedTitleText(final Feed feed) {
        // An empty section shows the feed title; any other section shows the fixed text "Refresh
        // ".
        if (StringUtils.isEmpty(this.section)) {
            return feed.getTitle();
        } 
        
        return "Refresh ";
    }

}
