// Stands in for com.google.android.gms.maps.UiSettings (play-services-maps, which needs Play
// services on the device): the text map takes no gestures.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * Ignored here; the Maps SDK turns every map gesture on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
