// Stands in for com.google.android.gms.maps.MapView (play-services-maps, which needs Play services
// on the device): a plain view that shows its map's markers as text.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final GoogleMap mMap;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextView text = new TextView(context);
        addView(text);
        mMap = new GoogleMap(text);
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context);
    }

    /**
     * Calls back at once, before returning; the Maps SDK calls back later on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }

    // The text map holds no state of its own through the host's lifecycle.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
