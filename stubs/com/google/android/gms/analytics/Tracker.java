// Stands in for com.google.android.gms.analytics.Tracker (play-services-analytics, whose
// implementation is not served): nothing is sent; each hit goes to the local log.
package com.google.android.gms.analytics;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tracker {
    private static final Logger LOG = LoggerFactory.getLogger(Tracker.class);

    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        LOG.debug("Hit (not sent): " + params);
    }
}
