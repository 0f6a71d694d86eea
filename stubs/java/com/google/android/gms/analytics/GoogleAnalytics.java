/*
 * Stand-in for the Google Analytics client (play-services-analytics), which no registry serves
 * whole. Analytics is a service that is not rebuilt: trackers only log the hits they are given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's configuration (an xml resource)
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
