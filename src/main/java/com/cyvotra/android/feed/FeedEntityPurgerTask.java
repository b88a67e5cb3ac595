/*
 * Purges feed entries on a background thread. The first Context argument builds the purger, and
 * the limit comes from the max.entries setting, which defaults to 100. SQL failures are logged
 * instead of being thrown.
 */
package com.cyvotra.android.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.ErrorHandler;

import java.sql.SQLException;

/**
 * Asynchronous purger of soft-deleted feed entries.
 */
public class FeedEntityPurgerTask extends AsyncTask<Context,Void,Void> {


    @Override
    protected Void doInBackground(Context... args) {


        try {
            // At least one Context must be passed to execute, since only args[0] is read.
            FeedEntryPurger purger = new FeedEntryPurger(args[0]);


            int maxEntries = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("max.entries",100);

            purger.purge(maxEntries);
        }
        catch(SQLException ex)
        {
            ErrorHandler.handleException(ex);
        }

            return null;
    }
}
