// Stands in for android.net.sip.SipManager of the platform SIP API, which Android 15 no longer has.
// No SIP traffic: an opened profile counts as registered, and calls are played out by SipAudioCall.
package android.net.sip;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SipManager {
    // Open profiles live in the platform's SIP service, so they outlast one SipManager.
    private static final Set<String> sOpenedProfiles = ConcurrentHashMap.newKeySet();

    private final Context mContext;

    private SipManager(Context context) {
        mContext = context;
    }

    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    /**
     * Always true here, but the platform answers from the device's SIP feature.
     */
    public static boolean isApiSupported(Context context) {
        return true;
    }

    public static boolean isVoipSupported(Context context) {
        return true;
    }

    public static boolean isSipWifiOnly(Context context) {
        return false;
    }

    public void open(SipProfile localProfile) throws SipException {
        sOpenedProfiles.add(localProfile.getUriString());
    }

    public boolean isOpened(String localProfileUri) throws SipException {
        return sOpenedProfiles.contains(localProfileUri);
    }

    public void close(String localProfileUri) throws SipException {
        sOpenedProfiles.remove(localProfileUri);
    }

    public SipAudioCall makeAudioCall(SipProfile localProfile, SipProfile peerProfile,
                                      SipAudioCall.Listener listener, int timeout) throws SipException {
        SipAudioCall call = new SipAudioCall(mContext);
        call.makeCall(peerProfile, listener);
        return call;
    }
}
