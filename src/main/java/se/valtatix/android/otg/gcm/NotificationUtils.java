/*
 * Shared helpers for the push-notification path. They create the app's notification channels on
 * Android O and later, map a push notice's type to a channel id, find contacts for notices in the
 * API client's cache, and build the broadcast intent that carries badge counts and, for
 * call-contact notices, a hidden contact. A channel's importance comes from the existing channel
 * or, when the channel is first created, from the user's sound-and-vibration setting. On O and
 * later, a notification posted to a channel that does not exist is not shown, so initChannel has
 * to run first. The static notificationCounter is mutable state shared with NotificationData,
 * which increments it for each last-queue-member notice.
 */
package se.valtatix.android.otg.gcm;

import android.Manifest;
import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.contact.ContactManager;
import se.valtatix.android.otg.features.settings.SQLiteUserSettingsHandler;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.shared.utils.AccountException;
import se.valtatix.android.otg.shared.utils.AccountUtils;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.tpn.AbstractPushNotice;
import se.valtatix.api.internal.tpn.CallContactNotice;

public class NotificationUtils {
    /**
     * Key in the raw push data map whose value becomes a notice's alert message when the notice
     * has none.
     */
    private static final String GCM_MESSAGE_PARAM_ALERT_MESSAGE = "AlertMessage";

    /**
     * Android identifies channels by these ids. Changing an id creates a separate channel, and the
     * user's settings for the old id are not carried over.
     */
    public static final String CHANNEL_MISSED_CALL_ID = "MISSED_CALL";
    public static final String CHANNEL_DEFAULT_ID = "DEFAULT";
    /**
     * This is a separate id from the missed-call channel.
     */
    public static final String CHANNEL_VOIP_ID = "VOIP";
    public static final String CHANNEL_CALL_OPTIONS_SERVICE_ID = "CALLWIDGET";

    public static final String CHANNEL_CHAT_ID = "CHAT";
    public static final String CHANNEL_VOICEMAIL_ID = "VOICEMAIL";
    public static final String CHANNEL_AGENT_NEW_MESSAGE_ID = "AGENT_NEW_MESSAGE";
    public static final String CHANNEL_SHARED_VOICEMAIL_ID = "SHARED VOICEMAIL";
    public static final String CHANNEL_NOTIFY_ME_ID = "NOTIFY ME";
    public static final String CHANNEL_LAST_QUEUEMEMBER_ID = "LAST QUEUEMEMBER";

    /**
     * Channel names are the labels Android shows in the app's notification settings; renaming one
     * keeps the channel and its settings.
     */
    private static final String CHANNEL_DEFAULT_NAME = "Default";
    private static final CharSequence CHANNEL_CHAT_NAME = "Chat";
    private static final CharSequence CHANNEL_VOICEMAIL_NAME = "Voicemail";
    private static final CharSequence CHANNEL_SHARED_VOICEMAIL_NAME = "Shared voicemail";
    private static final CharSequence CHANNEL_NOTIFY_ME_NAME = "Notify me";
    private static final CharSequence CHANNEL_LAST_QUEUEMEMBER_NAME = "Last queuemember logout";
    private static final CharSequence CHANNEL_MISSED_CALL_NAME = "Missed call";
    private static final CharSequence CHANNEL_VOIP_NAME = "VoIP";
    private static final CharSequence CHANNEL_CALL_OPTIONS_SERVICE_NAME = "Callwidget";
    private static final CharSequence CHANNEL_AGENT_NEW_MESSAGE_NAME = "AgentChannelNewMessage";

    /**
     * Action and extra keys of the broadcast intent built by getBroadcastIntent.
     */
    public static final String MESSAGE = "Message";
    public static final String MESSAGE_TYPE = "MessageType";
    public static final String CHAT_BADGE = "ChatBadge";
    public static final String VOICEMAIL_BADGE = "VoicemailBadge";
    public static final String TOTAL_BADGE = "TotalBadge";

    /**
     * Extra key for the hidden ContactDTO that getBroadcastIntent adds for call-contact notices.
     */
    public static final String CONTACT = "Contact";

    private static final Logger LOG = LoggerFactory.getLogger(NotificationUtils.class);
    /**
     * The counter below starts at 100, so it reaches this value only after 900 increments.
     */
    public static final int NOTIFICATION_CHAT_ID = 1000;

    /**
     * Incremented by NotificationData. The value lives only in memory, so it starts again at 100
     * in a new process.
     */
    public static int notificationCounter = 100;

    /**
     * Returns the contact of the cached extension that matches the number. It returns null when
     * the client is missing, the number is null or empty, no NumberDTO can be made from it, or no
     * extension matches.
     */
    public static ContactDTO getContactFromNumber(String number, APIClient apiClient) {
        ContactDTO contact = null;

        if(apiClient != null && number != null && !number.isEmpty()) {
            NumberDTO numberDTO = Utils.createNumberDTO(number, null);
            if(numberDTO != null) {
                ExtensionDTO extension = apiClient.getCache().getExtension(numberDTO);
                if (extension != null) {
                    contact = extension.getContact();
                }
            }
        }
        return contact;
    }

    /**
     * On a malformed or null string the exception is printed and null is returned, so callers get
     * a null key rather than an exception.
     */
    public static ExtensionEntityKey getExtensionEntityKeyFromString(String extensionEntityKeyString) {
        ExtensionEntityKey entityKey = null;
        try {
            entityKey = ExtensionEntityKey.fromString(extensionEntityKeyString);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return entityKey;
    }

    /**
     * Same contract for chat-user keys: null on malformed or null input, with the stack trace
     * printed.
     */
    public static ChatUserEntityKey getChatUserEntityKeyFromString(String chatUserEntityKeyString) {
        ChatUserEntityKey entityKey = null;
        try {
            entityKey = ChatUserEntityKey.fromString(chatUserEntityKeyString);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return entityKey;
    }

    /**
     * Falls back to the default channel when no channel id is given; Android versions below O
     * ignore the channel id.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId) {
        NotificationCompat.Builder builder;
        if(channelId == null) {
            builder = new NotificationCompat.Builder(context, CHANNEL_DEFAULT_ID);
        } else {
            builder = new NotificationCompat.Builder(context, channelId);
        }
        return builder;
    }

    /**
     * Chooses the fallback importance for channels being created. If the default channel does not
     * exist yet, the user's sound-and-vibration setting decides: off gives IMPORTANCE_LOW, on
     * gives IMPORTANCE_DEFAULT. If the channel exists, an importance below DEFAULT, such as MIN or
     * LOW, maps to LOW, while DEFAULT or HIGH maps to DEFAULT.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static int getDefaultNotificationChannelType(NotificationManager notificationManager) {
        NotificationChannel defaultNotificationChannel = notificationManager.getNotificationChannel(CHANNEL_DEFAULT_ID);

        boolean isLowImportance = false;
        if(defaultNotificationChannel == null) {
            // Reading the settings or the logged-in key may throw; the error is logged,
            // isLowImportance stays false, and the result is IMPORTANCE_DEFAULT.
            try {
                UserSettings userSettings = ValtatixApplication.getUserSettings();
                isLowImportance = !userSettings.getSoundAndVibration(ValtatixApplication.getLoggedInKey());
            } catch (Exception e) {
                LOG.error("Could not fetch default setting from preference", e);
            }
        } else {
            // If the user has lowered the default channel, that choice carries over to channels
            // created later.
            isLowImportance = defaultNotificationChannel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT;
        }

        int importanceType;
        if(isLowImportance) {
            importanceType = NotificationManager.IMPORTANCE_LOW;
        } else {
            importanceType = NotificationManager.IMPORTANCE_DEFAULT;
        }

        return importanceType;
    }

    /**
     * An existing channel keeps its current importance, so recreating channels never overrides
     * what the user chose; the passed default applies only to channels that do not exist yet.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static int getDefaultImportanceForChannel(NotificationManager notificationManager, String channelId, int defaultImportance) {
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel != null) {
            return channel.getImportance();
        } else {
            return defaultImportance;
        }
    }

    /**
     * Builds all ten channels and registers them in one call; below O it does nothing, because
     * channels do not exist there. Running it again leaves the importance of existing channels
     * unchanged, since Android updates only the name and description of a channel that already
     * exists.
     */
    public static void initChannel(Context context, NotificationManager notificationManager) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Computed once and used as the fallback for the eight alert channels below.
            int defaultImportanceType = getDefaultNotificationChannelType(notificationManager);

            NotificationChannel defaultNotificationChannel = new NotificationChannel(CHANNEL_DEFAULT_ID, CHANNEL_DEFAULT_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_DEFAULT_ID, defaultImportanceType));
            defaultNotificationChannel.setDescription(context.getString(R.string.channel_default));
            defaultNotificationChannel.enableLights(true);

            NotificationChannel chatNotificationChannel = new NotificationChannel(CHANNEL_CHAT_ID, CHANNEL_CHAT_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_CHAT_ID, defaultImportanceType));
            chatNotificationChannel.setDescription(context.getString(R.string.channel_chat));
            chatNotificationChannel.enableLights(true);

            NotificationChannel voicemailNotificationChannel = new NotificationChannel(CHANNEL_VOICEMAIL_ID, CHANNEL_VOICEMAIL_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_VOICEMAIL_ID, defaultImportanceType));
            voicemailNotificationChannel.setDescription(context.getString(R.string.channel_voicemail));
            voicemailNotificationChannel.enableLights(true);

            NotificationChannel sharedVoicemailNotificationChannel = new NotificationChannel(CHANNEL_SHARED_VOICEMAIL_ID, CHANNEL_SHARED_VOICEMAIL_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_SHARED_VOICEMAIL_ID, defaultImportanceType));
            sharedVoicemailNotificationChannel.setDescription(context.getString(R.string.channel_shared_voicemail));
            sharedVoicemailNotificationChannel.enableLights(true);

            NotificationChannel notifyMeNotificationChannel = new NotificationChannel(CHANNEL_NOTIFY_ME_ID, CHANNEL_NOTIFY_ME_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_NOTIFY_ME_ID, defaultImportanceType));
            notifyMeNotificationChannel.setDescription(context.getString(R.string.channel_notify_me));
            notifyMeNotificationChannel.enableLights(true);

            NotificationChannel lastQueueMemberNotificationChannel = new NotificationChannel(CHANNEL_LAST_QUEUEMEMBER_ID, CHANNEL_LAST_QUEUEMEMBER_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_LAST_QUEUEMEMBER_ID, defaultImportanceType));
            lastQueueMemberNotificationChannel.setDescription(context.getString(R.string.channel_last_queuemember));
            lastQueueMemberNotificationChannel.enableLights(true);

            NotificationChannel missedCallNotificationChannel = new NotificationChannel(CHANNEL_MISSED_CALL_ID, CHANNEL_MISSED_CALL_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_MISSED_CALL_ID, defaultImportanceType));
            missedCallNotificationChannel.setDescription(context.getString(R.string.channel_missed_call_event));
            missedCallNotificationChannel.enableLights(true);

            NotificationChannel agentNewMessageNotificationChannel = new NotificationChannel(CHANNEL_AGENT_NEW_MESSAGE_ID, CHANNEL_AGENT_NEW_MESSAGE_NAME, getDefaultImportanceForChannel(notificationManager, CHANNEL_AGENT_NEW_MESSAGE_ID, defaultImportanceType));
            agentNewMessageNotificationChannel.setDescription(context.getString(R.string.channel_agent_channel_description));
            agentNewMessageNotificationChannel.enableLights(true);

            // The VoIP and call-widget channels are always created with low importance and lights
            // off, whatever the user's setting.
            NotificationChannel voipNotificationChannel = new NotificationChannel(CHANNEL_VOIP_ID, CHANNEL_VOIP_NAME, NotificationManager.IMPORTANCE_LOW);
            voipNotificationChannel.setDescription(context.getString(R.string.channel_voip));
            voipNotificationChannel.enableLights(false);

            final NotificationChannel callOptionsServiceChannel = new NotificationChannel(CHANNEL_CALL_OPTIONS_SERVICE_ID, CHANNEL_CALL_OPTIONS_SERVICE_NAME, NotificationManager.IMPORTANCE_LOW);
            callOptionsServiceChannel.setDescription(context.getString(R.string.channel_call_options_service));
            callOptionsServiceChannel.enableLights(false);

            final List<NotificationChannel> notificationChannels = new LinkedList<>();
            notificationChannels.add(defaultNotificationChannel);
            notificationChannels.add(chatNotificationChannel);
            notificationChannels.add(voicemailNotificationChannel);
            notificationChannels.add(agentNewMessageNotificationChannel);
            notificationChannels.add(sharedVoicemailNotificationChannel);
            notificationChannels.add(notifyMeNotificationChannel);
            notificationChannels.add(lastQueueMemberNotificationChannel);
            notificationChannels.add(missedCallNotificationChannel);
            notificationChannels.add(voipNotificationChannel);
            notificationChannels.add(callOptionsServiceChannel);
            // Channels are registered together. The VoIP channel has its own id, so its settings
            // do not change the missed-call channel.
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    /**
     * Builds a broadcast intent with action MESSAGE, the message type, and each badge count that
     * is non-null; receivers must expect any badge extra to be absent. For a CallContactNotice it
     * also builds a hidden contact from the notice, but only when write-contacts permission is
     * granted, an API client and a user extension key exist, and the stored par option time is
     * non-zero. It attaches that contact under CONTACT and adds it to the device contacts if not
     * already there.
     */
    public static Intent getBroadcastIntent(String messageType, Badge badge, AbstractPushNotice abstractPushNotice, APIClient apiClient, Context context, ValtatixApplication app) {
        Intent messageIntent = new Intent(MESSAGE);
        messageIntent.putExtra(MESSAGE_TYPE, messageType);
        if(badge != null && badge.getChatBadge() != null) {
            messageIntent.putExtra(CHAT_BADGE, badge.getChatBadge());
        }
        if(badge != null && badge.getVoicemailBadge() != null) {
            messageIntent.putExtra(VOICEMAIL_BADGE, badge.getVoicemailBadge());
        }
        if(badge != null && badge.getTotal() != null) {
            messageIntent.putExtra(TOTAL_BADGE, badge.getTotal());
        }

        // Any exception in the contact part is logged at trace level, and the intent is still
        // returned with the extras already added.
        try {
            ExtensionEntityKey extensionEntityKey = app.getUserExtensionEntityKey();
            if (abstractPushNotice instanceof CallContactNotice &&
                    PermissionsHelper.isPermissionGranted(context.getApplicationContext(), Manifest.permission.WRITE_CONTACTS) &&
                    apiClient != null && extensionEntityKey != null) {

                final SQLiteUserSettingsHandler settings = new SQLiteUserSettingsHandler(context.getApplicationContext());
                // A time of 0 skips the contact step completely, so no CONTACT extra is added.
                if(settings.getParOption(extensionEntityKey).getTime() != 0) {
                    //Create a "fake" contact from the pushnotice
                    CallContactNotice callContactNotice = (CallContactNotice) abstractPushNotice;
                    ContactDTO contactDTO = new ContactDTO();
                    if(callContactNotice.getNumber() != null) {
                        final String countryCodeFromContact;

                        // The country code comes from the logged-in extension's contact. If that
                        // extension, its contact or the code is missing, the number is built with
                        // a null country code instead. countryCodeFromContact is assigned only
                        // when the first two checks pass, which is why only the else branch reads
                        // it.
                        if (ValtatixApplication.getLoggedInExtension() == null
                                || ValtatixApplication.getLoggedInExtension().getContact() == null
                                || (countryCodeFromContact = Utils.getCountryCodeFromContact(ValtatixApplication.getLoggedInExtension().getContact())) == null) {

                            NumberDTO number = Utils.createNumberDTO(callContactNotice.getNumber(), null);
                            contactDTO.setFixed(number);
                        } else {
                            NumberDTO number = Utils.createNumberDTO(callContactNotice.getNumber(), countryCodeFromContact);
                            contactDTO.setFixed(number);
                        }
                    }
                    // Names are copied even when the notice has no number, so the contact may have
                    // no fixed number.
                    contactDTO.setFirstName(callContactNotice.getFirstname());
                    contactDTO.setLastName(callContactNotice.getLastname());
                    contactDTO.setCompanyName(callContactNotice.getCompanyname());
                    contactDTO.setType(ContactDTO.ContactDTOType.hidden);

                    messageIntent.putExtra(CONTACT, contactDTO);

                    // Without an account the contact still goes into the intent, but it is not
                    // added to the device contacts.
                    Account account = getAccount(context);
                    if(account != null) {
                        ContactManager.addPARContactIfNotExisting(context.getApplicationContext(), account, contactDTO);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.trace("Failed to handle CallContactNotice", ex);
        }

        return messageIntent;
    }

    /**
     * Returns null when AccountUtils throws AccountException; the stack trace is printed.
     */
    public static Account getAccount(Context context) {
        Account account = null;
        try {
            account = AccountUtils.getAccount(context.getApplicationContext());
        } catch (AccountException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Reports the sound-and-vibration setting of the logged-in user, read through the SQLite
     * settings handler.
     */
    public static boolean isAlertTurnedOn(Context context) {
        UserSettings userSettings = new SQLiteUserSettingsHandler(context.getApplicationContext());

        if(userSettings != null) {
            return userSettings.getSoundAndVibration(ValtatixApplication.getLoggedInKey());
        }
        return false;
    }

    /**
     * Copies the AlertMessage value from the push data only when the notice has no alert message
     * yet; a value already set on the notice wins. A null notice or a missing key changes nothing.
     * With a non-null notice, gcmData must not be null, and a value that is not a String throws
     * ClassCastException.
     */
    public static void setAlertmessageOnNotification(AbstractPushNotice abstractPushNotice, Map gcmData) {
        if(abstractPushNotice != null && gcmData.containsKey(GCM_MESSAGE_PARAM_ALERT_MESSAGE)) {
            String alertMessage = (String)gcmData.get(GCM_MESSAGE_PARAM_ALERT_MESSAGE);
            if(abstractPushNotice.getAlertMessage() == null) {
                abstractPushNotice.setAlertMessage(alertMessage);
            }
        }
    }

    /**
     * A null notice, or any type not listed here, falls back to the default channel. The VoIP and
     * call-widget channels are never chosen here.
     */
    public static String getChannelFromPushNotice(AbstractPushNotice abstractPushNotice) {
        String channel = CHANNEL_DEFAULT_ID;
        if(abstractPushNotice != null) {
            switch (abstractPushNotice.getType()) {
                case VOICEMAIL:
                    channel = CHANNEL_VOICEMAIL_ID;
                    break;
                case LAST_QUEUE_MEMBER:
                    channel = CHANNEL_LAST_QUEUEMEMBER_ID;
                    break;
                case REACHABLE:
                    channel = CHANNEL_NOTIFY_ME_ID;
                    break;
                case VOICEMAIL_SHARED:
                    channel = CHANNEL_SHARED_VOICEMAIL_ID;
                    break;
                case CHAT_NEW_MESSAGE:
                    channel = CHANNEL_CHAT_ID;
                    break;
                case MISSED_CALL:
                    channel = CHANNEL_MISSED_CALL_ID;
                    break;
                case AGENT_NEW_MESSAGE:
                    channel = CHANNEL_AGENT_NEW_MESSAGE_ID;
                    break;
            }
        }

        return channel;
    }
}
