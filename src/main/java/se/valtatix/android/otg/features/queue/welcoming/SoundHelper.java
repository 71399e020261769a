/*
 * Converts between a profile's forwarding number and the PIN of the sound it plays, and looks up a
 * sound by that PIN. getNumberFromPin builds a number by putting PROFILESOUNDPREFIX in front of a
 * PIN, and getPIN recovers that PIN from a profile whose handling is PLAY_SOUND_AND_HANGUP.
 * getSound then maps the PIN to a SoundDTO in a given list.
 */
package se.valtatix.android.otg.features.queue.welcoming;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.SoundDTO;

public class SoundHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SoundHelper.class);
    // Forwarding numbers of profiles that play a sound are this prefix followed by the sound's PIN
    public static final String PROFILESOUNDPREFIX = "0046000000000";

    /**
     * Returns an empty string unless the profile's handling is PLAY_SOUND_AND_HANGUP; the
     * unconditional redirect's number is used when present, otherwise the plain redirect.
     */
    public static String getPIN(ProfileDTO profile) {
        String ret = "";
        QueueUtils.WelcomeHandlingMethod missedCallHandling = QueueUtils.getWelcomeHandlingMethodForProfile(profile);
        if (missedCallHandling == QueueUtils.WelcomeHandlingMethod.PLAY_SOUND_AND_HANGUP) {
            NumberDTO number = null;
            if (profile.getCallForwarding().getUnconditionalRedirect() != null && profile.getCallForwarding().getUnconditionalRedirect().getForwardingNumber() != null) {
                number = profile.getCallForwarding().getUnconditionalRedirect().getForwardingNumber();
            } else {
                number = profile.getCallForwarding().getRedirect();
            }


            if (number != null) {
                // Takes everything after the first 13 characters, the prefix length, without
                // comparing them; for example, the prefix followed by 1234 gives 1234.
                ret = number.getNumber().substring(PROFILESOUNDPREFIX.length());
            }

            LOG.debug("pin = " + ret);
        }

        return ret;

    }

    public static String getNumberFromPin(String pin) {
        return PROFILESOUNDPREFIX + pin;
    }

    /**
     * Linear search that returns the first sound whose recording PIN equals pinNumber exactly, or
     * null when none matches; equals is called on each sound's PIN.
     */
    public static SoundDTO getSound(String pinNumber, List<SoundDTO> soundDTOS) {

        LOG.debug("Searching for PIN=" + pinNumber);
        Iterator<SoundDTO> iterator = soundDTOS.iterator();
        while (iterator.hasNext()) {
            SoundDTO sd = iterator.next();
            LOG.debug("Name=" + sd.getName() + " PATH=" + sd.getPath() + " Desc=" + sd.getDescription() + " URL=" + sd.getPlaybackURL() + " PIN=" + sd.getRecordingPIN());
            if (sd.getRecordingPIN().equals(pinNumber)) {
                LOG.debug("Found it = " + sd.getName());
                return sd;
            }
        }
        return null;
    }
}
