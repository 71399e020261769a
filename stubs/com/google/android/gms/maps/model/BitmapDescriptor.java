// Stands in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, which needs
// Play services on the device): a marker icon, which the text map does not show.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
