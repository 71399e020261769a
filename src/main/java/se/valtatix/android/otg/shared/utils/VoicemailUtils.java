package se.valtatix.android.otg.shared.utils;

import java.util.List;

import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

/**
 * Counts unread messages in shared voicemail boxes.
 */
public class VoicemailUtils {

    /**
     * Sum of the unread messages over all the given voicemail boxes.
     */
    public static int getUnreadVoicemessageCount(List<VoicemailDTO> voicemails) {
        int count = 0;
        // A null list throws NullPointerException; an empty list gives 0.
        for (VoicemailDTO voicemail : voicemails) {
            count += getUnreadVoicemessageCount(voicemail);
        }
        return count;
    }

    /**
     * A box without a message list counts as having no unread messages.
     */
    public static int getUnreadVoicemessageCount(VoicemailDTO voicemail) {
        int count = 0;
        if (voicemail.getVoiceMessages() != null) {
            for (VoiceMessageDTO message : voicemail.getVoiceMessages()) {
                // Only the unread state counts; a message whose state is null is not counted.
                if (message.getVoiceMessageState() == VoiceMessageDTO.VoiceMessageState.unread) {
                    count++;
                }
            }
        }
        return count;
    }
}
