// Stand-in for Google Analytics' Tracker: keeps (and logs) the hits it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static final String TAG = "Tracker";
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps and logs each hit; the real Tracker dispatches hits to Analytics.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.d(TAG, "send " + hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
