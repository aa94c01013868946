/*
 * Static wrappers over a given Analytics Tracker. sendScreenName sets the screen name on the
 * tracker, so later hits carry it too, then sends a screen view. trackEvent sends one event hit
 * with a category, action and label.
 */
package utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

//Sends the screens viewed and the user's actions to Google Analytics
public class GoogleAnalyticsHelper {

    public static void sendScreenName(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Tracker tracker, String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
