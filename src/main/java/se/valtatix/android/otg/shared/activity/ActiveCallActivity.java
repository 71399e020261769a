/*
 * Keeps an active-call bar and a call-action floating button in step with two sources: a periodic
 * LIVE poll of the logged-in extension for regular calls, and local softphone broadcasts plus a
 * bound softphone service for VOIP calls. onResume hides the bar, starts the poll, registers the
 * broadcast receiver and binds to the service if the softphone is already started; onPause and
 * onStop undo these steps. The mVoipActive flag decides which source wins: while it is set, poll
 * results are ignored so the VOIP display is not overwritten. A VOIP call is set up through
 * initializeSoftphone, then bindToService with a runnable, then setupSIPProfile once permissions
 * are granted, and makeSIPCall needs a bound service whose softphone already has a profile.
 * Subclasses react to the FAB showing or hiding, handle a finished VOIP call and receive each
 * polled extension.
 */
package se.valtatix.android.otg.shared.activity;

import android.Manifest.permission;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.activecall.ActiveCallView;
import se.valtatix.android.otg.module.voip.VoipActivity;
import se.valtatix.android.otg.shared.utils.AnalyticsHelper;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.softphone.SIPCredentials;
import se.valtatix.android.otg.softphone.Softphone;
import se.valtatix.android.otg.softphone.Softphone.SoftphoneBinder;
import se.valtatix.android.otg.softphone.SoftphoneImpl;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.ActiveCallDTO.ActiveCallState;
import se.valtatix.api.internal.dto.CallTransferDTO;
import se.valtatix.api.internal.dto.CallTransferDTO.TransferType;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ExtensionDTO.ExtensionState;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.SipInfoDTO;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Subclasses must implement the FAB layout callback, the finished-call hook and
 * publishLiveExtension, and their layouts must contain the active_call and
 * active_call_action_layout views, which several methods use without null checks.
 */
public abstract class ActiveCallActivity extends ValtatixActivity {
    // definitions and members

    private static final Logger LOG = LoggerFactory.getLogger(ActiveCallActivity.class);
    /**
     * Set only by setVoipVisible and cleared in onPause; while true, displayActiveCall returns at
     * once so a poll result cannot replace the VOIP display.
     */
    private boolean mVoipActive = false;
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop;
     * getVoipCallNumber, getSoftPhone, makeSIPCall and setupSIPProfile check it before touching
     * softphone.
     */
    private boolean mBound = false; // used for bind service
    /**
     * Set by disableActiveCallView; makes displayActiveCall hide the bar on every poll, but it
     * does not stop setVoipVisible from showing a VOIP call.
     */
    private boolean mDisabled = false;
    /**
     * The connection from the latest bindToService call; bindToService replaces it and onStop
     * unbinds it and sets it to null.
     */
    private ServiceConnection mConnection;
    /**
     * A new receiver is created on each onResume and unregistered in onPause.
     */
    private BroadcastReceiver mSoftphoneReceiver;
    /**
     * Set from the binder on connect and cleared on disconnect, but not cleared by the unbind in
     * onStop, so callers also test mBound.
     */
    Softphone softphone;
    private Disposable mPresenceSubscription;
    /**
     * Created in onCreate because setupSIPProfile needs it to ask for the SIP and audio
     * permissions.
     */
    private RxPermissions rxPermissions;

    // ________________________________________________________________________________________________
    private void unsubscribePeriodicExtensionLive() {
        // The null check covers the first call, before any poll exists; disposing ends the retry
        // and repeat loops together.
        if (mPresenceSubscription != null && !mPresenceSubscription.isDisposed()) {
            mPresenceSubscription.dispose();
        }
    }

    // ________________________________________________________________________________________________
    private void subscribePeriodicExtensionLive() {
        // Disposing first keeps at most one poll running, even when onResume runs many times.
        unsubscribePeriodicExtensionLive();
        // This polls the logged-in extension with the LIVE request parameter. It retries after
        // errors and repeats after each success with a 3000 ms delay. The handler does not use the
        // emitted dto. It reads the extension stored in ValtatixApplication instead.
        mPresenceSubscription = getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.LIVE), ValtatixApplication.getLoggedInKey())
                .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 3000, this))
                .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 3000, this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        dto -> {
                            // Each successful response is reported to SubscriberErrorHandler
                            // before the views are updated.
                            SubscriberErrorHandler.okRequest(this);
                            // The bar is updated before the subclass hook, and both get the same
                            // stored extension.
                            displayActiveCall(ValtatixApplication.getLoggedInExtension());
                            publishLiveExtension(ValtatixApplication.getLoggedInExtension());
                        },
                        throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable));
    }

    // ________________________________________________________________________________________________
    private void registerSoftphoneReceiver() {
        // receive softphone callbacks from the library
        IntentFilter iFilter = new IntentFilter();
        // Nine actions are registered; RINGING_BACK has no branch in onReceive, so it is only
        // logged.
        iFilter.addAction("se.insatnet.android.softphone.CALL_BUSY");
        iFilter.addAction("se.insatnet.android.softphone.CALL_PREPARING");
        iFilter.addAction("se.insatnet.android.softphone.CALL_ENDED");
        iFilter.addAction("se.insatnet.android.softphone.CALL_ESTABLISHED");
        iFilter.addAction("se.insatnet.android.softphone.CALLING");
        iFilter.addAction("se.insatnet.android.softphone.RINGING_BACK");
        iFilter.addAction("se.insatnet.android.softphone.ERROR");
        iFilter.addAction("se.insatnet.android.softphone.SPEAKER_MODE_STATE_CHANGE");
        iFilter.addAction("se.insatnet.android.softphone.HOLD_STATE_CHANGE");

        // Registered through LocalBroadcastManager, so it receives only broadcasts sent inside
        // this process.
        mSoftphoneReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions are compared ignoring case; any action not matched below is only logged.
                LOG.info("SoftphoneReceiver: Softphone broadcast action: " + intent.getAction());
                // change voip button state and show/hide active call view
                if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.CALLING")) {
                    // if there was a voip call in progress turn voip call active state on
                    setVoipVisible(true, getString(R.string.calling));

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.CALL_ESTABLISHED")) {
                    // An empty status keeps the bar visible and clears the status text in
                    // ActiveCallView.
                    setVoipVisible(true, "");  //ie remove text
                    // close the keyboard if present
                    Utils.hideKeyboard(ActiveCallActivity.this);

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.CALL_BUSY")) {
                    // A busy call keeps the VOIP state active, so the bar stays up with the busy
                    // text until CALL_ENDED or ERROR arrives.
                    setVoipVisible(true, getString(R.string.voip_call_busy));

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.CALL_ENDED")) {
                    // Passing false hides the bar through hideActiveCall, so the disconnecting
                    // string is never shown: setVoipVisible uses statusString only when the call
                    // is visible.
                    setVoipVisible(false, getString(R.string.voip_call_disconnecting));

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.ERROR")) {
                    // we failed to make the call, turn off the voip call active state
                    setVoipVisible(false, "");
                    // show an error snackbar
                    displayVoipError();

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.CALL_PREPARING")) {
                    // Preparing shows the bar at once with the connecting text, before the call is
                    // established.
                    setVoipVisible(true, getString(R.string.voip_call_connecting));

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.HOLD_STATE_CHANGE")) {
                    // Hold and speaker changes both go to updateVOIPButtonStates, which does
                    // nothing here and is meant for subclasses to override.
                    updateVOIPButtonStates();

                } else if (intent.getAction().equalsIgnoreCase("se.insatnet.android.softphone.SPEAKER_MODE_STATE_CHANGE")) {
                    // update buttons and layout which changes with speaker mode
                    updateVOIPButtonStates();
                }
            }
        };

        // Matched by unregisterSoftphoneReceiver in onPause, so broadcasts are handled only while
        // the activity is resumed.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mSoftphoneReceiver, iFilter);
    }

    // ________________________________________________________________________________________________
    /**
     * set voip call state to active/inactive
     * start/stop active call view
     */
    public void setVoipVisible(boolean isVisible, String statusString) {
        // The flag is stored before the view changes, so any poll result that arrives later is
        // ignored; once it is false, the next poll may show the regular-call state again.
        mVoipActive = isVisible;

        // An active call goes through displayActiveVOIPCall, which may bind to the service first
        // and show the call only after serviceBound runs.
        if (mVoipActive) {
            // update view, status and fab with or without text
            displayActiveVOIPCall(statusString);

        } else {
            // hideActiveCall also hides the FAB, stops the timer and removes the click action.
            hideActiveCall();
        }
    }

    // ________________________________________________________________________________________________
    /**
     * display an error when we can't make a VOIP (SIP) call
     */
    private void displayVoipError() {
        // The activity's content root is used as the snackbar anchor, so no layout-specific view
        // is needed.
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.voip_failed_to_make_voip_call), Snackbar.LENGTH_LONG)
                .show();
    }

    // ________________________________________________________________________________________________
    /**
     * Shows or hides the call action fab
     *
     * @param visible   true shows fab button, false hides it
     * @param text      text showing the action to perform, displayed under the fab
     * @param color     color to display fab in
     * @param resId     drawable
     * @param listener  listener to set for fab
     */
    private void showCallActionFAB(boolean visible, String text, int color, int resId, View.OnClickListener listener) {

        // The FAB, its label and its container are looked up on every call instead of being
        // cached.
        View fabLayout = findViewById(R.id.active_call_action_layout);
        
        // Hiding only sets GONE; the old icon, color and listener stay on the button until the
        // next call that shows it.
        if (visible == false) {
            fabLayout.setVisibility(View.GONE);

        } else {
            fabLayout.setVisibility(View.VISIBLE);
            ValtatixTextView tv = (ValtatixTextView) fabLayout.findViewById(R.id.caller_action_name);
            FloatingActionButton fab = (FloatingActionButton) fabLayout.findViewById(R.id.active_call_action);
            // The icon, tint and listener are replaced each time, so one button serves both
            // hang-up and toggle.
            fab.setImageResource(resId);
            fab.setBackgroundTintList(ColorStateList.valueOf(color));
            fab.setOnClickListener(listener);

            // The same color tints the button and its label.
            tv.setText(text);
            tv.setTextColor(color);
        }

        // The bar's current height goes to the subclass so it can move its own content; before the
        // bar is first laid out this height can be 0.
        ActiveCallView acv = (ActiveCallView) findViewById(R.id.active_call);
        activeCallFABVisibility(visible, acv.getHeight());
    }

    // ________________________________________________________________________________________________
    // when in a call, show call details and timer ticking up
    public void displayActiveVOIPCall(String statusString) {
        // view to show the active call
        ActiveCallView ac = (ActiveCallView) findViewById(R.id.active_call);

        // When unbound, this starts a bind and returns without showing anything; serviceBound
        // later calls setVoipVisible, which comes back here with mBound true.
        if (!mBound) {
            bindToService();
            return;
        }

        LOG.info("Voip: displayActiveVOIPCall");

        // The timer is always based on the softphone's call start time, so restarting it on each
        // broadcast does not reset the elapsed time shown.
        ac.startTimer(softphone.getCallStartTime());
        ac.displayActiveVOIPCall(softphone.getTalkingTo(), statusString);

        // Tapping the bar opens VoipActivity, unless the current activity is already one.
        ac.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(ActiveCallActivity.this instanceof VoipActivity)) {
                    Intent voipIntent = new Intent(ActiveCallActivity.this, VoipActivity.class);
                    startActivity(voipIntent);
                }
            }
        });

        // Hang-up ends the call and tells the subclass through finishedVOIPCall; if the service
        // has disconnected, softphone is null and the tap does nothing.
        OnClickListener endVoipCallListener = view -> {
            if (softphone != null) {
                softphone.endCall();
                finishedVOIPCall();
            }
        };

        // The expand animation runs only when the bar is not already visible; with one value,
        // ObjectAnimator animates scaleY from its current value to 1 over 600 ms.
        if (ac.getVisibility() != View.VISIBLE) {
            ac.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofFloat(ac, "ScaleY", 1);
            objectAnimator.setDuration(600);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The call state is checked again when the animation ends, because the call
                    // may have ended during the 600 ms; the FAB then appears after the bar has
                    // expanded.
                    if (softphone != null && (softphone.isCallInProgress() || softphone.hasCall())) {
                        showCallActionFAB(true, getString(R.string.hang_up), ContextCompat.getColor(ActiveCallActivity.this, R.color.app_red), R.drawable.ic_call_end_white_24dp, endVoipCallListener);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
        }

        // This covers a bar that was already visible; when the bar was just animated,
        // showCallActionFAB runs both here and again at the end of the animation.
        if (softphone != null && (softphone.isCallInProgress() || softphone.hasCall())) {
            showCallActionFAB(true, getString(R.string.hang_up), ContextCompat.getColor(ActiveCallActivity.this, R.color.app_red), R.drawable.ic_call_end_white_24dp, endVoipCallListener);
        }
    }

    // ________________________________________________________________________________________________
    // when in a call, show call details and timer ticking up
    private void displayActiveRegularCall(ExtensionDTO ext) {
        // view to show the active call
        ActiveCallView ac = (ActiveCallView) findViewById(R.id.active_call);
        // The view is filled from the extension before the FAB is chosen.
        ac.displayActiveRegularCall(ext);
        
        // Read once from the extension, so the FAB choice below depends only on the polled data.
        final ExtensionState state = ext.getState();
        final boolean hasMobileExtension = ext.getMobileExtension() != null;
        final boolean hasSipClient = Utils.hasRegisteredSipClient(ext);

        // Unlike the VOIP path, the bar is shown and the animation restarts on each poll update,
        // about every 3 seconds while calls are active.
        ac.setVisibility(View.VISIBLE);
        // Replacing the listener with a no-op stops a listener left from an earlier VOIP display
        // from opening VoipActivity.
        ac.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });

        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(ac, "ScaleY", 1);
        objectAnimator.setStartDelay(0);
        objectAnimator.setDuration(600);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();

        // AVAILABLE, RINGING_CALL, UNAVAILABLE and a null state hide the FAB; IN_CALL shows the
        // toggle only when the extension has both a registered SIP client and a mobile extension,
        // and otherwise leaves the FAB as it was.
        if (state != null) {
            if (state == ExtensionState.AVAILABLE) {
                showCallActionFAB(false, null, 0, 0, null);

            } else if (state == ExtensionState.IN_CALL) {
                if (hasSipClient && hasMobileExtension) {
                    // The toggle button calls toggleCall with the FAB as the view, so the FAB is
                    // the view disabled while the request runs.
                    showCallActionFAB(true, getString(R.string.call_toggle), ContextCompat.getColor(this, R.color.apptheme_base_color), R.drawable.ic_swap_horiz_white_24dp, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleCall(v);
                        }
                    });
                }

            } else if (state == ExtensionState.RINGING_CALL) {
               showCallActionFAB(false, null, 0, 0, null);

            } else if (state == ExtensionState.UNAVAILABLE) {
                showCallActionFAB(false, null, 0, 0, null);
            }
            
        } else {
            showCallActionFAB(false, null, 0, 0, null);
        }
    }

    // ________________________________________________________________________________________________
    // Display the active call status bar if there are active calls for the logged in extension.
    public void displayActiveCall(ExtensionDTO ext){
        // view to show the active call
        ActiveCallView ac = (ActiveCallView) findViewById(R.id.active_call);
        
        // don't update call status view if the view is a voip call
        if (mVoipActive) return;
        
        // hide the active call view and return if there is no/null logged in extension
        if (ext == null || mDisabled == true) {
            hideActiveCall();
            return;
        }
        
        // hide the active call view and return if there are no/null active calls for the logged in extension
        if (ext.getActiveCalls() == null || ext.getActiveCalls().size() == 0) {
            hideActiveCall();
            return;
        }

        // just handle the first active call for the extension
        // if there is an active call, start/update the timer
        if (ext.getActiveCalls().get(0).getState() == ActiveCallState.UP)
            ac.startTimer(ext.getActiveCalls().get(0).getStartTime());
        
        // update the status line etc.
        displayActiveRegularCall(ext);
    }

    // ________________________________________________________________________________________________
    // hide the active call status
    private void hideActiveCall() {
        // When the layout has no active_call view, nothing here runs, including hiding the FAB.
        ActiveCallView ac = (ActiveCallView) findViewById(R.id.active_call);

        if (ac != null) {
            showCallActionFAB(false, null, 0, 0, null);
            ac.stopTimer();
            ac.setVisibility(View.GONE);
            // The click action is replaced with a no-op so a hidden bar cannot start VoipActivity.
            ac.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no action
                }
            });
        }
    }

    /**
     * Called from every showCallActionFAB call with the visibility and the bar's current height.
     */
    abstract public void activeCallFABVisibility(boolean visible, int callStatusHeight);

    /**
     * Called right after a hang-up tap has ended the VOIP call.
     */
    abstract public void finishedVOIPCall();

    // ________________________________________________________________________________________________
    public void toggleCall(View view) {
        // The stored extension is used without a null check; the toggle FAB is shown only from
        // displayActiveRegularCall, which runs for a non-null extension.
        ExtensionDTO ext = ValtatixApplication.getLoggedInExtension();
        List<ActiveCallDTO> activeCalls = ext.getActiveCalls();

        // Only the first active call is ever toggled, the same call displayActiveCall shows.
        if (activeCalls != null && activeCalls.size() >= 1) {
            ActiveCallDTO acDTO = activeCalls.get(0);

            if (acDTO != null) {
                // The TOGGLE transfer is attached to the active call DTO that is sent as the body
                // of changeActiveCall.
                CallTransferDTO toggle = new CallTransferDTO();
                toggle.setTransferType(TransferType.TOGGLE);
                acDTO.setCallTransfer(toggle);

                if (ext.getKey() != null && acDTO.getKey() != null) {
                    if (acDTO != null) {
                        StatisticsHelper.logToggleCall();
                        // The button stays disabled until the request succeeds or fails, which
                        // blocks repeated toggles; both paths enable it again.
                        view.setEnabled(false);
                        DisposableSingleObserver<ActiveCallDTO> observer = new DisposableSingleObserver<ActiveCallDTO>() {
                            @Override
                            public void onSuccess(ActiveCallDTO dto) {
                                view.setEnabled(true);
                                toggleOK();
                            }

                            @Override
                            public void onError(Throwable e) {
                                LOG.error("Failed toggling call caused by", e);
                                // Failures are logged, sent to Crashlytics and passed to the
                                // toggleFailed hook.
                                Crashlytics.logException(e);
                                view.setEnabled(true);
                                toggleFailed();
                            }
                        };
                        // The request runs on the io scheduler and the result comes back on the
                        // main thread, so view.setEnabled and the hooks run on the UI thread.
                        getAPIClient().changeActiveCall(ValtatixApplication.getLoggedInKey(), acDTO.getKey(), acDTO)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnEvent((dto, throwable) -> {
                                    // This step only logs each event; the observer does the real
                                    // handling.
                                    if (dto != null) {
                                        LOG.debug("Got active call dto");
                                    }
                                    if (throwable != null) {
                                        LOG.error("ChangeActiveCall error");
                                    }
                                })
                                .subscribe(observer);
                    }
                }
            }

        } else if (activeCalls != null) {
            LOG.warn("Had several active calls active, uncertain what call to toggle.");
        }
    }

    /**
     * Called after each successful poll with the stored extension, after the bar has been updated.
     */
    abstract public void publishLiveExtension(ExtensionDTO ext);

    // ________________________________________________________________________________________________
    // subclasses can override this to update call state
    public void toggleOK() {
    }

    // ________________________________________________________________________________________________
    // subclasses can override this to update call state
    public void toggleFailed() {
    }

    // ________________________________________________________________________________________________
    // stop listening to softphone broadcasts
    private void unregisterSoftphoneReceiver() {
        // Any RuntimeException from unregistering is logged at trace level and ignored, so onPause
        // always goes on to stop the poll.
        try {
            LocalBroadcastManager.getInstance(this).
                    unregisterReceiver(mSoftphoneReceiver);
        } catch (RuntimeException e) {
            LOG.trace("unregisterGCM", e);
	    }
    }

    // ________________________________________________________________________________________________
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RxPermissions is built with this activity here so that later permission requests from
        // setupSIPProfile can use it.
        rxPermissions = new RxPermissions(this);
    }

    // ________________________________________________________________________________________________
    @Override
    protected void onResume() {
        super.onResume();
        // reset the active call view and start the periodic update
        hideActiveCall();
        // The bar is hidden before the poll starts, so stale state from the last visit is gone
        // until fresh data arrives.
        subscribePeriodicExtensionLive();

        // voip call
        // observe softphone callback broadcasts
        registerSoftphoneReceiver();

        // Binds only when the softphone is already running; otherwise no binding happens until
        // initializeSoftphone starts the service.
        if (Softphone.isSoftphoneStarted()) {
            bindToService();
        }
    }

    // ________________________________________________________________________________________________
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag lets the next resume's poll or serviceBound decide again what the bar
        // shows.
        mVoipActive = false;

        unregisterSoftphoneReceiver();
        unsubscribePeriodicExtensionLive();
    }

    // ________________________________________________________________________________________________
    // unbind from the softphone service and stop the periodic update
    @Override
    protected void onStop() {
        super.onStop();

        // Only a bound activity unbinds; if a call is still active, the softphone shows a heads-up
        // notification before the activity lets go of the service.
        if (mBound) {
            if (softphone != null && (softphone.isInCall() || softphone.isCallInProgress())) {
                softphone.showHeadsUpNotification();
            }

            try {
                // The application context is used for both bind and unbind, and both must use the
                // same context.
                getApplicationContext().unbindService(mConnection);
                // The flag is cleared here because Android does not call onServiceDisconnected
                // after a voluntary unbind.
                mBound = false;
                mConnection = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The poll was already disposed in onPause; calling this again does nothing because the
        // helper checks isDisposed.
        unsubscribePeriodicExtensionLive();
    }

    // ________________________________________________________________________________________________
    // subclasses can override this to be notified when service is bound
    public void serviceBound() {
        LOG.info("Activecallactivity Service Bound!!!");

        // Checked in order: an existing call shows the bar with no text, a call in progress shows
        // the connecting text, and anything else hides the bar.
        if (softphone != null && softphone.hasCall()) {
            setVoipVisible(true, "");
        } else if (softphone != null && softphone.isCallInProgress()) {
            setVoipVisible(true, getString(R.string.voip_call_connecting));
        } else {
            hideActiveCall();
        }
    }

    // ________________________________________________________________________________________________
    public void bindToService() {
        // Binding without a runnable only restores the call display and does not set up a SIP
        // profile.
        bindToService(null);
    }

    public void bindToService(Runnable runnable) {
        LOG.info("Activecallactivity Binding to service...");

        // Kept so it can be unbound once the new connection's bind has been requested.
        ServiceConnection previousConnection = mConnection;

        // connection to the softphone service
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast assumes the service returns its in-process SoftphoneBinder.
                SoftphoneBinder binder = (SoftphoneBinder) service;
                softphone = binder.getService();
                mBound = true;
                LOG.debug("Service connected...");

                // initialize on service connected
                serviceBound();

                // A runnable comes only from initializeSoftphone, so only that path sets up a SIP
                // profile after the bind, and this happens after serviceBound has updated the
                // display.
                if (runnable != null) {
                    setupSIPProfile(runnable);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                LOG.debug("Service disconnected...");
                // The service stopped without being unbound, so the softphone reference is dropped
                // and later calls see an unbound state.
                mBound = false;
                softphone = null;
            }
        };

        // The binding uses the application context, and BIND_AUTO_CREATE creates the service if it
        // is not running. mConnection is replaced on every call, the previous one is unbound once
        // the new one is bound, and onStop() unbinds the most recent one.
        Intent intent = new Intent(getApplicationContext(), SoftphoneImpl.class);
        getApplicationContext().bindService(intent, mConnection, BIND_AUTO_CREATE);
        if (previousConnection != null) {
            getApplicationContext().unbindService(previousConnection);
        }
    }

    // ________________________________________________________________________________________________
    // return the (parsed) number that's sent with the voip call
    public NumberDTO getVoipCallNumber() {
        // Returns null when unbound; otherwise parses the number being talked to using the
        // logged-in country code.
        if (mBound) {
            return Utils.createNumberDTO(softphone.getTalkingTo(), Utils.getLoggedInCountryCode());
        } else {
            return null;
        }
    }

    // ________________________________________________________________________________________________
    public Softphone getSoftPhone() {
        // Returns null when unbound, even if an old softphone reference remains after onStop.
        if (mBound) {
            return softphone;
        } else {
            return null;
        }
    }

    public void initializeSoftphone(Runnable runnable) {
        // With the softphone already running, the profile is set up at once; setupSIPProfile still
        // needs mBound, so if the service is running but not bound, only the permission request
        // happens.
        if (Softphone.isSoftphoneStarted()) {
            setupSIPProfile(runnable);
        } else {
            // start the softphone service and wait for it to be started
            ((ValtatixApplication) getApplication()).startSoftphoneService();
            
            // Checks up to 10 times at 100 ms intervals, so the wait gives up after about one
            // second.
            Single<Boolean> single = Single.fromCallable(() -> {
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(100);
                    
                    if (Softphone.isSoftphoneStarted()) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            });
            
            // The wait runs on the io scheduler so Thread.sleep does not block the main thread;
            // the result is handled on the main thread.
            single
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Boolean>() {
                        @Override
                        public void onSuccess(Boolean started) {
                            // If the softphone did not start within the wait, nothing more
                            // happens, and errors are ignored too.
                            if (started) {
                                bindToService(runnable);
                            }
                        }
                        
                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    // ________________________________________________________________________________________________
    public synchronized void setupSIPProfile(Runnable runnable) {
        // The method is synchronized, but the permission result arrives later in the subscribe
        // callback, outside the lock.
        rxPermissions
                .request(permission.USE_SIP, permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    // The granted flag from the request is not used; each permission is checked
                    // again on its own.
                    if (PermissionsHelper.isPermissionGranted(this, permission.USE_SIP) && PermissionsHelper.isPermissionGranted(this, permission.RECORD_AUDIO)) {
                        LOG.info("initializing softphone: " + ExtensionUtils.hasSIPInfo(ValtatixApplication.getLoggedInExtension()));
                        if (mBound && ExtensionUtils.hasSIPInfo(ValtatixApplication.getLoggedInExtension())) {
                            SipInfoDTO sip = ValtatixApplication.getLoggedInExtension().getSipInfo();
                            // The stored password and username must both be present before their
                            // cleartext forms are asked for.
                            if (sip != null && sip.getPassword() != null && sip.getUsername() != null) {
                                String password;
                                String username;
                                String server;
                                try {
                                    // If any of these getters throws, the exception is logged at
                                    // trace level and setup stops without running the runnable.
                                    password = sip.getCleartextPassword();
                                    username = sip.getCleartextUsername();
                                    server = sip.getServer();
                                } catch (Exception ex) {
                                    LOG.trace("Received exception while trying to fetcg SIP-Credentials", ex);
                                    return;
                                }

                                if (username != null && password != null && server != null) {
                                    // When softphone is null, or a call is both in progress and in
                                    // call, setup is skipped and only logged, so the runnable does
                                    // not run.
                                    if (softphone == null || (softphone.isCallInProgress() && softphone.isInCall())) {
                                        LOG.info("softphone setup profile");
                                    } else {
                                        LOG.info("setupProfile for sip");
                                        SIPCredentials sipCredentials = new SIPCredentials(username, password, server);
                                        // The runnable goes to setupProfile together with the
                                        // credentials, so the softphone decides when it runs.
                                        softphone.setupProfile(sipCredentials, true, runnable);
                                    }
                                } else {
                                    LOG.info("initializeSoftphone: username, password or server is null");
                                }

                            }
                        }
                    }
                });
    }

    // ________________________________________________________________________________________________
    public void makeSIPCall(String number) {
        // Each path that does not return below ends at the unsupported snackbar: unbound,
        // unsupported device, or a null or empty number.
        if (mBound) {
            StatisticsHelper.logCallWithMethod("VOIP");

            if (Softphone.isSupported(this)) {
                // use the SIP library to make the call
                if (number != null && !number.isEmpty()) {

                    if (softphone.hasProfile()) {
                        // makeCall runs on the io scheduler, and the analytics event is sent there
                        // after the call attempt.
                        Single<Boolean> single = Single.fromCallable(() -> {
                            boolean res = softphone.makeCall(Utils.cleanPhoneNumber(number));
                            AnalyticsHelper.trackEvent("Valtatix", getString(R.string.call_dialog_sip_text), "Call");
                            return res;
                        });

                        single
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(success -> {
                                    // A true result leaves the UI to the broadcast receiver; a
                                    // null or false result hides the bar and shows a short toast.
                                    if (success != null && (success || getApplicationContext() == null)) {
                                        // continue with joy!
                                    } else {
                                        hideActiveCall();
                                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.voip_failed_to_make_voip_call), Toast.LENGTH_SHORT).show();
                                    }
                                }, e -> {
                                    // An error hides the bar and shows the same failure toast as a
                                    // false result.
                                    if (getApplicationContext() != null) {
                                        hideActiveCall();
                                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.voip_failed_to_make_voip_call), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        LOG.warn("Softphone doesn't have profile");
                    }

                    // Returns whenever the number is non-empty, including when there is no
                    // profile, so in that case the warning is logged but no snackbar is shown.
                    return;
                }
            } else {
                LOG.error("Softphone not supported.");
            }
        }
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.VOIP_unsupported_on_this_device), Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Called for hold and speaker-mode broadcasts; it does nothing here and is meant for
     * subclasses to override.
     */
    public void updateVOIPButtonStates() {
    }

    public void disableActiveCallView() {
        // Hides the bar now, and displayActiveCall keeps it hidden on every poll until
        // enableActiveCallView is called.
        mDisabled = true;
        hideActiveCall();
    }

    public void enableActiveCallView() {
        // Shows nothing by itself; the next poll shows the bar again if the extension has active
        // calls.
        mDisabled = false;
    }
}
