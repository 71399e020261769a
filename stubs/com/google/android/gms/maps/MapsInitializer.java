// Stands in for com.google.android.gms.maps.MapsInitializer (play-services-maps, which needs Play
// services on the device): the text map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    /**
     * Always SUCCESS; the Maps SDK call checks for Play services.
     */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
