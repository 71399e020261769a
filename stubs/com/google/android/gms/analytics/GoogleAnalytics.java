// Stands in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, whose
// implementation is not served): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics sInstance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
