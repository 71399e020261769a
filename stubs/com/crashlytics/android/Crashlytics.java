// Stands in for com.crashlytics.android.Crashlytics (Fabric's crash reporting, not served): nothing
// is sent; reported exceptions go to the local log.
package com.crashlytics.android;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crashlytics {
    private static final Logger LOG = LoggerFactory.getLogger(Crashlytics.class);

    public static void logException(Throwable throwable) {
        LOG.warn("Crash report (not sent)", throwable);
    }
}
