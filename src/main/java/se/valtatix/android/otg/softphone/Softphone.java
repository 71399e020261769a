package se.valtatix.android.otg.softphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.sip.SipManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementing class handles SIP calls through the device network using the SIP protocol
 *
 */
public abstract class Softphone extends Service {
	private static final Logger LOG = LoggerFactory.getLogger(Softphone.class);

	/**
	 * Static and shared by every instance; it is set by onCreate and onStartCommand and cleared in
	 * onDestroy.
	 */
	protected static boolean mSoftphoneStarted;

	public static final String ACTION_CALL_PREPARING = "se.insatnet.android.softphone.CALL_PREPARING";
	public static final String EXTRA_NEW_OUTGOING_CALL = "se.insatnet.android.SOFTPHONE_NEW_OUTGOING_CALL";
	public static final String ACTION_CALL_BUSY = "se.insatnet.android.softphone.CALL_BUSY";
	public static final String ACTION_CALLING = "se.insatnet.android.softphone.CALLING";
	public static final String ACTION_RINGING = "se.insatnet.android.softphone.RINGING";
	public static final String ACTION_CALL_ESTABLISHED = "se.insatnet.android.softphone.CALL_ESTABLISHED";
	public static final String ACTION_CALL_ENDED = "se.insatnet.android.softphone.CALL_ENDED";
	public static final String ACTION_ERROR = "se.insatnet.android.softphone.ERROR";
	public static final String ACTION_READY_TO_CALL = "se.insatnet.android.softphone.READY_TO_CALL";
	public static final String ACTION_CHANGED = "se.insatnet.android.softphone.CHANGED";
	public static final String ACTION_RINGING_BACK = "se.insatnet.android.softphone.RINGING_BACK";
	public static final String ACTION_HOLD_STATE_CHANGED = "se.insatnet.android.softphone.HOLD_STATE_CHANGE";
	public static final String ACTION_CALL_HELD = "se.insatnet.android.softphone.CALL_HELD";
	public static final String ACTION_SPEAKER_MODE_STATE_CHANGED = "se.insatnet.android.softphone.SPEAKER_MODE_STATE_CHANGE";

	private final IBinder mBinder = new SoftphoneBinder();

	@Override
	public IBinder onBind(final Intent intent) {
		return mBinder;
	}

	@Override
	public void onTaskRemoved(Intent intent) {
		super.onTaskRemoved(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Marked started on creation so a service that is only bound still reports as started.
		mSoftphoneStarted = true;
	}

	/**
	 * Class used for the client Binder.
	 */
	public class SoftphoneBinder extends Binder {
		public Softphone getService() {
			// Return this instance of Service so clients can call public methods
			return Softphone.this;
		}
	}

	@Override
	public void onDestroy() {
		// Cleared before stop(), so code running during teardown already sees the service as not
		// started.
		mSoftphoneStarted = false;

		// Subclasses release their SIP resources here before the framework destroys the service.
		stop();
		super.onDestroy();
	}

	/**
	 * @return true if the Softphone has been started correctly, false if not
	 */
	public static boolean isSoftphoneStarted() {
		return mSoftphoneStarted;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		mSoftphoneStarted = true;
		// Sticky, so the system recreates the service after killing it; onStartCommand may then be
		// called with a null intent, which is ignored here.
		return Service.START_STICKY;
	}

	/**
	 * @return TRUE if a call is "live"
	 */
	public abstract boolean isInCall();

	/**
	 * @return TRUE if a call is in progress
	 */
	public abstract boolean isCallInProgress();

	/**
	 * Toggles mute on the call
	 */
	public abstract boolean toggleMute();

	/**
	 * @return true if the call is muted
	 */
	public abstract boolean isMuted();

	/**
	 * Use a speaker for the call
	 */
	public abstract boolean setSpeaker(final boolean b);

	/**
	 * Erase a call
	 */
	public abstract void clearCall();

	/**
	 * End a call
	 */
	public abstract boolean endCall();

	/**
	 * Send DTMF
	 */
	public abstract void sendDtmf(final int code);

	/**
	 * @return a {@link Date} of when the call with the active session was negotiated, null if no session
	 */
	public abstract Date getCallStartTime();

	/**
	 * @return the URI of who we are talking to
	 */
	public abstract String getTalkingTo();

	/**
	 * Release resources
	 * Close profiles
	 */
	public abstract void stop();

	/**
	 * Put the current call on hold
	 */
	public abstract boolean holdCall();

	/**
	 * Take off the current call from hold
	 */
	public abstract boolean unholdCall();

	/**
	 * @return a boolean indicating whether the current call is on hold
	 */
	public abstract boolean isHolding();

	/**
	 * @return true if the current call (the active call)'s speaker mode is enabled, false if not
	 */
	public abstract boolean isSpeakerModeEnabled();

	/**
	 * @param sip SIP address of the destination
	 */
	public abstract boolean makeCall(final String sip);

	/**
	 * @return true if there is a call
	 */
	public abstract boolean hasCall();

	/**
	 * @param sipCredentials the credentials to setup the profile with
	 * @param singleCall should be true for registrations where single calls will be tried first, false for fully registering
	 * @param callback callback for the setup
	 */
	public abstract void setupProfile(SIPCredentials sipCredentials, boolean singleCall, Runnable callback);

	/**
	 * Shows a heads-up notification
	 */
	public abstract void showHeadsUpNotification();

	/**
	 * @return true if we have registered with a sip profile
	 */
	public abstract boolean hasProfile();

	/**
	 * Close a profile, perform necessary cleanup
	 */
	public abstract boolean closeProfile();

	/**
	 * @return true if {@link SipManager#isVoipSupported(android.content.Context)} and {@link SipManager#isApiSupported(Context)}
	 * and we are on Wifi as required.
	 */
	public static boolean isSupported(final Context context) {
		// Both the VoIP feature and the SIP API must be available; if either is missing, network
		// state is not checked.
		if(!SipManager.isVoipSupported(context) || !SipManager.isApiSupported(context)) {
			return false;
		}
		// When the platform allows SIP only over Wifi, support also depends on the current active
		// network.
		if(SipManager.isSipWifiOnly(context)) {
			final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = connManager.getActiveNetworkInfo();
			// No active network counts as unsupported; only a Wifi connection qualifies.
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return true;
	}

	/**
	 * Clear the cached profiles
	 */
	public abstract void clearAllProfiles();

}
