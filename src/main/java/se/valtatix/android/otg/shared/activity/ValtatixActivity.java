/*
 * Gathers the behaviour the app's screens share. Rx disposables are pooled in one
 * CompositeDisposable and released together in onDestroy. The online-state receiver exists only
 * between onStart and onStop and drives updateOfflineStatus. Position sharing goes from
 * startLocationUpdates through the LocationManager to sendPosition, which posts each fix to the
 * API. mLocationStarted is shared by start and stop, so the listener is registered at most once.
 * Logout asks the server first and runs the local cleanup and restart only when the server reports
 * success.
 */
package se.valtatix.android.otg.shared.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.RequestManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.activity.MainStartupActivity;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ClientRegistrationUtils;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.PositionDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;

/**
 * Base of the app's activities: keeps the Rx subscriptions handed to it until the activity is
 * destroyed, shows the offline state, shares the logged-in position while the extension allows it,
 * places calls and logs the user out.
 */
public abstract class ValtatixActivity extends AppCompatActivity implements BaseContract.View, CallInterface, ColleagueContract.GlideInterface {

    private static final Logger LOG = LoggerFactory.getLogger(ValtatixActivity.class);
    /**
     * 5 * 60 * 1000 = 300000 ms, so updates are requested no more often than every five minutes.
     * LOCATION_MIN_DISTANCE is in metres.
     */
    private static final long LOCATION_MIN_TIME = 5 * 60 * 1000;
    private static final float LOCATION_MIN_DISTANCE = 100;

    protected ActionBar mActionBar;
    /**
     * True exactly while mLocationListener is registered with the LocationManager;
     * startLocationUpdates returns early and stopLocationUpdates acts depending on it.
     */
    protected boolean mLocationStarted = false;

    /**
     * One composite for the activity's whole life; after dispose in onDestroy it stays disposed.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RequestManager mRequestManager;
    private Snackbar mOfflineSnackbar;
    private BroadcastReceiver mStatusReceiver;
    private BroadcastReceiver mPositioningReceiver;
    /**
     * A single listener instance, so removeUpdates unregisters the same object that
     * requestLocationUpdates added.
     */
    private final LocationListener mLocationListener = this::sendPosition;

    // ________________________________________________________________________________________________
    @Override
    protected void onStart() {
        super.onStart();
        // The online state can change while another screen is shown, so it is followed only while
        // this one is visible.
        mStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is not inspected; each of the three actions triggers a fresh isOnline
                // check.
                updateOfflineStatus(!SubscriberErrorHandler.isOnline());
            }
        };
        IntentFilter filter = new IntentFilter(SubscriberErrorHandler.ONLINE);
        filter.addAction(SubscriberErrorHandler.FAILED_REQUEST);
        filter.addAction(SubscriberErrorHandler.UNAUTHORIZED);
        // A new receiver is made on every onStart and unregistered in onStop, so these two must
        // stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mStatusReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStatusReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location callbacks stop first. A fix arriving later would start a request that the
        // disposed composite cancels at once.
        stopLocationUpdates();
        // Non-null only once startLocationUpdates has been called on this activity.
        if (mPositioningReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPositioningReceiver);
        }
        // Anything handled after this is disposed as soon as it is added.
        mCompositeDisposable.dispose();
    }

    // ________________________________________________________________________________________________
    @Override
    public void handleSubscription(Disposable disposable) {
        // null is ignored, so a caller can pass a subscription result without checking it.
        if (disposable != null) mCompositeDisposable.add(disposable);
    }

    /**
     * CompositeDisposable.remove also disposes the subscription.
     */
    @Override
    public void removeSubscription(Disposable disposable) {
        if (disposable != null) mCompositeDisposable.remove(disposable);
    }

    @Override
    public RequestManager getRequestManager() {
        // Created on first use and reused. GlideApp.with(this) ties the requests to this
        // activity's lifecycle.
        if (mRequestManager == null) mRequestManager = GlideApp.with(this);
        return mRequestManager;
    }

    public APIClient getAPIClient() {
        return ValtatixApplication.getAPIClient();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    // ________________________________________________________________________________________________
    @Override
    public void callAction(NumberDTO numberToCall) {
        CallHelper.call(this, numberToCall);
    }

    @Override
    public void callAction(ContactDTO contactDTO) {
        CallHelper.call(this, contactDTO);
    }

    @Override
    public void callAction(HistoryItem historyItem) {
        CallHelper.call(this, historyItem);
    }

    // ________________________________________________________________________________________________
    /**
     * Shows a lasting "offline" bar at the bottom of the screen while offline, and removes it when
     * online again.
     */
    public void updateOfflineStatus(boolean offline) {
        if (offline && mOfflineSnackbar == null) {
            // Anchored to the content root. The null check keeps a repeated offline signal from
            // stacking a second bar.
            mOfflineSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.notification_text_offline, Snackbar.LENGTH_INDEFINITE);
            mOfflineSnackbar.show();
        } else if (!offline && mOfflineSnackbar != null) {
            mOfflineSnackbar.dismiss();
            mOfflineSnackbar = null;
        }
    }

    /**
     * Makes the back arrow of a custom action bar view (actionbar_custom_layout) visible and lets
     * it and its press area go back.
     */
    public void setupBackButton(View actionBarView) {
        View backButton = actionBarView.findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        // One listener serves both the arrow and its press area.
        View.OnClickListener listener = v -> onBackPressed();
        backButton.setOnClickListener(listener);
        actionBarView.findViewById(R.id.toolbar_back_button_area).setOnClickListener(listener);
    }

    // ________________________________________________________________________________________________
    /**
     * Starts sending the device position when the logged-in extension shows its position and the
     * location permission is granted. From the first call on, the startPositioning broadcast (sent
     * when the setting changes) starts or stops the updates for this activity.
     *
     * @return whether updates are running
     */
    @SuppressLint("MissingPermission")
    public boolean startLocationUpdates() {
        // Registered once and kept until onDestroy, so the setting broadcast can start updates
        // later even after this call returns false.
        if (mPositioningReceiver == null) {
            mPositioningReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra counts as false, so such a broadcast stops updates.
                    if (intent.getBooleanExtra(Utils.BROADCAST_INTENT_START_POSITION_EXTRA, false)) {
                        startLocationUpdates();
                    } else {
                        stopLocationUpdates();
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mPositioningReceiver, new IntentFilter(Utils.BROADCAST_INTENT_START_POSITION));
        }
        // Already running: the extension and the permission are not checked again.
        if (mLocationStarted) {
            return true;
        }

        ExtensionDTO extension = ValtatixApplication.getLoggedInExtension();
        // Boolean.TRUE.equals treats a null getShowPosition as not allowed.
        if (extension == null || !Boolean.TRUE.equals(extension.getShowPosition())
                || !PermissionsHelper.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // An empty Criteria with enabledOnly true picks among enabled providers; the result is
        // null when none is enabled.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            LOG.info("No location provider enabled");
            return false;
        }
        // The flag is set only after the request call returns, so an exception here leaves it
        // false.
        locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, mLocationListener);
        mLocationStarted = true;
        return true;
    }

    public void stopLocationUpdates() {
        // Skips the LocationManager call when no listener is registered.
        if (mLocationStarted) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
            mLocationStarted = false;
        }
    }

    /**
     * Converts one fix into the API's position object. Example: accuracy 12.5f becomes the Double
     * 12.5, and getTime, in milliseconds since the epoch, becomes a Date.
     */
    private void sendPosition(Location location) {
        PositionDTO position = new PositionDTO();
        position.setLatitude(location.getLatitude());
        position.setLongitude(location.getLongitude());
        position.setAccuracy((double) location.getAccuracy());
        position.setUpdateTime(new Date(location.getTime()));

        // The request runs on the io scheduler and its result is handled on the main thread.
        // Adding it to the composite lets onDestroy cancel a request still in flight.
        handleSubscription(getAPIClient().updatePosition(position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(extension -> SubscriberErrorHandler.okRequest(this),
                        throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable)));
    }

    // ________________________________________________________________________________________________
    /**
     * Logs the session out on the server, unregistering this device's push client first, then
     * removes the account and its cached data and returns to the startup screen, which asks for a
     * new login.
     *
     * @param continueOnClientRemoveError log out even if the push client could not be removed;
     *                                    when false such a failure keeps the user logged in
     */
    public void logout(boolean continueOnClientRemoveError) {
        // An empty key is sent as a null client rather than parsed with fromString.
        String clientKey = ClientRegistrationUtils.getRegisteredClientKey(this);
        AccountClientEntityKey clientEntityKey = clientKey.isEmpty() ? null : AccountClientEntityKey.fromString(clientKey);

        handleSubscription(getAPIClient().logOut(clientEntityKey, continueOnClientRemoveError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loggedOut -> {
                    // The local cleanup runs only when the server returns true; otherwise the user
                    // stays logged in here and only a warning is logged.
                    if (loggedOut) {
                        removeAccountAndRestart();
                    } else {
                        LOG.warn("Logout failed, the push client could not be removed");
                    }
                }, throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable)));
    }

    private void removeAccountAndRestart() {
        // Position updates stop before the account and logged-in key are cleared.
        stopLocationUpdates();
        try {
            // A missing account surfaces as AccountException and is only traced, so the rest of
            // the cleanup still runs.
            AccountManager.get(this).removeAccountExplicitly(AccountUtils.getAccount(this));
        } catch (AccountException e) {
            LOG.trace("No account to remove on logout", e);
        }
        // commit writes synchronously, so the username and client key are gone before the startup
        // screen opens.
        Utils.getSharedPreferencesEditor(this)
                .remove(Utils.PREFERENCE_KEY_USERNAME)
                .remove(Utils.GCM_PROPERTY_CLIENT_KEY)
                .commit();
        getAPIClient().getCache().clearCache();
        ValtatixApplication.setLoggedInKey(null);

        Intent intent = new Intent(this, MainStartupActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so back cannot
        // return to a logged-in screen; finish also ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
