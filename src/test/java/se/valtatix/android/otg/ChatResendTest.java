/*
 * Checks that a message that failed to send is sent exactly once when the user retries it. The
 * stub server is stopped so the send fails and the row shows its error mark. The server is then
 * started again on the same port, and the retry is made through the resend dialog. Afterwards the
 * server's stored messages must hold one copy, and the chat list must show a single row without
 * the error mark.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static se.valtatix.android.otg.ChatJobTest.count;
import static se.valtatix.android.otg.ChatJobTest.openChat;
import static se.valtatix.android.otg.ChatJobTest.shown;

import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.stubserver.PbxStubServer;

public class ChatResendTest extends AppTestBase {

    @Test
    public void failedMessageIsSentAgainOnce() throws Exception {
        ChatMessagesActivity chat = openChat(login(), "Sales team");
        // With the server down the send fails, which is what brings up the row's error image.
        mServer.stop(0);
        ((android.widget.EditText) chat.findViewById(R.id.chat_input)).setText("Back in five");
        chat.findViewById(R.id.chat_send).performClick();
        waitFor(() -> shown(chat, "Back in five") != null && row(chat).findViewById(R.id.sending_error_image).isShown());

        // The restart uses the port from the "stub.port" system property and the same seed, so the
        // app reaches the server at the address it already uses.
        mServer = PbxStubServer.start(Integer.getInteger("stub.port"), new File(seed()));
        row(chat).findViewById(R.id.resend_layout).performClick();
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("resendChatmessageDialog") != null);
        DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("resendChatmessageDialog");
        // ColleaguesJobTest.text ends each visible text view with "|", so each visible text view
        // with empty text adds a lone "|" between the labels.
        assertEquals("Could not send the message|||Try again|||Remove|||Cancel|", ColleaguesJobTest.text(dialog.getView()));
        dialog.getView().findViewById(R.id.trysendagain).performClick();
        waitFor(() -> stored("/chats/chatsession-601/messages").contains("Back in five"));
        // A count of exactly one proves the retry did not send the message a second time.
        assertEquals(1, count(stored("/chats/chatsession-601/messages"), "Back in five"));

        // the failed copy leaves the list: one row, without its error mark
        waitFor(() -> !row(chat).findViewById(R.id.sending_error_image).isShown());
        ArrayList<View> rows = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(rows, "Back in five", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText collects every view whose text contains the message, so a size of one
        // means the failed copy is no longer in the list.
        assertEquals(1, rows.size());
    }

    /** The row of the message. */
    private static View row(ChatMessagesActivity chat) {
        // The row is looked up again on each call, so a row that the list has rebuilt is still
        // found.
        return (View) shown(chat, "Back in five").getParent();
    }
}
