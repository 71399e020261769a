/*
 * Uses the push test's helpers to check how each kind of push becomes notifications. Chat messages
 * are grouped per room, and a dismissed or read room either starts over or disappears. Other kinds
 * get their own title, channel and id, and a kind that is no notification posts nothing. The steps
 * share one session and one notification manager, so each step's assertions depend on what earlier
 * steps left posted.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static se.valtatix.android.otg.PushJobTest.badge;
import static se.valtatix.android.otg.PushJobTest.deliver;
import static se.valtatix.android.otg.PushJobTest.posted;
import static se.valtatix.android.otg.PushJobTest.text;
import static se.valtatix.android.otg.PushJobTest.title;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.gcm.GCMActionReceiver;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.QueueMemberEntityKey;
import se.valtatix.api.internal.tpn.CallContactNotice;
import se.valtatix.api.internal.tpn.ChatMessageReadNotice;
import se.valtatix.api.internal.tpn.ChatNewMessageNotice;
import se.valtatix.api.internal.tpn.IncomingQueueCallNotice;
import se.valtatix.api.internal.tpn.LastQueueMemberNotice;
import se.valtatix.api.internal.tpn.MWISharedNotice;
import se.valtatix.api.internal.tpn.ReachableNotice;

public class PushRulesTest extends AppTestBase {

    @Test
    public void eachPushTypeMakesItsOwnNotificationAndTheBadgeFollowsThePush() throws Exception {
        MainActivity main = login();
        // The chat badge is 1 after login, so each later count must come from a push.
        waitFor(() -> badge(main, MainActivityFragment.FragmentType.CHAT) == 1);

        // two messages of one room stack as lines of one notification; another room has its own
        deliver(new ChatNewMessageNotice("chatsession-601", "chatuser-302", "chatmessage-711", "Lunch?", "Sales team"),
                "Erik Lund - Lunch?", "{\"badges\":{\"chat\":2}}");
        // The second message to room 601 joins the first as another line of notification 1601,
        // whose title becomes the latest sender.
        deliver(new ChatNewMessageNotice("chatsession-601", "chatuser-303", "chatmessage-712", "Yes", "Sales team"),
                "Sara Nilsson - Yes", "{\"badges\":{\"chat\":3}}");
        // This badge has no "badges" object, so its 9 is ignored and the chat count stays at the 3
        // set by the push before.
        deliver(new ChatNewMessageNotice("chatsession-602", "chatuser-302", "chatmessage-713", "Ticket 7", "Support desk"),
                "Erik Lund - Ticket 7", "{\"chat\":9}");
        waitFor(() -> posted(1601) != null && posted(1602) != null);
        assertEquals("Sara Nilsson", title(1601));
        // The lines come in arrival order and keep each text's leading space.
        assertArrayEquals(new CharSequence[] {" Lunch?", " Yes"}, posted(1601).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals("Erik Lund", title(1602));
        // a badge without its "badges" object leaves the tab's count as the last push set it
        assertEquals(3, badge(main, MainActivityFragment.FragmentType.CHAT));

        // after the user dismisses a room's notification, the next message starts it afresh
        new GCMActionReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(posted(1601).deleteIntent).getSavedIntent());
        // The delete intent, sent just before to the receiver, is what the system fires on a
        // swipe; after it the new message starts a one-line notification instead of a third line.
        deliver(new ChatNewMessageNotice("chatsession-601", "chatuser-302", "chatmessage-714", "Still there?", "Sales team"),
                "Erik Lund - Still there?", null);
        waitFor(() -> posted(1601) != null && "Erik Lund".equals(title(1601)));
        assertArrayEquals(new CharSequence[] {" Still there?"}, posted(1601).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // a read room's notification goes away, silently
        deliver(new ChatMessageReadNotice("chatsession-601", new Date(), "chatmessage-712", "chatuser-301"), null, null);
        // A read notice for room 601 cancels that room's notification and posts nothing of its
        // own, while room 602's stays.
        assertNull(posted(1601));
        assertEquals("Erik Lund", title(1602));

        // the other types, each with its own title and channel; sent silent, none
        deliver(new MWISharedNotice(1, "+46709876543", "1715000200.1", System.currentTimeMillis(), "voicemail-55"),
                "Support: 070-987 65 43", null);
        // This shared voicemail posts without setSilent, at id 3, on its own channel.
        assertEquals("New shared voicemail", title(3));
        assertEquals("Support: 070-987 65 43", text(3));
        assertEquals("SHARED VOICEMAIL", posted(3).getChannelId());

        deliver(new CallContactNotice("Olle", "Holm", "Supplier Ltd", "+46709876543"), "Olle Holm, Supplier Ltd", null);
        // A call contact as constructed posts nothing at id 7; marked not silent, it posts there
        // on the default channel.
        assertNull(posted(7));
        CallContactNotice contact = new CallContactNotice("Olle", "Holm", "Supplier Ltd", "+46709876543");
        contact.setSilent(false);
        deliver(contact, "Olle Holm, Supplier Ltd", null);
        assertEquals("New call", title(7));
        assertEquals("DEFAULT", posted(7).getChannelId());

        deliver(new ReachableNotice("extension-102", "+46812345602", "+46701234502"), "Erik Lund", null);
        // The availability notification is waited for before it is read, and it sits at id 5 on
        // its own channel.
        waitFor(() -> posted(5) != null);
        assertEquals("Now available", title(5));
        assertEquals("Erik Lund", text(5));
        assertEquals("NOTIFY ME", posted(5).getChannelId());

        // each last-queue-member push stacks a notification of its own
        deliver(new LastQueueMemberNotice("extension-102", "queue-401"), "Support has no member left", null);
        deliver(new LastQueueMemberNotice("extension-102", "queue-401"), "Support has no member left", null);
        // Two identical notices give two notifications with this title, so each must get an id of
        // its own.
        assertEquals(2, titled("Last queue member"));

        // a type that is no notification posts none
        int before = all().size();
        deliver(new IncomingQueueCallNotice(new QueueEntityKey(401), new QueueMemberEntityKey(502), "+46731112233"),
                "073-111 22 33", null);
        assertEquals(before, all().size());
    }

    /**
     * Every notification the shadow manager holds, across all ids.
     */
    private static List<Notification> all() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Matches titles exactly; String.valueOf turns a missing title into "null", which matches no
     * title used here.
     */
    private static int titled(String title) {
        int count = 0;
        for (Notification notification : all()) {
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                count++;
            }
        }
        return count;
    }
}
