/*
 * A foreground Android service that places outgoing SIP audio calls through the platform
 * android.net.sip API. setupProfile reuses an opened stored SipProfile, or builds and opens a new
 * one on an IO thread, and records a setup timestamp. makeCall splits the dialed string into a
 * number and a trailing DTMF part, may wait up to four seconds after setup, then creates a
 * SipAudioCall whose listener drives local broadcasts, tones, the ongoing notification and the
 * proximity sensor. Notification buttons return as token-tagged broadcasts to stopServiceReceiver,
 * which ends the call, toggles speaker or toggles hold. endCall and stop wake a waiting makeCall
 * through mForceEnded and notifyAll on the service's own monitor.
 */
package se.valtatix.android.otg.softphone;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.gcm.NotificationUtils;
import se.valtatix.android.otg.module.mediaplayer.SensorHandler;
import se.valtatix.android.otg.module.voip.VoipActivity;
import se.valtatix.android.otg.shared.data.Optional;
import se.valtatix.android.otg.shared.utils.Utils;

/**
 * The service keeps one SipManager, one profile and at most one SipAudioCall at a time, and most
 * public methods synchronize on the instance so that these fields change together.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class SoftphoneImpl extends Softphone {
    private static final Logger LOG = LoggerFactory.getLogger(SoftphoneImpl.class);
    //Sip profile constants.
    private static final long INIT_TIMEOUT_MS = 4 * 1000;
    /**
     * Handles the notification's action broadcasts. It is built in the constructor and registered
     * in onCreate.
     */
    protected BroadcastReceiver stopServiceReceiver;
    private NotificationManager mNotificationManager;
    /**
     * Stays null until initialize runs. closeProfile sets it back to null, and setupProfile calls
     * initialize again when it finds null.
     */
    private android.net.sip.SipManager mSipManager = null;
    /**
     * The local party for every call. setupProfile sets it either to a reused stored profile or to
     * a newly built one.
     */
    private SipProfile mSipProfile = null;
    private SipProfileDatabase mSipProfileDatabase;
    /**
     * The current call. It is set by makeAudioCall and dropped by endCall, clearCall, stop,
     * onCallBusy and onCallEnded, and every query method treats null as no call.
     */
    private SipAudioCall mSipAudioCall = null;
    /**
     * Remembered even when no call exists. makeCall resets it to false before each new call.
     */
    private boolean mIsSpeakerMode = false;
    //Call info
    private String mTalkingTo = null;
    /**
     * Zero means setup never finished, and makeCall refuses to call in that case. Any other value
     * starts the four-second wait window in makeCall.
     */
    private long mSetupTimestamp = 0;
    /**
     * Kept so that makeCall can run setupProfile again when the profile is not opened.
     */
    private SIPCredentials mSIPCredentials = null;

    /**
     * Set when the listener reports onCalling. endCall and closeProfile clear it.
     */
    private Date mActiveCallStartTime = null;
    /**
     * True from the start of makeCall until a listener callback or the end of makeCall clears it.
     * isCallInProgress reports it directly.
     */
    private boolean mPreparing = false;
    /**
     * Set by endCall or stop while a call is still being prepared. makeCall checks it before and
     * after its wait and cancels the call when it is set.
     */
    private boolean mForceEnded = false;
    /**
     * True only while makeCall is inside wait(), so notifyAll is only attempted when a waiter
     * exists.
     */
    private boolean mWaiting = false;
    //Proximity sensor
    private SensorHandler sensorHandler = null;
    /**
     * Action strings used for the intent filter and for the notification intents. The receiver
     * matches them ignoring case.
     */
    private final String END_CALL = "END_CALL";
    private final String TOGGLE_SPEAKER_MODE = "SPEAKER_MODE";
    private final String TOGGLE_HOLD = "HOLD_CALL";
    private static final String EXTRA_ACTION_TOKEN = "ACTION_TOKEN";
    /**
     * A random value made per service instance and attached to every notification action intent.
     * The receiver drops any broadcast whose extra does not match it.
     */
    private final String mActionToken = UUID.randomUUID().toString();
    /**
     * The background thread that sends the dialed DTMF suffix. stopDTMFThread interrupts it.
     */
    private Thread dtmfThread = null;
    /**
     * Passed as the vibrate flag of showNotification. showHeadsUpNotification sets it, and stop
     * and endCall clear it.
     */
    private boolean mHeadsUpNotification = false;
    /**
     * The only MediaPlayer, used for ringback and the UK busy tone. It is always released before a
     * new one is created, so at most one plays.
     */
    private MediaPlayer mp = null;

    /**
     * Builds only the receiver here. Registration waits for onCreate, when the service has a
     * usable Context.
     */
    public SoftphoneImpl() {
        stopServiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing action or a missing or different token ends handling. Only intents
                // built by showNotification carry the right token.
                if (intent.getAction() == null || !mActionToken.equals(intent.getStringExtra(EXTRA_ACTION_TOKEN))) {
                    return;
                }
                if (intent.getAction().equalsIgnoreCase(END_CALL)) {
                    // Ends the call, then removes the foreground notification even when no call
                    // existed.
                    endCall();
                    hideNotification();
                } else if (intent.getAction().equalsIgnoreCase(TOGGLE_SPEAKER_MODE)) {
                    // Flips the stored flag rather than asking the call, then reposts the
                    // notification so its labels follow the new mode.
                    setSpeaker(!mIsSpeakerMode);
                    showNotification(mHeadsUpNotification, isHolding(), isSpeakerModeEnabled());
                } else if (intent.getAction().equalsIgnoreCase(TOGGLE_HOLD)) {
                    // The notification is redrawn with the requested hold state whether or not
                    // holdCall or unholdCall succeeded.
                    boolean newHoldState;
                    if (isHolding()) {
                        unholdCall();
                        newHoldState = false;
                    } else {
                        holdCall();
                        newHoldState = true;
                    }
                    showNotification(mHeadsUpNotification, newHoldState, isSpeakerModeEnabled());
                }
            }
        };
    }

    /**
     * Posts a generic VoIP notification as foreground under id 20000. showNotification uses the
     * same id, so the call notification later replaces this one.
     */
    public void showVoipNotice() {
        LOG.info("Showing Voip notification");
        Notification notification = NotificationUtils.getNotificationBuilder(getApplicationContext(), NotificationUtils.CHANNEL_VOIP_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.voip))
                .setSmallIcon(R.drawable.ic_call_white_24dp)
                .build();
        startForeground(20000, notification);
    }

    /**
     * Keeps the start mode chosen by the superclass, and on Android O and later enters the
     * foreground again on every start command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startMode = super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showVoipNotice();
        }
        return startMode;
    }

    @Override
    public void onCreate() {
        // Must run before initChannel, which is passed mNotificationManager set here.
        initialize();
        NotificationUtils.initChannel(getApplicationContext(), mNotificationManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showVoipNotice();
        }
        // startTrackingSensor and untrackSensor use this handler without a null check, so they
        // need onCreate to have run first.
        sensorHandler = new SensorHandler(SoftphoneImpl.this);


        // Listens for the three notification actions. The token check in the receiver filters what
        // arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(END_CALL);
        intentFilter.addAction(TOGGLE_SPEAKER_MODE);
        intentFilter.addAction(TOGGLE_HOLD);
        registerReceiver(stopServiceReceiver, intentFilter);
    }

    /**
     * Creates a new generator on the voice-call stream at volume 80 on each call. It returns null
     * when the constructor throws, and each caller must release the generator it gets.
     */
    public ToneGenerator getToneGenerator() {
        try {
            return new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
        } catch (RuntimeException e) {
            LOG.trace("Failed to initialize tone generator", e);
            return null;
        }
    }

    public void initialize() {
        // SipManager.newInstance returns null when the device lacks the SIP API, and setupProfile
        // tests for that case.
        mSipManager = android.net.sip.SipManager.newInstance(this);
        mSipProfileDatabase = new SipProfileDatabase(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Tears down everything: the heads-up flag, a makeCall that is waiting, the current call, all
     * stored profiles, the notification, the media player and the sensor.
     */
    @Override
    public void stop() {
        mHeadsUpNotification = false;

        if (stopServiceReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(stopServiceReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isCallInProgress()) {
            // Makes a makeCall that is waiting or about to wait cancel the call instead of
            // dialing.
            mForceEnded = true;
            try {
                if (mWaiting) {
                    notifyAll();
                }
            } catch (RuntimeException rex) {
                rex.printStackTrace();
            }
        }

        // Errors while ending are only logged, and the reference is dropped in every case.
        if (mSipAudioCall != null) {
            try {
                mSipAudioCall.endCall();
            } catch (SipException ex) {
                LOG.trace("Error ending SIP call", ex);
            }

            mSipAudioCall = null;
        }


        // Closes and deletes every stored profile, so the next setupProfile builds a fresh one.
        clearAllProfiles();

        hideNotification();
        releaseMediaPlayer();
        if (sensorHandler != null) {
            sensorHandler.unregisterSensor();
        }
    }

    /**
     * Does nothing when mp is null, so callers run it freely before starting a new sound and after
     * a call ends.
     */
    private void releaseMediaPlayer() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    /**
     * Picks the UK or the European ringback resource through isUk and loops it until
     * releaseMediaPlayer stops it, normally in onCallEstablished.
     */
    private void playRingTone() {
        releaseMediaPlayer();
        if (isUk()) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.uk); // uk ringtone needed
        } else {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.euro); // normal european ringtone
        }
        mp.setLooping(true);
        mp.start();
    }

    /**
     * Loops until the next releaseMediaPlayer, for example from endCall or stop.
     */
    private void playBusyToneUK() {
        releaseMediaPlayer();
        mp = MediaPlayer.create(getApplicationContext(), R.raw.uk_busy);
        mp.setLooping(true);
        mp.start();
    }

    /**
     * Only assigning the credentials and dispatching the work run under the lock. The profile work
     * runs on an RxJava IO thread, and actionWhenDone runs on the main thread after it completes.
     * The method returns before the profile is ready.
     */
    @Override
    public synchronized void setupProfile(final SIPCredentials sipCredentials, final boolean reuseExisting, final Runnable actionWhenDone) {
        LOG.info("Setting up SIP credentials for a user");
        mSIPCredentials = sipCredentials;
        if (mSipManager == null) {
            initialize();
        }
        // A manager that is still null after initialize means the platform has no SIP support, and
        // the else branch handles that case.
        if (mSipManager != null) {
            Maybe
                    .just(sipCredentials)
                    .map(sc -> {
                        try {
                            List<String> profiles = mSipProfileDatabase.listProfiles();
                            // Stored names are matched by prefix. With username alice the prefix
                            // is "sip:alice", which matches "sip:alice@host" and also
                            // "sip:alice2@host".
                            String profileUriPrefix = "sip:" + sipCredentials.getUsername();
                            SipProfile profile;
                            boolean foundIt;

                            if (reuseExisting) {
                                for (String profileName : profiles) {
                                    if (profileName.startsWith(profileUriPrefix)) {
                                        profile = mSipProfileDatabase.getProfile(profileName);
                                        foundIt = true;

                                        if (foundIt) {
                                            try {
                                                // A profile already opened in SipManager is adopted
                                                // at once, skipping DNS and the database. A
                                                // SipException on this check moves on to the next
                                                // stored name.
                                                if (profile != null && mSipManager.isOpened(profile.getUriString())) {
                                                    LOG.info("Re-using SIP profile '" + profile.getUriString() + "'");
                                                    mSipProfile = profile;
                                                    return new Optional<>(null);
                                                }
                                            } catch (SipException e) {
                                                LOG.trace("Error verifying SIP profile openness. Continuing...", e);
                                                continue;
                                            }
                                        }

                                        // A matching profile that is not opened gets one open
                                        // attempt. Success adopts it, and failure falls through to
                                        // the next name.
                                        if (foundIt && profile != null) {
                                            try {
                                                mSipManager.open(profile);
                                                mSipProfile = profile;
                                                return new Optional<>(null);
                                            } catch (SipException ex) {
                                                LOG.trace("Error verifying SIP profile openness. Continuing...", ex);
                                            }
                                        }
                                    }
                                }
                            }

                            // The server FQDN is the default proxy. When an SRV lookup for SIP
                            // over UDP returns entries, the host name of the first entry replaces
                            // it.
                            String serverProxy = sipCredentials.getServerFQDN();
                            List<InetSocketAddress> results = DNSHelper.resolveSRV(serverProxy, DNSHelper.Protocol.SIP_D2U);
                            if (results != null && results.size() > 0) {
                                serverProxy = results.get(0).getHostName();
                            }

                            // Reached when reuse is off or nothing was reusable. Every stored
                            // profile is closed and deleted, so afterwards the database holds at
                            // most the profile built below.
                            for (String profileName : profiles) {
                                try {
                                    mSipManager.close(profileName);
                                } catch (IllegalArgumentException e) {
                                    //Profile probably not opened in SipManager
                                    LOG.trace("SIP profile '" + profileName + "' was not found in SipManager", e);
                                } catch (SipException e) {
                                    LOG.trace("Unable to close SIP profile '" + profileName + "'", e);
                                }
                                mSipProfileDatabase.removeProfile(profileName);
                            }

                            LOG.debug("Using outbound proxy '" + serverProxy + "'");
                            try {
                                // Registers on port 5060 over UDP with auto-registration off, and
                                // uses the same host as domain and outbound proxy. Display and
                                // profile names drop the first character of the username, so
                                // "+4612345" gives "4612345". An empty username throws in
                                // substring and lands in the generic catch.
                                SipProfile.Builder sipProfileBuilder = new SipProfile
                                        .Builder(sipCredentials.getUsername(), serverProxy)
                                        .setPassword(sipCredentials.getPassword())
                                        .setPort(5060)
                                        .setProtocol("UDP")
                                        .setAutoRegistration(false)
                                        .setOutboundProxy(serverProxy)
                                        .setDisplayName(sipCredentials.getUsername().substring(1))
                                        .setProfileName(sipCredentials.getUsername().substring(1));

                                // The profile is saved before it is opened. If open fails,
                                // mSipProfile already points at the saved but unopened profile. If
                                // build fails, mSipProfile keeps its earlier value.
                                mSipProfile = sipProfileBuilder.build();
                                mSipProfileDatabase.saveProfile(mSipProfile);
                                mSipManager.open(mSipProfile);

                                LOG.debug("SIP profile: '" + mSipProfile.getUriString() + "'");
                                LOG.debug("Softphone has been set up (" + mSipManager + "/" + mSipProfile + ")");
                                LOG.info("SIP profile setup completed.");
                            } catch (ParseException pe) {
                                LOG.trace("Error setting up profile", pe);
                            } catch (SipException e) {
                                LOG.trace("Error setting up profile", e);
                            } catch (Exception e) {
                                LOG.trace("Error setting up profile", e);
                            }

                            return new Optional<>(null);
                        } finally {
                            // Runs on every path, early reuse returns included, so the timestamp
                            // marks when setup finished and becomes nonzero even after a failed
                            // setup.
                            mSetupTimestamp = System.currentTimeMillis();
                        }
                    })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            nothingOfImportance -> {
                                // Runs only when the chain completes normally. The error consumer
                                // ignores failures, and in that case actionWhenDone never runs.
                                if (actionWhenDone != null) {
                                    actionWhenDone.run();
                                }
                            },
                            error -> {
                            } //ignore
                    );
        } else {
            // No SIP support: the timestamp is still set and the callback runs right away on the
            // calling thread.
            LOG.warn("Softphone is not supported by platform");
            mSetupTimestamp = System.currentTimeMillis();
            if (actionWhenDone != null) {
                actionWhenDone.run();
            }
        }
    }

    /**
     * Applies only while a call is active or being prepared. Setting the flag also makes every
     * later redraw in this call carry it.
     */
    @Override
    public void showHeadsUpNotification() {
        if (isInCall() || isCallInProgress()) {
            mHeadsUpNotification = true;
            LOG.info("Show heads up notification");
            showNotification(mHeadsUpNotification, isHolding(), isSpeakerModeEnabled());
        }
    }


    @Override
    public synchronized boolean hasProfile() {
        try {
            return mSipManager != null && mSipProfile != null && mSipManager.isOpened(mSipProfile.getUriString());
        } catch (SipException ex) {
            LOG.trace("Error when checking for a profile", ex);
        }

        return false;
    }

    @Override
    public synchronized boolean closeProfile() {
        boolean closed = false;

        if (mSipManager != null && mSipProfile != null) {
            LOG.debug("Closing SIP profile " + mSipProfile.getUriString());
            try {
                if (mSipManager.isOpened(mSipProfile.getUriString())) {
                    mSipManager.close(mSipProfile.getUriString());
                    mActiveCallStartTime = null;
                    closed = true;
                }
            } catch (SipException ex) {
                LOG.trace("Error closing profile", ex);
            } catch (NullPointerException nep) {
                LOG.trace("Sip profile not open.", nep);
            }
        }

        mSipManager = null;
        mSipProfile = null;

        return closed;
    }

    @Override
    public synchronized boolean holdCall() {
        boolean success = false;
        if (mSipAudioCall != null && mSipAudioCall.isInCall()) {
            try {
                mSipAudioCall.holdCall(0);
                success = true;
                showNotification(mHeadsUpNotification, true, isSpeakerModeEnabled());
            } catch (SipException ex) {
                LOG.trace("Error holding call", ex);
            }
        }
        // On failure the notification is redrawn from the call's real hold state.
        if (!success && isInCall()) {
            showNotification(mHeadsUpNotification, isHolding(), isSpeakerModeEnabled());
        }

        // HOLD_STATE_CHANGE goes out whenever a call is active, even after a failed hold.
        // unholdCall sends no such broadcast.
        if (isInCall()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("se.insatnet.android.softphone.HOLD_STATE_CHANGE"));
        }

        return success;
    }

    @Override
    public synchronized boolean unholdCall() {
        boolean success = false;
        if (mSipAudioCall != null && mSipAudioCall.isInCall()) {
            try {
                mSipAudioCall.continueCall(0);
                showNotification(mHeadsUpNotification, false, isSpeakerModeEnabled());
                success = true;
            } catch (SipException ex) {
                LOG.trace("Error unholding call", ex);
            }
        }
        if (!success) {
            showNotification(mHeadsUpNotification, isHolding(), isSpeakerModeEnabled());
        }
        return success;
    }

    @Override
    public synchronized boolean isHolding() {
        return mSipAudioCall != null && mSipAudioCall.isOnHold();
    }

    @Override
    public synchronized boolean toggleMute() {
        boolean success = false;
        if (mSipAudioCall != null) {
            if (mSipAudioCall.isInCall()) {
                mSipAudioCall.toggleMute();
                success = true;
            }
        } else {
            LOG.warn("No call");
        }

        return success;
    }

    @Override
    public synchronized boolean isMuted() {
        return mSipAudioCall != null && mSipAudioCall.isMuted();
    }

    @Override
    public Date getCallStartTime() {
        return mActiveCallStartTime;
    }

    @Override
    public synchronized boolean setSpeaker(boolean mode) {
        boolean success = false;
        if (mSipAudioCall != null) {
            if (mSipAudioCall.isInCall()) {
                mSipAudioCall.setSpeakerMode(mode);
                mIsSpeakerMode = mode;
                success = true;
            }
        } else {
            mIsSpeakerMode = mode;
            LOG.warn("No call");
        }

        // During a call, speaker mode turns the proximity sensor off and earpiece mode turns it
        // on.
        if (isCallInProgress() || isInCall()) {
            showNotification(mHeadsUpNotification, isHolding(), isSpeakerModeEnabled());
            if (sensorHandler != null) {
                if (mIsSpeakerMode) {
                    sensorHandler.unregisterSensor();
                } else {
                    sensorHandler.registerSensor();
                }
            }
        }
        // SPEAKER_MODE_STATE_CHANGE is sent on every call of this method, including failed ones.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("se.insatnet.android.softphone.SPEAKER_MODE_STATE_CHANGE"));
        return success;
    }

    @Override
    public synchronized boolean isSpeakerModeEnabled() {
        return mIsSpeakerMode;
    }

    @Override
    public synchronized void sendDtmf(int code) {
        if (isInCall()) {
            mSipAudioCall.sendDtmf(code);

            ToneGenerator tonegenerator = getToneGenerator();
            if (tonegenerator != null) {
                releaseMediaPlayer();
                tonegenerator.startTone(code, 90);
                new Handler(Looper.getMainLooper())
                        .postDelayed(tonegenerator::release, 90);
            }
        } else {
            LOG.warn("No call");
        }
    }

    @Override
    public synchronized boolean isInCall() {
        return mSipAudioCall != null && mSipAudioCall.isInCall();
    }

    @Override
    public synchronized boolean hasCall() {
        return mSipAudioCall != null;
    }

    @Override
    public synchronized void clearCall() {
        LOG.debug("Clearing call");
        if (mSipAudioCall != null && mSipAudioCall.isInCall()) {
            try {
                mSipAudioCall.endCall();
            } catch (SipException e) {
                LOG.trace("Error ending call", e);
            }
        }

        mSipAudioCall = null;
    }

    @Override
    public synchronized boolean endCall() {
        stopDTMFThread();
        mHeadsUpNotification = false;
        LOG.info("Hanging up call");
        boolean success = true;
        if (mSipAudioCall != null) {
            try {
                mSipAudioCall.endCall();
                mSipAudioCall = null;
                mActiveCallStartTime = null;
            } catch (SipException e) {
                LOG.trace("Error hanging up call", e);
                success = false;
            }
        } else {
            // With no call object yet, a makeCall that is preparing is cancelled. Because wait()
            // releases the monitor, this synchronized method can enter while makeCall waits, and
            // notifyAll wakes it.
            if (isCallInProgress()) {
                mForceEnded = true;
                try {
                    if (mWaiting) {
                        notifyAll();
                    }
                } catch (RuntimeException rex) {
                    rex.printStackTrace();
                }
            }
            LOG.warn("No call");
        }
        hideNotification();
        untrackSensor();

        if (success) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_ENDED"));
        }
        releaseMediaPlayer();
        return success;
    }

    @Override
    public boolean isCallInProgress() {
        if (mPreparing) {
            return mPreparing;
        }

        if (mSipAudioCall != null) {
            int state = mSipAudioCall.getState();
            if (mPreparing || state == 1 || state == 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * UK applies when the default locale is Locale.UK, or when the logged-in country code is "gb"
     * in any case. A null country code counts as not UK.
     */
    private boolean isUk() {
        if (Locale.getDefault() == Locale.UK) {
            LOG.info("softphone: callers Locale.getDefault() is UK");
            return true;
        } else {
            String countryCode = Utils.getLoggedInCountryCode();
            if (countryCode != null) {
                if (countryCode.equalsIgnoreCase("gb")) {
                    LOG.info("softphone: callers countrycode is gb");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized boolean makeCall(String number) {
        if (!isCallInProgress() && !isInCall()) {
            LOG.info("Making SIP-CALL");
            boolean success = true;
            Integer count2secPauses = null;
            String dtmf = null;
            // Every comma counts as a 2-second pause, the digits after the last comma are sent,
            // and the number ends at the first comma. For "123,4,56" that gives 2 pauses, DTMF
            // "56" and number "123", so the "4" is not sent.
            if (number != null && number.contains(",")) {//number may contain dtmf message with wait as ','
                count2secPauses = (number.length() - number.replace(",", "").length());//amount of pauses before we send dtmf
                dtmf = number.substring(number.lastIndexOf(",") + 1);//dtmf is everything after the last , ie 1234 in number
                number = number.substring(0, number.indexOf(","));
            }

            stopDTMFThread();

            // Sensor tracking starts before validation, and the early return below undoes it.
            startTrackingSensor();

            mForceEnded = false;
            // Lets isCallInProgress report the call and lets endCall cancel it during the wait.
            mPreparing = true;
            mTalkingTo = number;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_PREPARING"));

            // CALL_PREPARING has already gone out, but this return sends no ERROR.
            if (mSetupTimestamp == 0) {
                LOG.error("Softphone has not been setup when starting call to a number - in makeCall()");
                untrackSensor();
                mPreparing = false;
                return false;
            }else if(mSipManager == null || mSipProfile == null){
                mPreparing = false;
                throw new IllegalStateException("Softphone has not been initialized (" + mSipManager + "/" + mSipProfile + ")");
            }

            String openResult;
            try {
                // openResult only feeds the log line. setupProfile returns before its IO work
                // finishes, so the check right after it can still report false.
                openResult = Boolean.toString(mSipManager.isOpened(mSipProfile.getUriString()));
                if (!mSipManager.isOpened(mSipProfile.getUriString())) {
                    setupProfile(mSIPCredentials, true, null);
                    openResult = Boolean.toString(mSipManager.isOpened(mSipProfile.getUriString()));
                }
            } catch (SipException e) {
                // ignore exception
                LOG.trace("", e);
                openResult = "error";
            }
            // Milliseconds since setup last finished. For example, a call 1500 ms after setup
            // gives 1500, which is under 4000, so the method waits the full INIT_TIMEOUT_MS and
            // not only the remaining 2500.
            long diff = System.currentTimeMillis() - mSetupTimestamp;

            LOG.info("Calling a number using '" + mSipProfile.getUriString() + "' (open? " + openResult + "). " +
                    "Time since init = " + diff + "ms");

            if (diff < INIT_TIMEOUT_MS) {
                // The notification appears before the wait, so its hang-up action can cancel
                // during the pause.
                showNotification(mHeadsUpNotification, isHolding(), isSpeakerModeEnabled());
                try {
                    LOG.info("Sleeping for " + INIT_TIMEOUT_MS + " ms before proceeding with call in order to circumvent strange internal SipManager behavior");

                    // Checked before waiting as well, in case a cancel arrived earlier. A cancel
                    // returns true and sends CALL_ENDED, not ERROR.
                    if (mForceEnded) {
                        mForceEnded = false;
                        mPreparing = false;
                        localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_ENDED"));
                        hideNotification();
                        return true;
                    }

                    mWaiting = true;
                    // wait releases the monitor, so endCall, stop and the other synchronized
                    // methods can run meanwhile. endCall's notifyAll ends the wait early.
                    wait(INIT_TIMEOUT_MS);
                    mWaiting = false;

                    if (mForceEnded) {
                        mForceEnded = false;
                        mPreparing = false;
                        localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_ENDED"));
                        hideNotification();
                        return true;
                    }
                } catch (InterruptedException e) {
                    // An interrupt only ends the pause early, and the call then goes ahead.
                    LOG.trace("Interrupted while doing wait-for-open-SIP-profile-sleep", e);
                }
            } else {
                LOG.debug("Time since softphone initialization " + diff + "ms");
            }

            if (mSipAudioCall != null && mSipAudioCall.isInCall()) {
                LOG.warn("Not starting SIP call due to pre-existing SIP call");
                success = false;
            } else {
                // Final copies that the listener and the DTMF thread can capture.
                final Integer pauseCount = count2secPauses;
                final String prarmeterDtmf = dtmf;
                try {
                    // The callee URI uses the proxy address of the local profile. Number 12345
                    // with proxy host gives "sip:12345@host".
                    String sipnr = "sip:" + number + "@" + mSipProfile.getProxyAddress();
                    SipProfile peeredProfile = new SipProfile.Builder(sipnr).build();

                    mIsSpeakerMode = false;
                    mSipAudioCall = mSipManager.makeAudioCall(
                            mSipProfile,
                            peeredProfile,
                            new SipAudioCall.Listener() {
                                // Set by onCallEnded so that a later onError sends no ERROR
                                // broadcast.
                                private boolean callActivilyEnded = false;
                                private final long mStartOfCall = System.currentTimeMillis();

                                @Override
                                public void onCallEstablished(SipAudioCall call) {
                                    LOG.info("Softphone: onCallEstablished");
                                    super.onCallEstablished(call);

                                    call.startAudio();

                                    releaseMediaPlayer();

                                    // Sleeps 2000 ms per comma, so two commas give 4 s. Then for
                                    // each character, while the call is in progress, it plays a 90
                                    // ms local tone held for 100 ms and sends the digit. An
                                    // interrupt during the pause sleeps ends the thread through
                                    // the outer catch.
                                    dtmfThread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (prarmeterDtmf != null && pauseCount != null) { //send dtmf digits
                                                    if (!isInterrupted()) {
                                                        for (int i = 0; i < pauseCount; i++) {
                                                            //before we send dtmf, wait 2 seconds for each comma
                                                            Thread.sleep(2000);
                                                        }
                                                        for (int i = 0; i < prarmeterDtmf.length(); i++) {
                                                            //send each dtmf code
                                                            if (call != null && call.isInCall()) {
                                                                if (!isInterrupted()) {
                                                                    try {
                                                                        // Each character is parsed on its own, so '7' gives
                                                                        // 7. Characters such as '*' or '#' throw
                                                                        // NumberFormatException and are skipped.
                                                                        int dtmfCode = Integer.parseInt("" + prarmeterDtmf.charAt(i));

                                                                        ToneGenerator tonegenerator = getToneGenerator();
                                                                        if (tonegenerator != null) {
                                                                            tonegenerator.stopTone();
                                                                            releaseMediaPlayer();
                                                                            tonegenerator.startTone(dtmfCode, 90);
                                                                            try {
                                                                                Thread.sleep(100);
                                                                            } catch (InterruptedException e1) {
                                                                                e1.printStackTrace();
                                                                            } finally {
                                                                                tonegenerator.release();
                                                                            }
                                                                        }

                                                                        call.sendDtmf(dtmfCode);

                                                                    } catch (NumberFormatException nex) {
                                                                        nex.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    dtmfThread.start();
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_ESTABLISHED"));
                                    mPreparing = false;
                                }

                                @Override
                                public void onCallBusy(SipAudioCall call) {
                                    LOG.info("Softphone: onCallBusy Locale.getDefault() = " + Locale.getDefault());
                                    super.onCallBusy(call);
                                    stopDTMFThread();

                                    boolean usingUkTone = isUk();
                                    if (!usingUkTone) {
                                        ToneGenerator tonegenerator = getToneGenerator();
                                        if (tonegenerator != null) {
                                            tonegenerator.stopTone();
                                            releaseMediaPlayer();
                                            tonegenerator.startTone(40, 4000);
                                            try {
                                                Thread.sleep(4010);
                                            } catch (InterruptedException e) {
                                                e.getStackTrace();
                                            } finally {
                                                tonegenerator.release();
                                            }
                                        }
                                    }

                                    mSipAudioCall = null;
                                    hideNotification();

                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_BUSY"));
                                    untrackSensor();
                                    mPreparing = false;

                                    if (usingUkTone) {
                                        LOG.info("Softphone: onCallBusy using mp3");
                                        // Loops until a later releaseMediaPlayer, for example from
                                        // endCall or stop.
                                        playBusyToneUK();
                                    }
                                }

                                @Override
                                public void onCallEnded(SipAudioCall call) {
                                    LOG.info("Softphone: onCallEnded");
                                    super.onCallEnded(call);
                                    stopDTMFThread();
                                    callActivilyEnded = true;
                                    mSipAudioCall = null;
                                    hideNotification();
                                    LOG.debug("Sip Softphone: on call ended hidden notification");
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_ENDED"));
                                    closeProfile();
                                    untrackSensor();
                                    mPreparing = false;
                                    releaseMediaPlayer();
                                }

                                @Override
                                public void onCalling(SipAudioCall call) {
                                    LOG.info("Softphone: onCalling Locale.getDefault() = " + Locale.getDefault());
                                    super.onCalling(call);
                                    mActiveCallStartTime = new Date();
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALLING"));
                                    mPreparing = false;
                                    playRingTone();
                                }

                                @Override
                                public void onCallHeld(SipAudioCall call) {
                                    LOG.info("Softphone: onCallHeld");
                                    super.onCallHeld(call);
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CALL_HELD"));
                                    mPreparing = false;
                                    releaseMediaPlayer();
                                }

                                @Override
                                public void onChanged(SipAudioCall call) {
                                    LOG.info("Softphone: onChanged");
                                    super.onChanged(call);
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.CHANGED"));
                                    mPreparing = false;
                                }

                                @Override
                                public void onError(SipAudioCall call, int errorCode, String errorMessage) {
                                    super.onError(call, errorCode, errorMessage);
                                    stopDTMFThread();
                                    LOG.error("SIPError making SIP-call: " + errorMessage);

                                    if (!callActivilyEnded) {
                                        localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.ERROR"));
                                    }

                                    hideNotification();
                                    untrackSensor();

                                    mPreparing = false;
                                    releaseMediaPlayer();
                                }

                                @Override
                                public void onReadyToCall(SipAudioCall call) {
                                    LOG.debug("Softphone: onReadyToCall");
                                    super.onReadyToCall(call);
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.READY_TO_CALL"));
                                    mPreparing = false;
                                }

                                @Override
                                public void onRinging(SipAudioCall call, SipProfile caller) {
                                    LOG.info("Softphone: onRinging");
                                    super.onRinging(call, caller);
                                    stopDTMFThread();
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.RINGING"));
                                    mPreparing = false;
                                }

                                @Override
                                public void onRingingBack(SipAudioCall call) {
                                    LOG.debug("Softphone: onRingingBack");
                                    super.onRingingBack(call);
                                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.RINGING_BACK"));
                                    mPreparing = false;
                                }
                            },
                            0
                    );

                    if (mSipAudioCall != null) {
                        // Applies the speaker mode that was reset to false just above to the new
                        // call.
                        mSipAudioCall.setSpeakerMode(mIsSpeakerMode);
                    }
                } catch (SipException ex) {
                    LOG.trace("Unable to start SIP call to a number, throws exception: ", ex);

                    localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.ERROR"));
                    if (mSipAudioCall != null) {
                        mSipAudioCall.close();
                    }
                    mSipAudioCall = null;
                    hideNotification();
                    untrackSensor();
                    success = false;
                } catch (ParseException pex) {
                    LOG.trace("Unable to parse SIP profile for a number, throws exception: ", pex);
                    hideNotification();
                    untrackSensor();
                    success = false;
                }
            }


            // Every failure after the wait ends here, as well as a call that was already in
            // progress.
            if (!success) {
                localBroadcastManager.sendBroadcast(new Intent("se.insatnet.android.softphone.ERROR"));
                untrackSensor();
            }
            // Cleared on every return from this point, even if no listener callback has arrived
            // yet.
            mPreparing = false;
            return success;
        }
        return false;
    }

    /**
     * Interrupts only a live thread and then forgets it. A finished thread stays referenced until
     * the next call replaces it.
     */
    private void stopDTMFThread() {
        if (dtmfThread != null && dtmfThread.isAlive()) {
            dtmfThread.interrupt();
            dtmfThread = null;
        }
    }

    @Override
    public synchronized String getTalkingTo() {
        return mTalkingTo;
    }

    /**
     * Builds the call notification with hang-up, speaker and hold actions and posts it as
     * foreground under id 20000, replacing the notice from showVoipNotice.
     */
    private void showNotification(boolean vibrate, boolean isHolding, boolean isSpeakerModeEnabled) {
        LOG.info("Show notification make service foreground");

        Intent startMainIntent = new Intent(getApplicationContext(), VoipActivity.class);
        PendingIntent startMainPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                100,
                startMainIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        Intent stopMediaPlayerIntent = new Intent(END_CALL);
        Intent switchToSpeakerMode = new Intent(TOGGLE_SPEAKER_MODE);
        Intent putCallOnHold = new Intent(TOGGLE_HOLD);
        // Limits each action intent to this package and attaches the instance token that the
        // receiver checks.
        for (Intent actionIntent : new Intent[]{stopMediaPlayerIntent, switchToSpeakerMode, putCallOnHold}) {
            actionIntent.setPackage(getPackageName());
            actionIntent.putExtra(EXTRA_ACTION_TOKEN, mActionToken);
        }

        // The three broadcasts share request code 100 but have different actions, so they remain
        // separate PendingIntents. FLAG_CANCEL_CURRENT replaces older ones with the current
        // extras.
        PendingIntent stopMediaPlayerPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, stopMediaPlayerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent setSpeakerModePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, switchToSpeakerMode, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent setHoldPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, putCallOnHold, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = NotificationUtils.getNotificationBuilder(getApplicationContext(), null)
                .setContentTitle(getString(R.string.voip))
                .setContentText(mTalkingTo)
                .setSmallIcon(R.drawable.ic_call_white_24dp);

        // Before Android M the labels show the current on or off state. From M on, the speaker
        // label names what a tap will do, so speaker on shows speaker_off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            builder.addAction(R.drawable.ic_call_end_white_24dp, getString(R.string.voip_call_end), stopMediaPlayerPendingIntent)
                    .addAction(R.drawable.ic_volume_up_white_24dp, isSpeakerModeEnabled ? getString(R.string.on) : getString(R.string.off), setSpeakerModePendingIntent)
                    .addAction(R.drawable.ic_pause_circle_outline_white_24dp, isHolding ? getString(R.string.on) : getString(R.string.off), setHoldPendingIntent);
        } else {
            builder.addAction(R.drawable.ic_call_end_white_24dp, getString(R.string.hang_up), stopMediaPlayerPendingIntent)
                    .addAction(R.drawable.ic_volume_up_white_24dp, getString(isSpeakerModeEnabled ? R.string.speaker_off : R.string.speaker_on), setSpeakerModePendingIntent)
                    .addAction(R.drawable.ic_pause_circle_outline_white_24dp, getString(R.string.hold) + " " + (isHolding ? getString(R.string.on) : getString(R.string.off)), setHoldPendingIntent);
        }

        // Dismissing the notification sends END_CALL and ends the call. Tapping it opens
        // VoipActivity.
        builder.setDeleteIntent(stopMediaPlayerPendingIntent)
                .setContentIntent(startMainPendingIntent)
                .setPriority(Notification.PRIORITY_MAX);
        // The heads-up flag only adds an empty vibration pattern. Maximum priority applies either
        // way.
        if (vibrate) {
            builder.setVibrate(new long[0]);
        }

        final Notification not = builder.build();

        startForeground(20000, not);
    }

    /**
     * Leaves the foreground and removes the notification, including the showVoipNotice one on
     * Android O and later.
     */
    private void hideNotification() {
        LOG.info("Hide notification...");
        stopForeground(true);
    }

    @Override
    public void clearAllProfiles() {
        try {
            if (mSipProfileDatabase == null || mSipManager == null) {
                return;
            }
            List<String> profiles = mSipProfileDatabase.listProfiles();
            for (String profileName : profiles) {
                try {
                    mSipManager.close(profileName);
                } catch (IllegalArgumentException e) {
                    //Profile probably not opened in SipManager
                    LOG.trace("SIP profile '" + profileName + "' was not found in SipManager", e);
                } catch (SipException e) {
                    LOG.trace("Unable to close SIP profile '" + profileName + "'", e);
                }
                mSipProfileDatabase.removeProfile(profileName);
            }
        } catch (Exception e) {
            LOG.trace("SIP failed closing profiles", e);
        }
    }


    /**
     * Applies the same rule as setSpeaker when a call starts: speaker mode turns the proximity
     * sensor off, and earpiece mode turns it on.
     */
    private void startTrackingSensor() {
        if (isSpeakerModeEnabled()) {
            sensorHandler.unregisterSensor();
        } else {
            sensorHandler.registerSensor();
        }
    }

    private void untrackSensor() {
        sensorHandler.unregisterSensor();
    }

    private void insertCDR(String message, int duration, long sipstarttime) {
    }
}
