// Stands in for com.google.android.gms.maps.GoogleMapOptions (play-services-maps, which needs Play
// services on the device): a MapView constructor takes it; the text map has no options.
package com.google.android.gms.maps;

/**
 * Empty here; the Maps SDK class carries camera, map type and gesture settings.
 */
public final class GoogleMapOptions {
}
