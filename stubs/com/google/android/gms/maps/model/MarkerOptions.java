// Stands in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, which needs
// Play services on the device): a marker's place and title for GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions position(LatLng latLng) {
        mPosition = latLng;
        return this;
    }

    /**
     * Ignored here; the Maps SDK keeps the flag, which isFlat reads back.
     */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The text map shows no icons.
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
