/*
 * Stand-in for Google Analytics v3's GAServiceManager: there is no dispatcher, hits are logged at
 * once, so the dispatch period is only kept.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();

    private int dispatchPeriodSeconds = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        this.dispatchPeriodSeconds = seconds;
    }
}
