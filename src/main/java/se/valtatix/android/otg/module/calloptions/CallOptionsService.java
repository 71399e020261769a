/*
 * Floats a caller-info and call-action widget over other apps during phone calls. onCreate builds
 * the overlay view and window params, then fetches the logged-in extension once; on success it
 * polls the extension's live state. onStartCommand, which runs after onCreate, looks up the
 * incoming number and shows the caller's name. When polling sees the first active call up on a
 * traffic-controlled subscription, the overlay switches to call actions. A local END_CALL
 * broadcast or onDestroy disposes the three request streams and hides or detaches the overlay.
 */
package se.valtatix.android.otg.module.calloptions;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.cache.FileSystemCache;
import se.valtatix.android.otg.gcm.NotificationUtils;
import se.valtatix.android.otg.receiver.PhoneStateNumber;
import se.valtatix.android.otg.shared.utils.APIClientUtils;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.InitializeAPIClientException;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.util.RequestConfig;

public class CallOptionsService extends Service {

    /**
     * Action of the local broadcast that stops this service; addStopBroadCastReceiver registers
     * stopServiceReceiver for it.
     */
    public static String END_CALL = "phone_state_receiver_call_ended";

    // -- private members --
    private final Logger LOG = LoggerFactory.getLogger(CallOptionsService.class);
    /**
     * Built once in setupCalloptionsView and shared with the drag listener, which changes x and y
     * and pushes them back through updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    private CallOptionsView callOptionsView;
    /**
     * Assigned only in addCallOptionsView, so it stays null until the overlay has been attached
     * once; removeCalloptionsView checks it for that reason.
     */
    private WindowManager windowManager;
    /**
     * True once polling has seen an active call; setupMatchingContact then leaves action mode in
     * place and only updates the caller text.
     */
    private boolean inCall = false;
    /**
     * Keeps addCallOptionsView from adding the same view to the window manager twice; no code here
     * sets it back to false.
     */
    private boolean addedView = false;
    private final IBinder mBinder = new CallOptionsServiceBinder();

    private Disposable mLookUpDisposable;
    private Disposable mALLDisposable;
    private Disposable mPeriodicDisposable;

    /**
     * Disposes the streams and hides or detaches the overlay before stopSelf; the onDestroy that
     * follows runs the same cleanup again.
     */
    protected BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(END_CALL)) {
                unsubscribe();
                removeCalloptionsView();
                stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        // Crashlytics is set up only when Fabric has not been initialised yet, so repeated start
        // commands don't initialise it again.
        if (!Fabric.isInitialized()){
            Fabric.with(this, new Crashlytics());
        }

        // A failed lookup, including a bad extra, is only traced, so the foreground notification
        // below is still posted.
        try {
            if (intent != null && intent.hasExtra("PhoneStateNumber")) {
                PhoneStateNumber numberWrapper = (PhoneStateNumber) intent.getSerializableExtra("PhoneStateNumber");
                lookupNumber(numberWrapper);
            }
        }catch(Exception e){
            LOG.trace(e.getMessage());
        }

        // From Android O a started service must call startForeground promptly, so every start
        // command posts the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification() {
        // The channel is initialised before the notification is built and posted.
        NotificationUtils.initChannel(getApplicationContext(),
                (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE));

        // stopForeground(true) in removeCalloptionsView and onDestroy removes the notification
        // posted under this id.
        startForeground(12349876,
                NotificationUtils
                        .getNotificationBuilder(this, "CALLWIDGET")
                        .setSmallIcon(R.drawable.ic_valtatix_status_white_48dp)
                        .build());
    }

    /**
     * Tries three sources in order: a match in the device address book ends the lookup with
     * nothing shown, then the API cache's contact and extension contact are checked, and only then
     * the server. While a remote lookup is still live, calls return without doing anything, so at
     * most one runs at a time.
     */
    public void lookupNumber(PhoneStateNumber numberWrapper) {
        String number = numberWrapper.getNumber();
        //only fetch the number once
        if (mLookUpDisposable == null || mLookUpDisposable.isDisposed()) {
            //skip searching for hidden numbers
            if (numberWrapper.getNumberType() != PhoneStateNumber.NumberType.NO_NUMBER
                    && !number.isEmpty()) {

                // Any failure from client setup to cache access is printed and traced, and the
                // overlay is then left as it was.
                try {
                    APIClient apiClient = APIClientUtils.getAPIClient(getApplicationContext());
                    // Restoring the file cache is best effort; on failure the lookup continues
                    // with the cache as it is.
                    try {
                        ((FileSystemCache) (apiClient.getCache())).restoreCache();
                    } catch (Exception e1) {
                        LOG.trace("Failed loading contacts from cache", e1);
                    }
                    // Used to parse the number unless the logged-in extension's contact is cached
                    // and yields its own country code.
                    String countryCode = "se";

                    if (apiClient.getCache() != null
                            && apiClient.getCache().getExtension(ValtatixApplication.getLoggedInKey()) != null
                            && apiClient.getCache().getExtension(ValtatixApplication.getLoggedInKey()).getContact() != null) {
                        countryCode = Utils.getCountryCodeFromContact(apiClient.getCache().getExtension(ValtatixApplication.getLoggedInKey()).getContact());
                    }
                    // Parsing gives a national format for the address book search and a NumberDTO
                    // for the cache lookups.
                    NumberDTO numberDTO = Utils.createNumberDTO(numberWrapper.getNumber(), countryCode);

                    String nationalFormat = numberDTO.getNationalFormat();
                    if (!se.valtatix.android.otg.shared.utils.ContactHelper.getPhoneTelephoneBookContacts(getApplicationContext(), nationalFormat).isEmpty()) {
                        return;
                    }
                    //First try to search for the contact in local storage
                    ContactDTO contact = apiClient.getCache().getContact(numberDTO);
                    ExtensionDTO extension = apiClient.getCache().getExtension(numberDTO);
                    // A cached contact is preferred over the contact of a cached extension with
                    // that number.
                    if (contact != null) {
                        setupMatchingContact(contact);
                    } else if (extension != null && extension.getContact() != null) {
                        setupMatchingContact(extension.getContact());
                    } else {
                        //Third search remote server for any info.
                        mLookUpDisposable = apiClient.getLookup(number)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableSingleObserver<List<ContactDTO>>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onSuccess(List<ContactDTO> contactDTOs) {
                                        if (contactDTOs.size() > 0) {
                                            setupMatchingContact(contactDTOs.get(0));
                                        }
                                    }
                                });
                    }
                } catch (InitializeAPIClientException e) {
                    e.printStackTrace();
                    LOG.trace(e.getMessage());
                } catch (AccountException e) {
                    e.printStackTrace();
                    LOG.trace(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.trace(e.getMessage());
                }
            }
        }
    }

    /**
     * Relies on callOptionsView already existing from onCreate. Outside a call it switches to
     * lookup mode and attaches the overlay. In every case it sets the caller title and expands the
     * panel.
     */
    private void setupMatchingContact(ContactDTO contact) {

        if (!inCall) {
            callOptionsView.showCallLookupMode();
            callOptionsView.setTouchLister(touchListener);
            callOptionsView.setVisibility(View.VISIBLE);
            addCallOptionsView();
        }

        callOptionsView.setCallLookupText(ContactHelper.getContactTitleFromContact(contact, false));
        callOptionsView.expand();
    }

    public class CallOptionsServiceBinder extends Binder {
        public CallOptionsService getService() {
            return CallOptionsService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final APIClient apiClient = APIClientUtils.tryGetAPIClient(getApplicationContext());
        // The view and params must exist before any start command reaches lookupNumber or
        // setupMatchingContact.
        setupCalloptionsView(apiClient);

        addStopBroadCastReceiver();

        // One full fetch of the logged-in extension; polling starts only on success, so a failed
        // fetch leaves the overlay in lookup mode only.
        mALLDisposable = apiClient
                .getExtension(
                        new RequestConfig(RequestConfig.RequestParam.ALL),
                        ValtatixApplication.getLoggedInKey()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<ExtensionDTO>() {
                    @Override
                    public void onError(Throwable e) {
                        SubscriberErrorHandler.handleThrowable(CallOptionsService.this, LOG, e);
                    }

                    @Override
                    public void onSuccess(ExtensionDTO extension) {
                        SubscriberErrorHandler.okRequest(CallOptionsService.this);
                        startPeriodicRequests(apiClient);
                    }
                });
    }

    private void addStopBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(END_CALL);
        LocalBroadcastManager.getInstance(this).registerReceiver(stopServiceReceiver, intentFilter);
    }

    private void unregisterStopBroadcastReceiver() {
        // Unregister errors are printed and swallowed so onDestroy can finish.
        if (stopServiceReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(stopServiceReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view and params are built only on the first call; later calls only replace the API
     * client.
     */
    private void setupCalloptionsView(APIClient apiClient) {
        if (callOptionsView == null) {
            callOptionsView = new CallOptionsView(getApplicationContext());

            // The overlay window type depends on the SDK: TYPE_SYSTEM_ERROR before O,
            // TYPE_APPLICATION_OVERLAY from O.
            int drawCode = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                drawCode = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    drawCode,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Restores the position saved while dragging, where -1 in either coordinate means
            // none: a saved (120, -1) still centres the overlay.
            Pair lastPosition = callOptionsView.getLastPosition();
            if ((Integer) lastPosition.first != -1 && (Integer) lastPosition.second != -1) {
                params.x = (int) lastPosition.first;
                params.y = (int) lastPosition.second;
            } else {
                params.gravity = Gravity.CENTER;
            }
        }

        callOptionsView.setApiClient(apiClient);
    }

    /**
     * repeat() subscribes to the live request again each time it completes, and delay holds each
     * result back 2000 ms before the subscriber sees it. The null check keeps polling to one
     * stream; after disposal the field stays non-null, so this instance never starts polling
     * again.
     */
    private void startPeriodicRequests(final APIClient apiClient) {
        if (mPeriodicDisposable == null) {

            mPeriodicDisposable = apiClient
                    .getExtension(
                            new RequestConfig(RequestConfig.RequestParam.LIVE),
                            ValtatixApplication.getLoggedInKey()
                    )
                    .repeat()
                    .delay(2000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(extension -> {
                        // All four checks must pass: a non-empty call list, a traffic-controlled
                        // subscription and the first call in state UP.
                        if (    extension.getActiveCalls() != null
                                && extension.getActiveCalls().size() > 0
                                && extension.getMobileSubscription().getTrafficControlled()
                                && extension.getActiveCalls().get(0).getState() == ActiveCallDTO.ActiveCallState.UP) {

                            inCall = true;
                            callOptionsView.showCallActionMode();
                            // The toggle action is enabled only when the extension has a SIP
                            // client and that client is registered.
                            callOptionsView.displayToggle(Utils.hasSipClient(extension) && Utils.hasRegisteredSipClient(extension));
                            callOptionsView.setTouchLister(touchListener);
                            // Disposes all three streams, including this poll, so the switch to
                            // action mode happens once.
                            unsubscribe();
                            callOptionsView.setVisibility(View.VISIBLE);
                            addCallOptionsView();
                        }
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Synchronized together with addedView so that the overlay is attached at most once. The
     * circle then fades in to full opacity.
     */
    private synchronized void addCallOptionsView() {
        if (!addedView) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(callOptionsView, params);
            addedView = true;
            callOptionsView.fadeinCircle();
        }
    }

    /**
     * Each stream is disposed only if it exists and is still live, so repeated calls do nothing
     * more.
     */
    private void unsubscribe() {
        if (mLookUpDisposable != null && !mLookUpDisposable.isDisposed()) {
            mLookUpDisposable.dispose();
        }
        if (mALLDisposable != null && !mALLDisposable.isDisposed()) {
            mALLDisposable.dispose();
        }
        if (mPeriodicDisposable != null && !mPeriodicDisposable.isDisposed()) {
            mPeriodicDisposable.dispose();
        }
    }

    /**
     * Clears the call state and stops all requests but leaves the overlay where it is.
     */
    public void callEnded() {
        inCall = false;

        unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unsubscribe();
        removeCalloptionsView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        unregisterStopBroadcastReceiver();
    }

    /**
     * Removes the overlay from the window when it is attached; otherwise just hides it. Either way
     * it clears inCall and leaves the foreground.
     */
    private void removeCalloptionsView() {
        inCall = false;
        if (callOptionsView != null && windowManager != null && ViewCompat.isAttachedToWindow(callOptionsView)) {
            windowManager.removeView(callOptionsView);
        } else if (callOptionsView != null) {
            callOptionsView.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * Drags the overlay and tells a tap from a drag. Only a move more than 15 dp from the
     * touch-down point counts as a drag; an UP without one performs a click. At density 2.0 a move
     * of 20 px by 10 px is about 22.4 px, or 11.2 dp, which is a tap; 40 px is 20 dp, a drag.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private boolean moved = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    initialX = params.x;
                    initialY = params.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    // The down event is consumed so that later move and up events reach this
                    // listener.
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        view.performClick();
                        moved = false;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    double dx = initialTouchX - event.getRawX();
                    double dy = initialTouchY - event.getRawY();

                    //Convert to DP
                    double s = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                    // Dividing by display density converts the pixel distance to dp, so the
                    // threshold feels the same on every screen.
                    double dpS = s / getResources().getDisplayMetrics().density;

                    if (dpS > 15) {
                        moved = true;
                        // The new position is the start position plus the raw offset since
                        // touch-down, and each step is saved as the last position.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        windowManager.updateViewLayout(callOptionsView, params);
                        callOptionsView.saveLastPosition(params.x, params.y);
                    }
                    return true;
            }
            // Other actions, such as cancel, are left unhandled.
            return false;
        }
    };
}
