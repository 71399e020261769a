/*
 * Turns one decoded push notice into what a notification needs: title text, icons, a notification
 * id, a related key and, where it can be found, the sender's contact. The constructor first sets
 * generic info icons, then picks a branch by the notice's runtime type, and each branch overwrites
 * those defaults. Contacts are found in the API client's cache, either by phone number or by an
 * extension or chat-user key, using helpers from NotificationUtils. NotificationUtils also
 * supplies the shared counter and the fixed chat id used for some notification ids. Chat notices
 * are also handed on to GcmService.
 */
package se.valtatix.android.otg.gcm;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.tpn.AbstractPushNotice;
import se.valtatix.api.internal.tpn.AgentPushNotice;
import se.valtatix.api.internal.tpn.CallContactNotice;
import se.valtatix.api.internal.tpn.CallNotice;
import se.valtatix.api.internal.tpn.ChatNewMessageNotice;
import se.valtatix.api.internal.tpn.LastQueueMemberNotice;
import se.valtatix.api.internal.tpn.MWINotice;
import se.valtatix.api.internal.tpn.MWISharedNotice;
import se.valtatix.api.internal.tpn.ReachableNotice;

public class NotificationData {
    /**
     * The notice this data was built from, kept as it was passed in.
     */
    public AbstractPushNotice pushNotice;
    public String messageType;
    public Drawable largeIcon;
    public int smallIconResource;
    /**
     * Becomes false only for unrecognised notice types that are not agent notices.
     */
    public boolean showNotification;
    /**
     * Android replaces a shown notification when another is posted with the same id. Fixed
     * per-type ids therefore collapse repeated notices of one type, while counter-based ids let
     * them stack.
     */
    public int notificationId;
    public String key;// Should be used in chat by sending session key and voicemail by storing voiceMessageEntityKey
    /**
     * Stays null when no API client is given, a key cannot be parsed, or no cached extension
     * matches.
     */
    public ContactDTO contactDTO;
    private static final Logger LOG = LoggerFactory.getLogger(NotificationData.class);

    /**
     * Fixed ids per notice type; the missed-call id is public so code outside this class can use
     * it.
     */
    private static int NOTIFICATION_REACHABLE_ID = 5;
    private static int NOTIFICATION_VM_SHARED_ID = 3;
    private static int NOTIFICATION_VM_ID = 2;
    public static int NOTIFICATION_MISSED_CALL_ID = 4;
    private static int NOTIFICATION_CALL_ID = 7;

    public NotificationData(AbstractPushNotice pushNotice, Context context, APIClient apiClient, Badge badge) {
        this.pushNotice = pushNotice;
        // Generic defaults, kept only by notice types that no branch below matches.
        smallIconResource = android.R.drawable.ic_dialog_info;
        largeIcon = context.getResources().getDrawable(R.drawable.ic_info_outline_white_24dp);
        showNotification = true;

        if(pushNotice instanceof CallNotice) {
            messageType = context.getString(R.string.gcm_new_missed_call);
            notificationId = NOTIFICATION_MISSED_CALL_ID;
            smallIconResource = R.drawable.ic_call_missed_white_24dp;
            largeIcon = null;
            contactDTO = NotificationUtils.getContactFromNumber(((CallNotice) pushNotice).getNumber(), apiClient);
        } else if (pushNotice instanceof CallContactNotice) {
            messageType = context.getString(R.string.gcm_new_call);
            notificationId = NOTIFICATION_CALL_ID;
            smallIconResource = R.drawable.ic_call_white_24dp;
            // Call-contact notices do no contact lookup and, unlike the other matched types, keep
            // a large icon.
            largeIcon = context.getResources().getDrawable(R.drawable.ic_call_white_24dp);
        } else if (pushNotice instanceof MWISharedNotice) {
            // This branch is checked before the MWINotice branch, so a shared notice that is also
            // an MWINotice still gets the shared text, id and voicemail key.
            messageType = context.getString(R.string.gcm_new_voicemail_shared);
            notificationId = NOTIFICATION_VM_SHARED_ID;
            smallIconResource = R.drawable.ic_voicemail_white_24dp;
            MWISharedNotice sharedNotice = (MWISharedNotice) pushNotice;
            key = sharedNotice.getVoicemailEntityKey();
            contactDTO = NotificationUtils.getContactFromNumber(sharedNotice.getLastCallerId(), apiClient);
            largeIcon = null;
        } else if(pushNotice instanceof MWINotice) {
            messageType = context.getString(R.string.gcm_new_voicemail);
            notificationId = NOTIFICATION_VM_ID;
            smallIconResource = R.drawable.ic_voicemail_white_24dp;
            largeIcon = null;
            contactDTO = NotificationUtils.getContactFromNumber(((MWINotice) pushNotice).getLastCallerId(), apiClient);
        } else if(pushNotice instanceof ReachableNotice) {
            messageType = context.getString(R.string.gcm_new_reachable);
            notificationId = NOTIFICATION_REACHABLE_ID;
            smallIconResource = R.drawable.ic_person_notification;
            largeIcon = null;
            // The extension key string is stored as the key and also parsed for the cache lookup;
            // if parsing fails, the helper returns null.
            key = ((ReachableNotice) pushNotice).getExtensionKey();
            if (apiClient != null) {
                ExtensionDTO extension = apiClient.getCache().getExtension(NotificationUtils.getExtensionEntityKeyFromString(key));
                if (extension != null) {
                    contactDTO = extension.getContact();
                }
            }
        } else if (pushNotice instanceof LastQueueMemberNotice) {
            messageType = context.getString(R.string.gcm_last_queue_member);
            // Each last-queue-member notice takes the next counter value (100, then 101, and so
            // on), so several can be shown at once instead of replacing each other.
            notificationId = NotificationUtils.notificationCounter++;
            smallIconResource = R.drawable.ic_warning_white_24dp;
            largeIcon = null;

            if (apiClient != null) {
                ExtensionDTO extension = apiClient.getCache().getExtension(NotificationUtils.getExtensionEntityKeyFromString(((LastQueueMemberNotice) pushNotice).getExtension()));
                if (extension != null) {
                    contactDTO = extension.getContact();
                }
            }
            key = ((LastQueueMemberNotice) pushNotice).getQueue();
        } else if (pushNotice instanceof ChatNewMessageNotice) {
            messageType = context.getString(R.string.gcm_new_chat_message);
            // All chat messages share one id, so a newer chat notification replaces the previous
            // one.
            notificationId = NotificationUtils.NOTIFICATION_CHAT_ID;
            smallIconResource = R.drawable.ic_chat_bubble_outline_white_24dp;

            if (apiClient != null) {
                ExtensionDTO extension = apiClient.getCache().getExtension(NotificationUtils.getChatUserEntityKeyFromString(((ChatNewMessageNotice) pushNotice).getSenderKey()));
                if (extension != null) {
                    contactDTO = extension.getContact();
                }
            }

            ChatNewMessageNotice chatNewMessageNotice = (ChatNewMessageNotice) pushNotice;
            key = chatNewMessageNotice.getSessionKey();

            // With a chat badge of 3 the title becomes "3 " followed by the plural new-messages
            // text; a badge of 1, or no badge, keeps the singular title.
            if (badge != null && badge.getChatBadge() != null && badge.getChatBadge() > 1) {
                messageType = badge.getChatBadge() + " " + context.getString(R.string.gcm_new_chat_messages);
            }

            String messageKey = chatNewMessageNotice.getMessageKey();
            // Only notices that carry both a session key and a message key are handed to
            // GcmService.
            if (key != null && messageKey != null) {
                GcmService.addMessage(chatNewMessageNotice);
            }
        } else {
            // Unmatched types keep the default info icons, a null message type and notification id
            // 0.
            showNotification = pushNotice instanceof AgentPushNotice;
        }
    }
}
