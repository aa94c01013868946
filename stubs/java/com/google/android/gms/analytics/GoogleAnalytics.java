// Stand-in for Google Analytics (GA v4): hands out trackers that keep their hits; nothing is sent.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void enableAutoActivityReports(Application application) {
        Log.d(TAG, "enableAutoActivityReports " + application.getPackageName());
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
