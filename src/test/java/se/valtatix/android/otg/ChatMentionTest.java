/*
 * Checks that choosing a colleague from the mention drop-down completes the name in the chat
 * input, and that the sent message tells the server who is mentioned and where. The test opens the
 * chat through ChatJobTest.openChat, gives the window visibility and focus so the drop-down can
 * appear, and types a partial name. It then picks the first suggestion, sends, and polls the stub
 * server's stored messages until the mention's offsets show up.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.valtatix.android.otg.ChatJobTest.openChat;

import android.view.View;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;

import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.shared.view.ValtatixMentionEditText;

public class ChatMentionTest extends AppTestBase {

    @Test
    public void mentionTellsTheServerWhoAndWhere() throws Exception {
        ChatMessagesActivity chat = openChat(login(), "Sales team");
        ValtatixMentionEditText input = chat.findViewById(R.id.chat_input);
        input.requestFocus();
        // the drop-down shows only in a visible window with focus, which Robolectric's setup() does not give
        ViewRootImpl root = chat.getWindow().getDecorView().getViewRootImpl();
        root.dispatchAppVisibility(true);
        // Robolectric's shadow delivers the window focus change that a real device would send.
        Shadow.<ShadowViewRootImpl>extract(root).callWindowFocusChanged(true);
        // Typing before both conditions hold would open no drop-down, and the wait at the next
        // step would time out.
        waitFor(() -> input.hasWindowFocus() && input.getWindowVisibility() == View.VISIBLE);
        input.append("Ask @sar");
        waitFor(input::isPopupShowing);
        // Picks the first suggestion, so "sar" is expected to list Sara Nilsson at the top.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("Ask @Sara Nilsson ", input.getText().toString());

        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> stored("/chats/chatsession-601/messages").contains("Ask @Sara Nilsson"));
        String stored = stored("/chats/chatsession-601/messages");
        // The offsets follow from the completed text: "Ask " is 4 characters, so the mention
        // starts at 4, and "@Sara Nilsson" is 1 + 4 + 1 + 7 = 13 characters long.
        assertTrue(stored.contains("\"startPosition\":4,\"length\":13"));
    }
}
