// Stands in for com.google.android.gms.maps.GoogleMap (play-services-maps, which needs Play services
// on the device): instead of drawing, it writes its markers and camera into its MapView's text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final TextView mText;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;

    GoogleMap(TextView text) {
        mText = text;
    }

    public void setMapType(int type) {
        // The text map has one type only.
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The callback runs before this method returns, but the library calls it once the map has
     * rendered.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // Text has nothing to load.
        callback.onMapLoaded();
    }

    public void clear() {
        mMarkers.clear();
        show();
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
        show();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : mMarkers) {
            text.append(marker.getTitle()).append(": ").append(place(marker.getPosition())).append('\n');
        }
        if (!mMarkers.isEmpty() && mCamera != null) {
            text.append("Camera: ").append(place(mCamera.mTarget)).append(", zoom ").append(mCamera.mZoom);
        }
        mText.setText(text.toString().trim());
    }

    private static String place(LatLng latLng) {
        return latLng.latitude + ", " + latLng.longitude;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
