/*
 * Runs push handling end to end. Each notice is serialized as the server sends it and handed to
 * GcmService, and the posted notifications, the chat tab's badge and the stub server's stored data
 * are then inspected. The steps run in one logged-in session and in order, so later steps see what
 * earlier ones posted or changed. The ids asserted follow the notices: 1601 for chat session 601,
 * 605 for agent session 605, 4 for the missed call. The static helpers are package-visible and are
 * also used by the push rules test.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.gcm.GCMActionReceiver;
import se.valtatix.android.otg.gcm.GcmService;
import se.valtatix.android.otg.gcm.MyInstanceIDListenerService;
import se.valtatix.android.otg.gcm.NotificationVMUtils;
import se.valtatix.android.otg.module.navigationview.BadgeDrawable;
import se.valtatix.android.otg.module.voicemessageservice.VoiceMessageService;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.AgentPushNoticeDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.tpn.AbstractPushNotice;
import se.valtatix.api.internal.tpn.AgentPushNotice;
import se.valtatix.api.internal.tpn.CallNotice;
import se.valtatix.api.internal.tpn.ChatNewMessageNotice;
import se.valtatix.api.internal.tpn.MWINotice;

public class PushJobTest extends AppTestBase {
    /**
     * Clients of the seed user's extension on the stub server, where the push token ends up.
     */
    private static final String CLIENTS = "/extensions/extension-101/clients";

    @Test
    public void pushesBecomeNotificationsWhoseActionsWork() throws Exception {
        MainActivity main = login();
        Context app = RuntimeEnvironment.getApplication();
        // The client key is stored once the app has registered its push client; the token step at
        // the end reads it.
        waitFor(() -> Utils.getPreferenceString(app, Utils.GCM_PROPERTY_CLIENT_KEY, null) != null);
        // The chat badge is 1 after login, so a later count of 3 can only come from the pushed
        // "badges" object.
        waitFor(() -> badge(main, MainActivityFragment.FragmentType.CHAT) == 1);

        // a chat message, with the unread count that the Chat tab then shows
        deliver(new ChatNewMessageNotice("chatsession-601", "chatuser-303", "chatmessage-704", "See you there", "Sales team"),
                "Sara Nilsson - See you there", "{\"badges\":{\"chat\":3,\"total\":3}}");
        // The notification and the badge change are waited for together, as both follow from the
        // one push.
        waitFor(() -> posted(1601) != null && badge(main, MainActivityFragment.FragmentType.CHAT) == 3);
        assertEquals("Sara Nilsson", title(1601));
        // Title and text are the two sides of the alert around its dash, and the text keeps its
        // leading space.
        assertEquals(" See you there", text(1601));

        // tapping it opens that chat, which takes the notification away
        Notification chatNotification = posted(1601);
        // The saved content intent is what a tap would launch, so building the activity from it
        // opens session 601 as a tap would.
        ChatMessagesActivity chat = Robolectric.buildActivity(ChatMessagesActivity.class,
                shadowOf(chatNotification.contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> shows(chat.getWindow().getDecorView(), "I'll join you."));
        assertNull(posted(1601));

        // its reply button sends the typed text to the chat
        Notification.Action reply = chatNotification.actions[0];
        Intent typed = new Intent();
        Bundle input = new Bundle();
        input.putCharSequence(GcmService.KEY_TEXT_REPLY, "On my way");
        // The typed text is added as a RemoteInput result, as the system does, and fillIn merges
        // those extras into the action's own intent before the receiver gets it.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, input);
        Intent replyIntent = shadowOf(reply.actionIntent).getSavedIntent();
        replyIntent.fillIn(typed, 0);
        new GCMActionReceiver().onReceive(app, replyIntent);
        // The reply counts as sent only once the stub server stores it for session 601; a fresh
        // chat screen must then show it.
        waitFor(() -> stored("/chats/chatsession-601/messages").contains("\"message\":\"On my way\""));
        ChatMessagesActivity again = Robolectric.buildActivity(ChatMessagesActivity.class,
                shadowOf(chatNotification.contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> shows(again.getWindow().getDecorView(), "On my way"));

        // an agent chat
        ChatSessionDTO session = new ChatSessionDTO();
        session.setKey(new ChatSessionEntityKey(605));
        ChatMessageDTO message = new ChatMessageDTO();
        message.setMessage("Can I move my order?");
        AgentPushNotice agent = new AgentPushNotice(new AgentPushNoticeDTO().setSessionDTO(session).setMessageDTO(message),
                ExtensionEntityKey.fromString("extension-101"));
        // Marked not silent before delivery; the notification's id is the session number 605 and
        // its title is that number after a hash.
        agent.setSilent(false);
        // No alert and no badge are passed, so the title and text come from the notice's DTOs.
        deliver(agent, null, null);
        assertEquals("#605", title(605));
        assertEquals("Can I move my order?", text(605));

        // a missed call: sent silent it posts nothing, sent to be seen it does
        deliver(new CallNotice("+46731112233", new Date()), "073-111 22 33", null);
        // The notice as constructed posts nothing at id 4; the same call marked not silent posts
        // there below.
        assertNull(posted(4));
        CallNotice call = new CallNotice("+46731112233", new Date());
        call.setSilent(false);
        deliver(call, "073-111 22 33", null);
        assertEquals("Missed call", title(4));
        assertEquals("073-111 22 33", text(4));

        // a voicemail, whose Play button starts the voice message player
        deliver(new MWINotice(1, "+46709876543", "1715000100.3", System.currentTimeMillis()), "Voicemail from 070-987 65 43", null);
        // Unlike the missed call, the voicemail notification is waited for, and it is looked up by
        // its constant id.
        waitFor(() -> posted(NotificationVMUtils.VOICEMESSAGE_NOTICE) != null);
        Notification.Action play = posted(NotificationVMUtils.VOICEMESSAGE_NOTICE).actions[0];
        assertEquals("Play", play.title.toString());
        // The Play action's intent goes to the receiver directly; its effect is that the next
        // started service is the voice message player.
        new GCMActionReceiver().onReceive(app, shadowOf(play.actionIntent).getSavedIntent());
        assertEquals(VoiceMessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // a new push token reaches the server
        String token = FirebaseInstanceId.getInstance().getToken();
        // The server's stored token is first replaced with a different value, so finding the
        // current token after onTokenRefresh shows that the refresh sent it.
        assertEquals(200, request("PUT", CLIENTS, "{\"key\":\"" + Utils.getPreferenceString(app, Utils.GCM_PROPERTY_CLIENT_KEY, null)
                + "\",\"token\":\"old-token\"}").getResponseCode());
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        waitFor(() -> stored(CLIENTS).contains("\"token\":\"" + token + "\""));
    }

    /** Delivers the notice to GcmService in the data map that the server sends. */
    static void deliver(AbstractPushNotice notice, String alert, String badge) {
        // Mirrors a push's data map: the notice serialized for an Android client under "Data",
        // plus the optional alert and badge.
        Map<String, String> data = new HashMap<>();
        data.put("Data", notice.serialize(ClientDTO.ClientType.ANDROID));
        // A null alert or badge leaves its key out entirely, not present with an empty value.
        if (alert != null) {
            data.put("AlertMessage", alert);
        }
        if (badge != null) {
            data.put("Badge", badge);
        }
        // Each delivery sets up a fresh GcmService.
        Robolectric.setupService(GcmService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * The notification now posted under the id, or null if there is none.
     */
    static Notification posted(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    static String title(int id) {
        // String.valueOf turns a missing title into the text "null" instead of throwing;
        // posted(id) itself must not be null here.
        return String.valueOf(posted(id).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(int id) {
        return String.valueOf(posted(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static boolean shows(View view, String text) {
        // True when the view or any descendant is a shown TextView with exactly this text; isShown
        // also requires every ancestor to be visible, and the loop stops at the first match.
        boolean shown = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !shown && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return shown;
    }

    /** The count on the tab's badge. */
    static int badge(View view, Object tab) {
        // A badge is an ImageView holding a BadgeDrawable whose parent's tag equals the tab, so a
        // FragmentType constant matches the tab it labels.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BadgeDrawable
                && tab.equals(((View) view.getParent()).getTag())) {
            return ((BadgeDrawable) ((ImageView) view).getDrawable()).getCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int count = badge(((ViewGroup) view).getChildAt(i), tab);
            // Any count of 0 or more is a found badge; -1 from a subtree means keep searching its
            // siblings.
            if (count >= 0) {
                return count;
            }
        }
        // -1 when the tree holds no such badge, so a wait on a count keeps waiting instead of
        // failing.
        return -1;
    }

    static int badge(MainActivity main, Object tab) {
        // The search starts at the decor view, so the whole window is searched.
        return badge(main.getWindow().getDecorView(), tab);
    }
}
