/*
 * Sends an event hit with the given category, label and action to the application's default
 * analytics tracker. The event is silently skipped when no tracker is available.
 */
package se.valtatix.android.otg.shared.utils;

import com.google.android.gms.analytics.HitBuilders;

import se.valtatix.android.otg.ValtatixApplication;

public class AnalyticsHelper {
    public static void trackEvent(String catagory, String label, String action) {
        if (ValtatixApplication.getInstance().getDefaultTracker() != null) {
            ValtatixApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(catagory)
                    .setLabel(label)
                    .setAction(action)
                    .build());
        }
    }
}
