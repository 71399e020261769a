/*
 * Shows a contact's location on a Google map inside a contact card: a marker for the geocoded
 * postal address, a marker for the shared position of an ExtensionDTO, and the address lines as
 * text. setUp starts the asynchronous map load and hands a geocoder lookup to the contract
 * listener. setMapData, called with the geocoder result, builds a MapData and draws it with
 * updateMap. Map and geocoder result can arrive in either order, so the last MapData is kept in
 * mMapData and onMapReady draws it if present. After mapErrorDetected the card stays hidden and
 * update stops fetching.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Maybe;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.basecontracts.LifeCycleContract;
import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixTouchInterceptingMapView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.PositionDTO;

public class ContactcardMap extends LinearLayout implements OnMapReadyCallback, SectionInterface {

    private final Logger LOG = LoggerFactory.getLogger(ContactcardMap.class);

    private Context mContext;
    private Unbinder unbinder;

    @BindView(R.id.mapView)
    ValtatixTouchInterceptingMapView mapView;
    private GoogleMap map;

    @BindView(R.id.titleAddress)
    ValtatixTextView textAddress;
    @BindView(R.id.street)
    ValtatixTextView textStreet;
    @BindView(R.id.postalCode)
    ValtatixTextView textPostalcode;
    @BindView(R.id.city)
    ValtatixTextView textTown;
    @BindView(R.id.country)
    ValtatixTextView textCountry;
    @BindView(R.id.titleLocation)
    ValtatixTextView titleLocation;
    @BindView(R.id.addressHolder)
    RelativeLayout addressHolder;
    @BindView(R.id.positionHolder)
    RelativeLayout positionHolder;
    @BindView(R.id.addressPin)
    ImageView iconAddress;
    @BindView(R.id.positionPin)
    ImageView iconPosition;
    @BindView(R.id.rootview)
    RelativeLayout rootView;

    /**
     * Edit mode hides the whole card and suppresses geocoder lookups; it is set by setUp and
     * changeEditState.
     */
    boolean isInEditMode = false;
    /**
     * Sticky flag: set only by mapErrorDetected and never cleared, so after an error update skips
     * lookups and displayViewByState no longer shows the card.
     */
    private boolean mapError = false;
    /**
     * Address parts cached by the last getMapData; setMapData copies them into each MapData it
     * builds.
     */
    private String mAdress = "";
    private String mPostal = "";
    private String mCity = "";
    private String mCountry = "";
    private ContactDTO mContactDTO;

    private ContactCardContract.View mListener;
    private Object mElement;
    /**
     * Last MapData that setMapData displayed; onMapReady draws it when the map becomes ready after
     * the geocoder result has arrived.
     */
    private MapData mMapData;
    private ContactcardMapInterface mMapListener;

    /**
     * Set by the marker builders when a marker is made and cleared when one fails; it decides in
     * setMapData whether the card is shown.
     */
    private boolean showMap = false;
    /**
     * Stays true until updateMap draws at least one marker, so the camera auto-centres only on the
     * first draw and later updates keep the current view.
     */
    private boolean firstMapUpdate = true;

    public ContactcardMap(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.mContext = context;
        init(this.mContext);
    }

    /**
     * Adds the contactcard_map layout as children of this view; the child views are bound
     * afterwards in onFinishInflate or onAttachedToWindow.
     */
    public void init(Context context) {
        inflate(context, R.layout.contactcard_map, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the @BindView fields to the inflated children; the Unbinder is kept so a detach
        // can release them.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinds after a detach has cleared the fields, so a reattached view can be used again.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bound view fields become null after this and are bound again when the view is
        // reattached.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Stores the element and listeners, reports a map error when there is neither a shared
     * position nor address text, and otherwise shows the card, requests the map and starts the
     * address lookup. mListener is stored before the check because mapErrorDetected reports
     * through it; on that error path mMapListener and isInEditMode keep their earlier values.
     */
    public void setUp(Object element, boolean editMode, ContactCardContract.View listener, ContactcardMapInterface mapListener) {
        mElement = element;

        mContactDTO = ContactHelper.getContact(mElement);
        mListener = listener;

        PositionDTO position = null;
        // Only an ExtensionDTO carries a shared position; for any other element the address is the
        // only source.
        if (mElement instanceof ExtensionDTO) {
            position = ((ExtensionDTO) mElement).getPosition();
        }

        //if no coordinates or saved addressInfo, report a map error.
        if (mContactDTO == null || (position == null && !ContactHelper.hasAddressInfo(mContactDTO))) {
            mapErrorDetected();
            return;
        }

        mMapListener = mapListener;
        isInEditMode = editMode;

        displayViewByState();
        // Map loading and the geocoder lookup run independently; whichever finishes last causes
        // the markers to be drawn.
        initializeMapView();
        getMapData();
    }

    @Override
    public void update(Object element) {
        mElement = element;

        mContactDTO = ContactHelper.getContact(mElement);

        if (!mapError) {
            getMapData();
        }
    }

    @Override
    public void changeEditState(boolean editState) {
        // Leaving edit mode only makes the card visible again; it starts no new lookup, so the map
        // keeps its last drawn data.
        isInEditMode = editState;
        displayViewByState();
    }

    /**
     * Called with the geocoder result. showMap is reset here, so only markers from this call
     * decide it.
     */
    public void setMapData(List<Address> addresses) {

        showMap = false;
        MapData mapData = new MapData(mAdress, mPostal, mCity, mCountry);

        // Position first, then address: the address step sets showMap only for a non-empty list,
        // so with an empty geocoder result a shared position alone still shows the map, while a
        // failed address marker hides it even if the position worked.
        setSharedPosition(mapData);

        setMarkerOptions(mapData, addresses);

        if (showMap && !isInEditMode) {
            displayViewByState();
            mMapData = mapData;
            // map is still null if onMapReady has not run; updateMap then does nothing and
            // onMapReady draws mMapData later.
            updateMap(map, mMapData);

            if (hasAddressInfo()) {
                setAddressInfo();
            } else {
                hideAddressInfo();
            }
            // Without a shared position, the position pin and its title are hidden.
            if (mMapData.current == null) {
                iconPosition.setVisibility(GONE);
                titleLocation.setVisibility(GONE);
            }

            // Reported only when the card is actually shown; mMapListener was set by setUp.
            mMapListener.mapIsDisplayed();
        } else {
            rootView.setVisibility(GONE);
        }
    }

    /**
     * Adds the shared-position marker for an ExtensionDTO. A null latitude or longitude fails when
     * unboxed inside getMarker, which lands in the catch and reports a map error.
     */
    private void setSharedPosition(MapData mapData) {
        if (mElement instanceof ExtensionDTO) {

            PositionDTO position = ((ExtensionDTO) mElement).getPosition();

            if (position != null) {
                LOG.info("Add current position");

                try {
                    mapData.current = getMarker(position.getLatitude(),
                            position.getLongitude(),
                            "Current",
                            R.drawable.ic_person_pin_black_24dp);

                    showMap = true;
                } catch (Exception e) {
                    showMap = false;
                    e.printStackTrace();
                    mapErrorDetected();
                }
            }
        }
    }

    /**
     * Builds the address marker from the first geocoder hit. An empty list leaves mapData.address
     * null and showMap unchanged. Address.getLatitude throws IllegalStateException when the
     * Address has no coordinates, which the catch turns into a map error.
     */
    private void setMarkerOptions(MapData mapData, List<Address> addresses) {
        MarkerOptions markerOptions = null;

        if (addresses.size()>0) {

            try {
                markerOptions = getMarker(addresses.get(0).getLatitude(),
                        addresses.get(0).getLongitude(),
                        mContext.getString(R.string.address),
                        R.drawable.ic_location_on_black_24dp);

                showMap = true;
            } catch (Exception e) {
                e.printStackTrace();
                showMap = false;
                mapErrorDetected();
            }

            if (markerOptions != null && showMap) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageHelperUtils.getBitmapFromDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_location_on_black_24dp, mContext.getResources().getColor(R.color.flow_blue)))));
                mapData.address = markerOptions;
            }
        }
    }

    /**
     * Shows each address line only when it has text, so an address with only a city leaves the
     * other three lines hidden.
     */
    private void setAddressInfo() {
        if (!TextUtils.isEmpty(mMapData.address_street)) {
            textStreet.setVisibility(VISIBLE);
            textStreet.setText(mMapData.address_street);
        } else {
            textStreet.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mMapData.address_postal)) {
            textPostalcode.setVisibility(VISIBLE);
            textPostalcode.setText(mMapData.address_postal);
        } else {
            textPostalcode.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mMapData.address_city)) {
            textTown.setVisibility(VISIBLE);
            textTown.setText(mMapData.address_city);
        } else {
            textTown.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mMapData.address_country)) {
            textCountry.setVisibility(VISIBLE);
            textCountry.setText(mMapData.address_country);
        } else {
            textCountry.setVisibility(GONE);
        }


    }

    /**
     * Requires mContactDTO to be set. Caches the address parts and, outside edit mode, builds a
     * query such as "Street 1, 12345, Town, Country" and hands the lazy Maybe to the listener,
     * which decides when and on which thread it runs. String.format writes a null part as the word
     * null.
     */
    private void getMapData() {
        mAdress = mContactDTO.getAddress();
        mPostal = mContactDTO.getPostalcode();
        mCity = mContactDTO.getCity();
        mCountry = mContactDTO.getCountry();
        if (!isInEditMode) {
            Maybe<List<Address>> addressObservable =
                    fetchAddresses(
                            mContext,
                            String.format("%s, %s, %s, %s", mAdress, mPostal, mCity, mCountry));

            mListener.getPositionData(addressObservable);
        }

    }

    /**
     * Wraps a blocking Geocoder search in a Maybe that does nothing until subscribed. It emits the
     * hit list, which may be empty, completes without a value when the geocoder returns null, and
     * signals any exception as an error, for example an IOException when the geocoding service
     * cannot be reached.
     */
    private Maybe<List<Address>> fetchAddresses(Context context, String addressString) {
        Maybe<List<Address>> addressesMaybe = Maybe.create(emitter -> {
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                LOG.debug("Looking up an address from google");

                // At most one result is requested, matching setMapData's use of only the first
                // entry.
                List<Address> addresses = geocoder.getFromLocationName(addressString, 1);
                if (addresses != null) {
                    emitter.onSuccess(addresses);

                } else {
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.onError(e);
            }


        });

        return addressesMaybe;
    }

    /**
     * Passes the grandparent view to the touch-intercepting map view and requests the map, which
     * arrives in onMapReady. Skipped while the views are unbound.
     */
    private void initializeMapView() {
        if (mapView != null) {
            mapView.setViewParent(getParent().getParent());
            mapView.getMapAsync(this);
        }
    }

    /**
     * Keeps the map only when MapsInitializer reports SUCCESS. For any other status, map stays
     * null, so every later updateMap call does nothing and only a trace log records the reason.
     * Status codes not listed leave the message empty.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        boolean success = false;
        String message = "";

        // Check if the maps service could be initialized.
        switch (MapsInitializer.initialize(mContext)) {
            case ConnectionResult.SUCCESS:
                success = true;
                break;
            case ConnectionResult.SERVICE_MISSING:     // Google Play services is missing on this device.
                message = "Failed to connect to google mapping service: Service Missing";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:    // The installed version of Google Play services is out of date.
                message = "Failed to connect to google mapping service: Google Play services out of date. Service Version Update Required";
                break;
            case ConnectionResult.SERVICE_INVALID:
                message = "Failed to connect to google mapping service: Service Invalid. Possibly app is missing API key or is not a signed app permitted to use API key.";
                break;
            case ConnectionResult.SERVICE_DISABLED:    // Google Play services has been disabled on this device.
                message = "Failed to connect to google mapping service: Service Disabled. Possibly app is missing API key or is not a signed app permitted to use API key.";
                break;
        }
        if (success) {
            this.map = googleMap;

            try {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setAllGesturesEnabled(true);

                // Covers the case where the geocoder result arrived before the map was ready.
                if (mMapData != null) {
                    updateMap(map, mMapData);
                }
            } catch (IllegalStateException e) {
                googleMap.setOnMapLoadedCallback(() -> {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.getUiSettings().setAllGesturesEnabled(true);

                    if (mMapData != null) {
                        updateMap(map, mMapData);
                    }
                });
            }
        } else {

            LOG.trace("### onMapReady error " + message);
        }
    }

    /**
     * Redraws all markers for mapData on a ready map. The shared position wins the first camera
     * move: with both markers present, the address step skips its move and the position step
     * centres at zoom 13. Tapping the address or position row recentres on that marker.
     */
    private void updateMap(GoogleMap googleMap, final MapData mapData) {

        if (googleMap != null) {


            // Removes markers from earlier draws so repeated updates do not stack them.
            googleMap.clear();
            if (mapData.address != null) {

                if (firstMapUpdate && mapData.current == null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            mapData.address.getPosition(), 13));
                }


                googleMap.addMarker(mapData.address);

                // The listener captures this call's mapData, so each redraw replaces it with the
                // newest marker.
                addressHolder.setOnClickListener(view -> {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            mapData.address.getPosition(), 13));
                });
            }
            if (mapData.current != null) {

                if (firstMapUpdate) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            mapData.current.getPosition(), 13));
                }


                googleMap.addMarker(mapData.current);

                positionHolder.setOnClickListener(view -> {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            mapData.current.getPosition(), 13));
                });
            }

            // A draw with no markers keeps firstMapUpdate set, so the next draw that has a marker
            // still centres the camera.
            if (mapData.current != null || mapData.address != null) {
                firstMapUpdate = false;
            }

        }
    }

    /**
     * Builds a flat, titled marker tinted flow_blue. The boxed coordinates are unboxed here, so a
     * null one throws NullPointerException for the caller to catch.
     */
    private MarkerOptions getMarker(Double latitude, Double longitude, String title, int drawable) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.flat(true);
        markerOptions.title(title);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageHelperUtils.getBitmapFromDrawable(ImageHelperUtils.getDrawableInColor(mContext, drawable, mContext.getResources().getColor(R.color.flow_blue)))));

        return markerOptions;
    }

    /**
     * Hides the address title together with the four address lines.
     */
    private void hideAddressInfo() {
        textAddress.setVisibility(GONE);
        textStreet.setVisibility(GONE);
        textPostalcode.setVisibility(GONE);
        textTown.setVisibility(GONE);
        textCountry.setVisibility(GONE);
    }

    /**
     * True when at least one of the four address parts is non-empty; it reads mMapData, so it must
     * run after setMapData assigns it.
     */
    private boolean hasAddressInfo() {
        if (!TextUtils.isEmpty(mMapData.address_street)) {
            return true;
        } else if (!TextUtils.isEmpty(mMapData.address_postal)) {
            return true;
        } else if (!TextUtils.isEmpty(mMapData.address_city)) {
            return true;
        } else if (!TextUtils.isEmpty(mMapData.address_country)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These forwarders pass the host's lifecycle calls on to the MapView, which needs them to
     * manage its map; each does nothing while the views are unbound after a detach.
     */
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }


    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }


    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public void onCreate(Bundle bundle) {
        if (mapView != null) {
            mapView.onCreate(bundle);
        }
    }

    /**
     * Edit mode always hides the card. Outside edit mode the card is shown only when there is no
     * map error; otherwise it stays hidden as mapErrorDetected left it.
     */
    private void displayViewByState() {
        if (isInEditMode) {
            rootView.setVisibility(GONE);
        } else if (!mapError) {
            rootView.setVisibility(VISIBLE);
        }
    }

    /**
     * Records the error permanently, tells the contract listener and hides the card; mListener
     * must already be set.
     */
    public void mapErrorDetected() {
        mapError = true;
        mListener.mapErrorDetected();
        rootView.setVisibility(GONE);
    }

    /**
     * Data for one draw: two markers, either of which may be null, and the address text copied
     * from the cached fields when setMapData runs.
     */
    private class MapData {
        MarkerOptions address;
        MarkerOptions current;
        String address_street;
        String address_postal;
        String address_city;
        String address_country;

        public MapData(String address_street,
                       String address_postal,
                       String address_city,
                       String address_country) {
            this.address_street = address_street;
            this.address_postal = address_postal;
            this.address_city = address_city;
            this.address_country = address_country;
        }
    }

    /**
     * Host callback, in addition to the LifeCycleContract methods, invoked from setMapData each
     * time the map card is shown.
     */
    public interface ContactcardMapInterface extends LifeCycleContract{
        void mapIsDisplayed();
    }
}
