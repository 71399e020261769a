/*
 * Receives Firebase data messages, turns each into a push notice and, for a logged-in account,
 * sends an in-app local broadcast and posts or cancels system notifications. onMessageReceived
 * hands the data map to showNotification, which parses the Data entry, clears a session on a read
 * notice, wraps the notice in NotificationData and routes it by PushNoticeType to the agent, chat,
 * reachable, voicemail or generic builder. Chat notices are kept per session key in the static
 * mSessionMessages map, so one inbox-style notification per session can list them all. Reachable
 * and chat notifications are posted from a Glide avatar load that runs on the main looper, once
 * the avatar or a fallback icon has been set.
 */
package se.valtatix.android.otg.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.shared.utils.APIClientUtils;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.AgentPushNoticeDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.tpn.AbstractPushNotice;
import se.valtatix.api.internal.tpn.AgentPushNotice;
import se.valtatix.api.internal.tpn.ChatMessageReadNotice;
import se.valtatix.api.internal.tpn.ChatNewMessageNotice;
import se.valtatix.api.internal.tpn.PushNoticeType;

@SuppressWarnings("lint")
public class GcmService extends FirebaseMessagingService {

    private static final Logger LOG = LoggerFactory.getLogger(GcmService.class);

    public static final String KEY_TEXT_REPLY = "key_text_reply";
    public static final String CHAT_SESSION = "CHAT_SESSION";
    public static final String AGENT_CHANNEL = "AGENT_CHANNEL";
    public static final String GCM_INTENT = "GCM";
    public static final String ENTITY_KEY = "EntityKey";
    private static final String GCM_MESSAGE_PARAM_BADGE = "Badge";
    private static final String GCM_MESSAGE_PARAM_DATA = "Data";

    /**
     * Chat notices per session key, in arrival order, so the last element is the newest.
     * addMessage fills it, removeMessage drops a whole session when its read notice arrives, and
     * showChatNotification reads it to build the inbox lines and the reply target.
     */
    public static Map<String, List<AbstractPushNotice>> mSessionMessages = new ConcurrentHashMap<>();

    /**
     * The last chat notification built for each notification id; a late avatar load of an earlier
     * one is not posted over it.
     */
    private static final Map<Integer, Notification> sLatestChatNotifications = new ConcurrentHashMap<>();

    private NotificationManager mNotificationManager;
    /**
     * Request code for createPushNoticeIntent, raised on each call. PendingIntents with the same
     * request code and an equal intent (same action, component and data; extras are not compared)
     * are one PendingIntent, so a fresh code keeps FLAG_UPDATE_CURRENT from rewriting the extras
     * of an earlier notification's intent.
     */
    public static int counter = 0;

    /**
     * Null notices and notices without a message key or session key are ignored. The first notice
     * of a session creates its list; later ones are appended at the end, which is where
     * showChatNotification takes the newest message from.
     */
    public static void addMessage(ChatNewMessageNotice cNotice) {
        if (cNotice == null || cNotice.getMessageKey() == null) {
            return;
        }

        String sessionKey = cNotice.getSessionKey();
        if (sessionKey == null || cNotice.getMessageKey() == null) {
            return;
        }

        if (mSessionMessages.containsKey(cNotice.getSessionKey())) {
            mSessionMessages.get(cNotice.getSessionKey()).add(cNotice);
        } else {
            List<AbstractPushNotice> messages = new LinkedList<AbstractPushNotice>();
            messages.add(0, cNotice);
            mSessionMessages.put(sessionKey, messages);
        }
    }

    /**
     * Depends on mNotificationManager, which showNotification assigns just before calling this, so
     * this must not run before that assignment.
     */
    private void removeMessage(ChatMessageReadNotice mNotice) {
        if (mNotice.getSessionKey() == null){
            return;
        }
        String sessionKey = mNotice.getSessionKey();
        if (mSessionMessages.containsKey(sessionKey)) {
            mSessionMessages.remove(sessionKey);
        }
        // The offset here has to match the id that showChatNotification posts with, which is
        // notificationData.notificationId plus the session id; otherwise the cancel misses.
        Integer notificationId = NotificationUtils.NOTIFICATION_CHAT_ID + ChatSessionEntityKey.fromString(mNotice.getSessionKey()).getId();
        mNotificationManager.cancel(notificationId);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is used; the Data and Badge entries are read from this map.
        Map data = message.getData();
        showNotification(data);
    }

    /**
     * Returns without a broadcast or a notification when there is no account or no logged-in key.
     * A payload with no parsable Data entry is reported to Crashlytics with its raw Data string
     * and then dropped.
     */
    private void showNotification(Map payload) {
        if (NotificationUtils.getAccount(this) == null) {
            return;
        }
        //check that there is a key/login
        if (ValtatixApplication.getLoggedInKey() == null){
            return;
        }
        AbstractPushNotice pushNotice = null;
        String strPayload = null;
        if (payload.containsKey(GCM_MESSAGE_PARAM_DATA)) {
           strPayload = (String) payload.get(GCM_MESSAGE_PARAM_DATA);
            pushNotice = AbstractPushNotice.parse(strPayload);
        }
        if (pushNotice == null) {
            strPayload = payload.containsKey(GCM_MESSAGE_PARAM_DATA) ? (String) payload.get(GCM_MESSAGE_PARAM_DATA) : null;
            Crashlytics.logException(new RuntimeException("Could not parse pushNotice from payload. Data: " + strPayload));
            return;
        }
        // Assigned here, before removeMessage and the show methods use it.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (pushNotice instanceof ChatMessageReadNotice) {
            removeMessage((ChatMessageReadNotice) pushNotice);
        }
        // Called before NotificationData is created and before the show methods read
        // getAlertMessage() from the notice.
        NotificationUtils.setAlertmessageOnNotification(pushNotice, payload);
        String badgeString = (String) payload.get(GCM_MESSAGE_PARAM_BADGE);
        // The Badge entry is optional; a null badge means the notification intents carry no Badge
        // extra.
        Badge badge = badgeString != null ? Badge.fromJson(badgeString): null;

        APIClient apiClient = APIClientUtils.tryGetAPIClient(this);
        boolean alert = NotificationUtils.isAlertTurnedOn(this);
        NotificationData notificationData = null;
        if (pushNotice != null) {
            notificationData = new NotificationData(pushNotice, this, apiClient, badge);
        }
        if (pushNotice.getType() == PushNoticeType.AGENT_NEW_MESSAGE) {
            LOG.debug("pushnoticetype = agent  showNotification: " + notificationData.showNotification + " silent: " + pushNotice.isSilent());
        }
        if (notificationData != null) {
            if (notificationData.showNotification) {
                // The local broadcast goes out whenever showNotification is set, even for silent
                // notices, because isSilent is only checked for the system notification below.
                Intent broadcastIntent = NotificationUtils.getBroadcastIntent(notificationData.messageType, badge, pushNotice, apiClient, this, (ValtatixApplication) getApplication());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            }
        }
        // A system notification needs both a non-silent notice and showNotification in
        // NotificationData.
        if (pushNotice != null && !pushNotice.isSilent() && notificationData.showNotification) {
            LOG.debug("GCM show notification");
            // The channel is set up before any builder below asks NotificationUtils for a channel
            // id.
            NotificationUtils.initChannel(getApplicationContext(), mNotificationManager);

            if (pushNotice.getType() == PushNoticeType.AGENT_NEW_MESSAGE) {
                LOG.debug("pushnoticetype = agent");
                if (pushNotice instanceof AgentPushNotice) {
                    AgentPushNoticeDTO apnD = ((AgentPushNotice) pushNotice).getDTO();
                    showAgentChatNotification(this, mNotificationManager, apnD);
                }
            } else if (pushNotice.getType() == PushNoticeType.CHAT_NEW_MESSAGE) {
                ChatNewMessageNotice cNotice = (ChatNewMessageNotice) pushNotice;
                // A chat notice without a session key stops here, after its broadcast has already
                // been sent.
                if (cNotice.getSessionKey() == null){
                    return;
                }

                String sessionKey = cNotice.getSessionKey();
                // May be null when addMessage was never called for this session;
                // showChatNotification then adds no reply action and no inbox lines, and uses an
                // offset of 0.
                List<AbstractPushNotice> messages = mSessionMessages.get(sessionKey);
                String type = PushNoticeType.CHAT_NEW_MESSAGE.getText();
                showChatNotification(this, mNotificationManager, notificationData, type, messages, badge, alert, sessionKey);
            } else if (pushNotice.getType() == PushNoticeType.REACHABLE) {
                showReachableNotification(this, mNotificationManager, notificationData, badge, alert);
            } else {
                // voicemail notices get their own notification when not roaming
                if (Utils.isNetworkRoaming(getApplicationContext()) || pushNotice.getType() != PushNoticeType.VOICEMAIL) {
                    showNotification(this, mNotificationManager, notificationData, badge, alert);
                } else {
                    NotificationVMUtils.showVMNotification(this, mNotificationManager, notificationData.pushNotice, notificationData.contactDTO, notificationData.messageType, false, false, false);
                }
            }
        }
    }

    /**
     * Replaces any notification with the same id, but nothing is posted until the Glide callback
     * fires: the built notification only seeds the NotificationTarget, and the listener posts the
     * final one with the avatar or a fallback icon.
     */
    public static void showReachableNotification(final Context context, final NotificationManager notificationManager, final NotificationData notificationData, Badge badge, final boolean alert) {
        notificationManager.cancel(notificationData.notificationId);
        String shortMessage = notificationData.pushNotice.getAlertMessage();
        // The tap intent opens the app's startup activity with the notice type, entity key, badge
        // and alert text as extras.
        final PendingIntent resultPendingIntent = createPushNoticeIntent(context, notificationData.messageType,
                                                                         notificationData.key, notificationData.pushNotice,
                                                                         badge, shortMessage);

        final NotificationCompat.Builder notificationBuilder = NotificationUtils.getNotificationBuilder(context, NotificationUtils.getChannelFromPushNotice(notificationData.pushNotice));

        notificationBuilder.setSmallIcon(notificationData.smallIconResource);
        notificationBuilder.setContentTitle(notificationData.messageType);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setContentText(shortMessage);
        // With alert off no defaults are set, so the notification comes without default sound or
        // vibration.
        notificationBuilder.setDefaults(alert ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : 0);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultPendingIntent);
        final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_title_text_iconview);

        view.setTextViewText(R.id.remoteview_notification_headline, notificationData.messageType);
        view.setTextViewText(R.id.remoteview_notification_short_message, shortMessage);

        Drawable defaultDrawable = ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_person_notification, ContextCompat.getColor(context, R.color.app_dark_icon));
        // A person icon in the dark icon colour is the large icon in the first build, before the
        // avatar load finishes.
        notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(defaultDrawable));
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(shortMessage));

        final Notification notification = notificationBuilder.build();

        final NotificationTarget notificationTarget = new NotificationTarget(
                context, R.id.remoteview_notification_icon, view, notification,  notificationData.notificationId
        );

        // Glide's into() must run on the main thread, which is why the load is wrapped in a
        // Runnable and posted to the main looper.
        Runnable runnable = () -> {
            NotificationTarget target = GlideApp
                    .with(context.getApplicationContext())
                    .asBitmap()
                    .circleCrop()
                    .dontAnimate()
                    .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAvatarURL(notificationData.contactDTO)))
                    .listener(new RequestListener<Bitmap>() {
                                  @Override
                                  public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean fromCache) {
                                      // On a failed avatar load, the contact's no-avatar image is
                                      // used when a contact is known; otherwise a grey person icon
                                      // is used.
                                      if (notificationData.contactDTO != null){
                                          notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, notificationData.contactDTO)));
                                      } else {
                                          Drawable drawable = ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_person_notification, ContextCompat.getColor(context, R.color.app_dark_grey));
                                          notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(drawable));
                                      }
                                      notificationManager.notify(notificationData.notificationId, notificationBuilder.build());
                                      // Returning true tells Glide the listener has handled the
                                      // result, so the NotificationTarget is not updated by Glide;
                                      // posting happens only through the notify call above.
                                      return true;
                                  }

                                  @Override
                                  public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                      notificationBuilder.setLargeIcon(resource);
                                      notificationManager.notify(notificationData.notificationId, notificationBuilder.build());
                                      return true;
                                  }
                              }
                    ).into(notificationTarget);

        };

        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Posts at once, with no avatar load. The large icon comes from NotificationData when it has
     * one, otherwise the notification has no large icon.
     */
    public static void showNotification(final Context context, final NotificationManager notificationManager, final NotificationData notificationData, Badge badge, final boolean alert) {
        notificationManager.cancel(notificationData.notificationId);
        String shortMessage = notificationData.pushNotice.getAlertMessage();
        final PendingIntent resultPendingIntent = createPushNoticeIntent(context, notificationData.messageType,
                                                                         notificationData.key, notificationData.pushNotice,
                                                                         badge, shortMessage);

        final NotificationCompat.Builder notificationBuilder = NotificationUtils.getNotificationBuilder(context, NotificationUtils.getChannelFromPushNotice(notificationData.pushNotice));

        notificationBuilder.setSmallIcon(notificationData.smallIconResource);
        if (notificationData.largeIcon != null) {
            Drawable bitmap = notificationData.largeIcon;
            notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(bitmap));
        }
        notificationBuilder.setContentTitle(notificationData.messageType);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setContentText(shortMessage);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(shortMessage));
        notificationBuilder.setDefaults(alert ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : 0);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationData.notificationId, notification);
    }


    /**
     * Posts one notification per agent chat session, using the raw session id as its notification
     * id; tapping it opens ChatMessagesActivity with the session and channel DTOs as extras.
     */
    public static void showAgentChatNotification(Context context, NotificationManager notificationManager, AgentPushNoticeDTO apnD) {
        int notificationId = apnD.getSessionDTO().getKey().getId();
        notificationManager.cancel(notificationId);
        String message = apnD.getMessageDTO().getMessage();
        Intent intent = new Intent();

        String pkgName = context.getPackageName();
        intent.setComponent(new ComponentName(pkgName, pkgName + ".features.chat.messages.ChatMessagesActivity"));
        intent.setAction("AAAACTIONNN!!!");
        intent.putExtra(GCM_INTENT, "GCM_INTENT");
        intent.putExtra(CHAT_SESSION, apnD.getSessionDTO());
        intent.putExtra(AGENT_CHANNEL, apnD.getChannelDTO());

        // Flags 0 with the session id as request code: if a matching PendingIntent already exists
        // for this session, it is returned as is, with the extras it was created with.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_forum_white_24dp);
        // The channel id is the enum name of AGENT_NEW_MESSAGE, not the notice type text that the
        // other builders go through.
        NotificationCompat.Builder notification = NotificationUtils.getNotificationBuilder(context, PushNoticeType.AGENT_NEW_MESSAGE.name());

        notification.setSmallIcon(R.drawable.ic_forum_white_24dp);
        notification.setLargeIcon(largeIcon);
        // The title is the session id, e.g. #42 for session 42.
        notification.setContentTitle("#" + apnD.getSessionDTO().getKey().getId());
        notification.setPriority(Notification.PRIORITY_DEFAULT);
        notification.setContentText(message);
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notification.setAutoCancel(true);
        notification.setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, notification.build());
    }


    /**
     * Builds the tap intent for reachable and generic notices. The action is the message type and
     * the extras carry the notice type text, entity key, optional badge and alert text.
     */
    private static PendingIntent createPushNoticeIntent(Context context, String messageType, String entityKey, AbstractPushNotice pushNotice, Badge badge, String message) {
        Intent intent = Utils.getStartupIntent(context);
        intent.setAction(messageType);
        intent.putExtra(GCM_INTENT, "GCM_INTENT");
        intent.putExtra("MessageType", pushNotice.getType().getText());
        intent.putExtra(ENTITY_KEY, entityKey);
        LOG.debug("GCM showNotification");
        if (badge != null){
            intent.putExtra("Badge", badge);
        }
        intent.putExtra("Message", message);
        // counter++ gives each call its own request code, so FLAG_UPDATE_CURRENT only ever updates
        // this notification's own intent.
        return PendingIntent.getActivity(context, counter++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds one inbox-style notification per chat session under id
     * notificationData.notificationId plus the session id; for example, a base id of 1000 and
     * session id 42 give 1042. The avatar is loaded asynchronously, and only the newest build for
     * that id is posted.
     */
    @SuppressLint("NewApi")
    public static void showChatNotification(Context context, NotificationManager notificationManager, final NotificationData notificationData, String type, List<AbstractPushNotice> messages, Badge badge, final boolean alert, String chatSessionKey) {

        try {

            Intent intent = new Intent();
            String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, packageName + ".features.chat.messages.ChatMessagesActivity"));

            PendingIntent resultPendingIntent = null;
            NotificationCompat.Action action = null;
            // Stays 0 when the type is not a chat message, the list is null or there is no session
            // key, so the base id is used alone.
            Integer notId = 0;
            String replyMessageId = "";

            if ((type.equals(PushNoticeType.CHAT_NEW_MESSAGE.getText())) && (messages != null)) {

                if (chatSessionKey != null) {
                    notId = ChatSessionEntityKey.fromString(chatSessionKey).getId();

                    // Direct reply with RemoteInput is only offered from API 24 up.
                    if (Build.VERSION.SDK_INT > 23) {
                        if (messages != null && messages.size() > 0) {
                            // The reply targets the newest message, which is the last element
                            // because addMessage appends. The cast relies on the list holding only
                            // ChatNewMessageNotice entries, as addMessage stores.
                            replyMessageId = ((ChatNewMessageNotice) messages.get(messages.size() - 1)).getMessageKey();
                        } else {
                            replyMessageId = "";
                        }


                        // Reply button and its intent
                        Intent replyIntent = new Intent(context, GCMActionReceiver.class);
                        replyIntent.setAction("reply");

                        replyIntent.putExtra("sessionid", chatSessionKey);
                        replyIntent.putExtra("messageid", replyMessageId);


                        // The session id is the request code, so FLAG_CANCEL_CURRENT only
                        // replaces the reply PendingIntent of the same session.
                        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, notId, replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        String replyLabel = context.getResources().getString(R.string.reply_label);

                        //Key for the string that's delivered in the action's intent
                        RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY).setLabel(replyLabel).build();

                        // The typed text comes back in the reply broadcast under KEY_TEXT_REPLY.
                        action = new NotificationCompat.Action.Builder(R.drawable.ic_send_white_24dp, context.getString(R.string.reply_label), replyPendingIntent).addRemoteInput(remoteInput).build();
                    }

                }
            }

            // Cancels the earlier notification of this session before a new one is built under the
            // same id.
            notificationManager.cancel(notificationData.notificationId + notId);
            intent.setAction("AAAACTIONNN!!!");
            intent.putExtra(GCM_INTENT, "GCM_INTENT");
            intent.putExtra("MessageType", type);
            intent.putExtra("Message", notificationData.messageType);
            intent.putExtra(ENTITY_KEY, new String(chatSessionKey));
            if (badge != null) {
                intent.putExtra("Badge", badge);
            }

            // The session id is also the request code here, so FLAG_UPDATE_CURRENT refreshes the
            // extras of this session's existing open-chat intent.
            resultPendingIntent = PendingIntent.getActivity(context, notId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Sent when the user dismisses the notification, through setDeleteIntent below. It
            // shares the request code with the reply PendingIntent but has a different action, so
            // FLAG_CANCEL_CURRENT on one leaves the other alone.
            Intent cancelIntent = new Intent(context, GCMActionReceiver.class);
            cancelIntent.setAction("cancel");
            cancelIntent.putExtra("sessionid", chatSessionKey);
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            String title = "";
            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            if (messages != null) {
                // Each message with a non-null alert text adds one line. After the loop, title
                // holds the last of those texts.
                for (AbstractPushNotice msg : messages) {
                    if (msg.getAlertMessage() != null) {
                        title = msg.getAlertMessage();

                        if (!title.isEmpty()) {
                            if (title.contains("- ")) {
                                // Keeps the text after the first "- ", including the leading
                                // space: "Sender - Hello" has "- " at index 7, so substring(8)
                                // gives " Hello".
                                inbox.addLine(title.substring(title.indexOf("- ") + 1));
                            } else {
                                inbox.addLine(title);
                            }
                        } else {
                            inbox.addLine(title);
                        }
                    }
                }
            }

            String msg = "";
            if ((type.equals(PushNoticeType.CHAT_NEW_MESSAGE.getText()))) {

                // Splits the last alert text at its last " - ": for "Sender - Hello",
                // lastIndexOf(" -") is 6, so the title becomes "Sender", and the text from index 8
                // gives " Hello" as the content.
                if (!title.isEmpty() && title.contains(" - ")) {
                    String sub1 = title.substring(0, title.lastIndexOf(" -"));
                    msg = title.substring(title.lastIndexOf("- ") + 1);
                    title = sub1;
                } else if (messages != null && messages.size() > 0) {
                    // Without " - ", the title is the text before the first ":" (for "Sender:
                    // Hello", "Sender"), while the content keeps the whole text.
                    msg = messages.get(messages.size() - 1).getAlertMessage();

                    if (msg.contains(":")) {
                        String sub1 = msg.substring(0, msg.indexOf(":"));
                        title = sub1;
                    } else {
                        title = msg;
                    }
                    msg = messages.get(messages.size() - 1).getAlertMessage();
                } else {
                    // When there are no messages, title and content are the same, possibly empty,
                    // string.
                    msg = title;
                }
            } else {
                msg = title;
            }

            final NotificationCompat.Builder notificationBuilder = NotificationUtils.getNotificationBuilder(context, NotificationUtils.getChannelFromPushNotice(notificationData.pushNotice));

            notificationBuilder.setSmallIcon(notificationData.smallIconResource);
            notificationBuilder.setStyle(inbox);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setDefaults(alert ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : 0);
            notificationBuilder.setDeleteIntent(cancelPendingIntent);

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(msg);

            if (action != null) {
                notificationBuilder.addAction(action);
                // The group is only set together with the reply action.
                notificationBuilder.setGroup(PushNoticeType.CHAT_NEW_MESSAGE.getText());
            }

            final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_title_text_iconview);
            view.setTextViewText(R.id.remoteview_notification_headline, title);
            view.setTextViewText(R.id.remoteview_notification_short_message, msg);
            if (notificationData.largeIcon != null) {
                Drawable bitmap = notificationData.largeIcon;
                // The NotificationData icon is only a first image; the avatar load below replaces
                // it.
                notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(bitmap));
            }

            final Notification notification = notificationBuilder.build();
            // Registered before the async load, so the callbacks below can compare by identity and
            // skip posting when a newer notification for the same id has been built in the
            // meantime.
            sLatestChatNotifications.put(notificationData.notificationId + notId, notification);

            final NotificationTarget notificationTarget = new NotificationTarget(
                    context, R.id.remoteview_notification_icon, view, notification,  notificationData.notificationId + notId
                    );

            // The lambda needs an effectively final copy, because notId is reassigned above.
            final Integer finalNotId = notId;
            Runnable runnable = () -> {

                NotificationTarget target = GlideApp
                        .with(context.getApplicationContext())
                        .asBitmap()
                        .circleCrop()
                        .load(GlideHelper.getGlideURLWithAuthorization(ValtatixApplication.getAPIClient().getAvatarURL(notificationData.contactDTO)))
                        .listener(
                                new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean fromCache) {
                                        if (notificationData.contactDTO != null){
                                            notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(ImageHelperUtils.getImageForContactWithoutAvatarResource(context, notificationData.contactDTO)));
                                        } else {
                                            Drawable drawable = ImageHelperUtils.getDrawableInColor(context, R.drawable.ic_account_circle_white_48dp, ContextCompat.getColor(context, R.color.app_dark_grey));
                                            notificationBuilder.setLargeIcon(ImageHelperUtils.getBitmapFromDrawable(drawable));
                                        }
                                        // Posts only if this build is still the latest for its id,
                                        // so a slow load cannot show older content over newer
                                        // messages.
                                        if (sLatestChatNotifications.get(notificationData.notificationId + finalNotId) == notification) {
                                            notificationManager.notify(notificationData.notificationId + finalNotId, notificationBuilder.build());
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        notificationBuilder.setLargeIcon(resource);
                                        if (sLatestChatNotifications.get(notificationData.notificationId + finalNotId) == notification) {
                                            notificationManager.notify(notificationData.notificationId + finalNotId, notificationBuilder.build());
                                        }
                                        return true;
                                    }
                                }
                        ).into(notificationTarget);
            };

            new Handler(Looper.getMainLooper()).post(runnable);

        } catch (Exception ex) {
            LOG.trace("", ex);
        }
    }
}
