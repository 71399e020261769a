// Stands in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps,
// which needs Play services on the device): makes marker icons.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    /**
     * The bitmap is dropped; the Maps SDK keeps it as the marker's image.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
