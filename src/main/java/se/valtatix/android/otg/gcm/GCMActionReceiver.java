/*
 * Handles the actions of the app's chat and voice message notifications, choosing by the intent
 * action name without regard to case. Chat actions clear the session's entry from the static
 * GcmService.mSessionMessages map. A reply is sent through the API client with the typed text from
 * the notification's remote input. Voice message actions reach a running VoiceMessageService
 * through peekService, which returns a binder only once the service has been bound, so
 * startVoicemessagePlayer both starts and binds it. A tap on the body opens the app's startup
 * screen with the notice details.
 */
package se.valtatix.android.otg.gcm;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.module.voicemessageservice.VoiceMessageService;
import se.valtatix.android.otg.shared.utils.APIClientUtils;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.tpn.MWINotice;

public class GCMActionReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(GCMActionReceiver.class);

    @Override
    public void onReceive(final Context context, Intent intent) {
        LOG.debug("Got broadcast in action receiver: " + intent.getAction());
        String action = intent.getAction();

        // An unrecognised action falls through with no effect. For "cancel", an intent without a
        // session id also does nothing.
        if (action.equalsIgnoreCase("cancel")) {
            if (intent.hasExtra("sessionid")) {
                //This only works if the app is running, else we do not have the mSessionMessages inside GcmService
                GcmService.mSessionMessages.remove(intent.getStringExtra("sessionid"));
            }
        } else if (action.equalsIgnoreCase("reply")) {
            if (intent.hasExtra("sessionid")) {
                // Any exception thrown while building or sending the request is only trace-logged
                // below, without a toast.
                try {

                    final String sessionId = intent.getStringExtra("sessionid");
                    if (intent.hasExtra("messageid")) {
                        intent.getStringExtra("messageid");
                    }
                    final ChatSessionEntityKey key = ChatSessionEntityKey.fromString(sessionId);

                    // The sending user comes from the client key saved in preferences under
                    // GCM_PROPERTY_CLIENT_KEY.
                    AccountClientEntityKey userKey = AccountClientEntityKey.fromString(Utils.getPreferenceString(context.getApplicationContext(), "GCM_PROPERTY_CLIENT_KEY", null));
                    APIClient apiClient = APIClientUtils.tryGetAPIClient(context);
                    if (apiClient == null) {
                        Toast.makeText(context, context.getText(R.string.failed_sending_chat_message), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ChatMessageDTO message = new ChatMessageDTO();
                    // The text comes from the reply field of the notification's remote input; it
                    // is null when the intent carries no remote input results.
                    message.setMessage(getMessageText(intent));

                    apiClient.newChatMessage(key, userKey, message)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableSingleObserver<ChatMessageDTO>() {
                                @Override
                                public void onSuccess(ChatMessageDTO message) {
                                    // A null response is treated like a failure and only shows the
                                    // toast.
                                    if (message != null) {
                                        try {
                                            // The chat notification id is NOTIFICATION_CHAT_ID
                                            // plus the session key id, so a session with id 7
                                            // cancels NOTIFICATION_CHAT_ID + 7.
                                            int notificationId = NotificationUtils.NOTIFICATION_CHAT_ID + key.getId();
                                            //Cancel the notification
                                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.cancel(notificationId);

                                            //Remove message id from recived messages, to allow multiple message notifications after a reply
                                            if (sessionId != null && GcmService.mSessionMessages != null && GcmService.mSessionMessages.containsKey(sessionId)) {
                                                //This only works if the app is running, else we do not have the mSessionMessages inside GcmService
                                                GcmService.mSessionMessages.remove(sessionId);
                                            }
                                        } catch (Exception e) {
                                            LOG.trace("", e);
                                        }
                                    } else {
                                        Toast.makeText(context, context.getText(R.string.failed_sending_chat_message), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LOG.debug("Failed sending chat message", e);
                                    Toast.makeText(context, context.getText(R.string.failed_sending_chat_message), Toast.LENGTH_SHORT).show();
                                }
                            });

                } catch (Exception e) {
                    LOG.trace("", e);
                }
            }
        } else if (action.equalsIgnoreCase("play_voicemessage")) {
            // Play statistics are logged first, even when no player ends up starting.
            logStatisticsUsageForVoiceMessagePlayer(context, true, false);

            // When no bound player exists, one is started from the notice and its push creation
            // time, which defaults to 0 when missing. Otherwise the running player is stopped and,
            // if a notice came along, set up again for it instead of starting a second service.
            if (getVoiceMessagePlayerService(context) == null) {
                this.startVoicemessagePlayer(context, (MWINotice) intent.getSerializableExtra("mwinotice"), intent.getLongExtra("pushnoticecreatedtime", 0));
            } else {
                VoiceMessageService voiceMessagePlayerService = getVoiceMessagePlayerService(context);
                //Stop the current player if there is already one running
                voiceMessagePlayerService.stop();

                if (intent.getSerializableExtra("mwinotice") != null) {
                    voiceMessagePlayerService.setupClient((MWINotice) intent.getSerializableExtra("mwinotice"), intent.getLongExtra("pushnoticecreatedtime", 0));
                }
            }
        } else if (action.equalsIgnoreCase("stop_voicemessage")) {
            // The stop, speaker and cancel actions act only on a running player and do nothing
            // otherwise; cancel destroys the player rather than only stopping it.
            VoiceMessageService voiceMessagePlayerService = getVoiceMessagePlayerService(context);
            if (voiceMessagePlayerService != null) {
                voiceMessagePlayerService.stop();
            }
        } else if (action.equalsIgnoreCase("speaker_voicemessage")) {
            logStatisticsUsageForVoiceMessagePlayer(context, false, true);

            VoiceMessageService voiceMessagePlayerService = getVoiceMessagePlayerService(context);
            if (voiceMessagePlayerService != null) {
                voiceMessagePlayerService.toggleSpeaker();
            }
        } else if (action.equalsIgnoreCase("cancel_voicemessage")) {
            VoiceMessageService voiceMessagePlayerService = getVoiceMessagePlayerService(context);
            if (voiceMessagePlayerService != null) {
                voiceMessagePlayerService.destroy();
            }
        } else if (action.equalsIgnoreCase("clicked_voicemessage")) {

            VoiceMessageService voiceMessagePlayerService = getVoiceMessagePlayerService(context);
            if (voiceMessagePlayerService != null) {
                //Destroy the voicemessage player when "clicked" since its null'ed the app needs to do it if user clicks the entire body
                voiceMessagePlayerService.destroy();
            }
            // The intent must carry the notice. Its type text, the title as action, the entity key
            // and the alert message become extras of the startup intent.
            MWINotice mwiNotice = (MWINotice) intent.getSerializableExtra("mwinotice");

            String title = intent.getStringExtra("title");
            String key = intent.getStringExtra("key");
            String msgType = mwiNotice.getType().getText();
            Intent intentFragment = Utils.getStartupIntent(context);
            intentFragment.setAction(title);
            intentFragment.putExtra("GCM", "GCM_INTENT");
            intentFragment.putExtra("MessageType", msgType);
            intentFragment.putExtra("EntityKey", key);
            String messageText;
            LOG.info("clicked_voicemessage GCM showNotification");
            messageText = mwiNotice.getAlertMessage();
            intentFragment.putExtra("Message", messageText);
            // Takes the next request code from the shared GcmService.counter, so this
            // PendingIntent stays distinct from ones made with other codes and FLAG_UPDATE_CURRENT
            // does not overwrite their extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, GcmService.counter++, intentFragment, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // Sent right away, opening the startup screen as if the notification itself had
                // launched it.
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless an API client can be obtained and a notice is given.
     */
    private void startVoicemessagePlayer(Context context, MWINotice mwiNotice, long createdTime) {
        // Try get api-client, if success then start service
        if (APIClientUtils.tryGetAPIClient(context) != null) {
            if (mwiNotice != null) {
                Intent serviceIntent = new Intent(context, VoiceMessageService.class);
                serviceIntent.putExtra("VOICE_MESSAGE", mwiNotice);
                serviceIntent.putExtra("VOICE_MESSAGE_CREATED_TIME", createdTime);

                // From API 26 a service started while the app may be in the background must be
                // started as a foreground service, and the service then has to call
                // startForeground itself.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.getApplicationContext().startForegroundService(serviceIntent);
                } else {
                    context.getApplicationContext().startService(serviceIntent);
                }

                //bind to it to be able to run onBind
                context.getApplicationContext().bindService(serviceIntent, ValtatixApplication.getVoiceMessagePlayerServiceConnection(), Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Initialises Fabric with a Crashlytics kit if that has not happened yet, then logs the play
     * or speaker event. Any exception is printed and swallowed so that handling of the broadcast
     * continues.
     */
    private static void logStatisticsUsageForVoiceMessagePlayer(Context context, boolean play, boolean speaker) {
        try {
            if (!Fabric.isInitialized()) {
                Crashlytics crashlyticsKit = new Crashlytics();
                Fabric.with(context, crashlyticsKit);
            }

            if (play) {
                StatisticsHelper.logVoiceMessageNoticePlay();
            }
            if (speaker) {
                StatisticsHelper.logVoiceMessageNoticeSpeaker();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns null when the service is not bound; peekService neither starts nor binds it.
     */
    private VoiceMessageService getVoiceMessagePlayerService(Context context) {
        Intent serviceIntent = new Intent(context, VoiceMessageService.class);
        VoiceMessageService.VoiceMessageServiceBinder binder = (VoiceMessageService.VoiceMessageServiceBinder) this.peekService(context, serviceIntent);
        VoiceMessageService vmService = null;
        if (binder != null) {
            vmService = binder.getService();
        }
        return vmService;
    }

    /**
     * RemoteInput first appeared in API 20 (KITKAT_WATCH).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private String getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getString("key_text_reply");
        }
        return null;
    }
}
