// Stands in for android.net.sip.SipAudioCall of the platform SIP API, which Android 15 no longer has.
// No SIP or RTP traffic: an outgoing call rings back at once and the peer answers ANSWER_DELAY_MS
// later; endCall() or peerHangsUp() ends it. The listener hears each step on the main looper.
package android.net.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipAudioCall {
    private static final Logger LOG = LoggerFactory.getLogger(SipAudioCall.class);
    // The platform's SipSession.State codes, which the app compares getState() against.
    private static final int READY_TO_CALL = 0;
    private static final int OUTGOING_CALL = 5;
    private static final int OUTGOING_CALL_RING_BACK = 6;
    private static final int IN_CALL = 8;
    private static final long ANSWER_DELAY_MS = 1000;
    private static final Set<SipAudioCall> sLiveCalls = ConcurrentHashMap.newKeySet();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Token of the steps that lead up to the answer, which close() calls off.
    private final Object mSetup = new Object();
    private Listener mListener;
    private volatile int mState = READY_TO_CALL;
    private boolean mOnHold;
    private boolean mMuted;

    SipAudioCall(Context context) {
        mContext = context;
    }

    void makeCall(SipProfile peerProfile, Listener listener) {
        LOG.info("Calling " + peerProfile.getUriString());
        mListener = listener;
        mState = OUTGOING_CALL;
        sLiveCalls.add(this);
        mHandler.postDelayed(() -> mListener.onCalling(this), mSetup, 0);
        mHandler.postDelayed(() -> {
            mState = OUTGOING_CALL_RING_BACK;
            mListener.onRingingBack(this);
        }, mSetup, 0);
        mHandler.postDelayed(() -> {
            mState = IN_CALL;
            mListener.onCallEstablished(this);
        }, mSetup, ANSWER_DELAY_MS);
    }

    /**
     * Not in the platform API: the far end hangs up every call in progress, whose listeners then
     * hear onCallEnded.
     */
    public static void peerHangsUp() {
        for (SipAudioCall call : sLiveCalls) {
            call.end();
        }
    }

    public void startAudio() {
        // No media stream: the call stays silent.
    }

    public void setSpeakerMode(boolean speakerMode) {
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerMode);
    }

    public void toggleMute() {
        mMuted = !mMuted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    /**
     * Only logged here, but the platform sends the tone on the call's audio stream.
     */
    public void sendDtmf(int code) {
        LOG.debug("DTMF " + code);
    }

    public boolean isInCall() {
        return mState == IN_CALL;
    }

    public boolean isOnHold() {
        return mOnHold;
    }

    public int getState() {
        return mState;
    }

    /**
     * The timeout is ignored here, but the platform waits up to that many seconds, or the SIP
     * default when it is zero or negative.
     */
    public void holdCall(int timeout) throws SipException {
        if (!isInCall()) {
            throw new SipException("Not in a call to hold call");
        }
        mOnHold = true;
        mHandler.post(() -> mListener.onCallHeld(this));
    }

    public void continueCall(int timeout) throws SipException {
        if (!isInCall()) {
            throw new SipException("Not in a call to continue call");
        }
        mOnHold = false;
        mHandler.post(() -> mListener.onCallEstablished(this));
    }

    public void endCall() throws SipException {
        end();
    }

    public void close() {
        mHandler.removeCallbacksAndMessages(mSetup);
        mState = READY_TO_CALL;
        mOnHold = false;
        sLiveCalls.remove(this);
    }

    private void end() {
        if (mState == READY_TO_CALL) {
            return;
        }
        close();
        mHandler.post(() -> mListener.onCallEnded(this));
    }

    public static class Listener {
        public void onReadyToCall(SipAudioCall call) {
            onChanged(call);
        }

        public void onCalling(SipAudioCall call) {
            onChanged(call);
        }

        public void onRinging(SipAudioCall call, SipProfile caller) {
            onChanged(call);
        }

        public void onRingingBack(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallEstablished(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallEnded(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallBusy(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallHeld(SipAudioCall call) {
            onChanged(call);
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }

        public void onChanged(SipAudioCall call) {
        }
    }
}
