/*
 * Starts Google Analytics when the application process is created and keeps the tracker in static
 * fields. It then runs the config system's onCreate through SystemManager; an exception there is
 * printed and startup continues.
 */
package com.cyvotra.android;

import android.app.Application;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;

public class DspApplication extends Application {
	
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    
    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.ERROR;
	
	private void initializeGa() {
	    mGa = GoogleAnalytics.getInstance(this);
	    mTracker = mGa.getTracker("UA-00000000-0");

	    // Queued hits are dispatched every 30 seconds, and with dry run off they are actually
	    // sent.
	    GAServiceManager.getInstance().setLocalDispatchPeriod(30);
	    mGa.setDryRun(false);

	    mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
	}
	
	public static Tracker getGaTracker() {
	    return mTracker;
	}

    @Override
    public void onCreate() {
    	super.onCreate();
        initializeGa();
		try {
	    	SystemManager.getInstance().getConfigSystem().onCreate(this);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
}
