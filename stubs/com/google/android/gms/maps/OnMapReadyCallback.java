// Stands in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, which needs Play
// services on the device): hears when a MapView's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
