// Stands in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, which needs
// Play services on the device): makes camera updates for GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
