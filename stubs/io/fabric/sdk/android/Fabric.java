// Stands in for io.fabric.sdk.android.Fabric (not served): takes the kits it is handed and only
// remembers that it was set up.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile boolean sInitialized;

    /**
     * The kits are not started here; Fabric.with starts each kit it is given.
     */
    public static void with(Context context, Object... kits) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
