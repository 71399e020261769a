/*
 * Builds chat messages in a LinkedHashMap, so ChatCardHelper receives them in the order add() was
 * called. transformChatDTOs turns them into cards, addHeaders adds date headers and, given a
 * message key, a new-messages header; texts() renders the result as a string of message-text
 * lists.
 */
package se.valtatix.android.otg.features.chat.messages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatCardHelperTest {
    private static final long MINUTE = 60 * 1000;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final long START = 1714989600000L;

    private final Map<EntityKey, IdentifiableEntity> mMessages = new LinkedHashMap<>();

    @Test
    public void groupsOneSendersMessagesWithinThreeMinutesOfTheCard() {
        add(new ChatMessageDTO(), 1, 302, 0, "Hi");
        add(new ChatMessageDTO(), 2, 302, 2, "are you there?");
        add(new ChatMessageDTO(), 3, 302, 4, "still there?");
        add(new ChatMessageDTO(), 4, 301, 5, "Yes");
        add(new ChatPostDTO(), 5, 301, 6, "Minutes");
        add(new ChatMessageDTO(), 6, 301, 7, "see the post");

        // Sender 302 writes at minutes 0, 2 and 4: the second joins the card, the third starts a
        // new one, being four minutes after the card's first message though only two after the
        // previous. The post at 6 prints as [] and the reply at 7 still gets its own card.
        assertEquals("[[Hi, are you there?], [still there?], [Yes], [], [see the post]]",
                texts(ChatCardHelper.transformChatDTOs(mMessages)));
    }

    @Test
    public void headsEachDayAndTheFirstNewMessage() {
        add(new ChatMessageDTO(), 1, 302, 0, "Hi");
        add(new ChatMessageDTO(), 2, 301, 1, "Hello");
        add(new ChatMessageDTO(), 3, 302, DAY / MINUTE, "Next day");

        List<ChatCardItem> items = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mMessages));
        assertEquals("[date, [Hi], [Hello], date, [Next day]]", texts(items));

        items = ChatCardHelper.addHeaders(ChatCardHelper.transformChatDTOs(mMessages), new ChatMessageEntityKey(2));
        // With message 2 as the first new one, the new header comes before its card, followed by a
        // repeated date header for the same day.
        assertEquals("[date, [Hi], new, date, [Hello], date, [Next day]]", texts(items));
    }

    private void add(ChatMessageDTO message, int key, int from, long minute, String text) {
        ChatUserDTO sender = new ChatUserDTO();
        sender.setKey(new ChatUserEntityKey(from));
        message.setKey(new ChatMessageEntityKey(key));
        message.setFrom(sender);
        // Minutes are long, so DAY / MINUTE, 1440, places the third message exactly a day after
        // the first.
        message.setSent(new java.util.Date(START + minute * MINUTE));
        message.setMessage(text);
        mMessages.put(message.getKey(), message);
    }

    /** The cards as lists of their message texts, headers as "date" and "new". */
    private static String texts(List<ChatCardItem> items) {
        List<Object> shown = new ArrayList<>();
        for (ChatCardItem item : items) {
            // The new header is tested before the date header, so it prints as new even if it is
            // also a ChatCardHeader.
            if (item instanceof ChatCardNewHeader) {
                shown.add("new");
            } else if (item instanceof ChatCardHeader) {
                shown.add("date");
            } else {
                List<String> rows = new ArrayList<>();
                for (ChatCardChildItem child : item.getChildItems()) {
                    // Only ChatCardMessage children give text, which is why a post card prints as
                    // an empty list.
                    if (child instanceof ChatCardMessage) {
                        rows.add(((ChatCardMessage) child).getMessage());
                    }
                }
                shown.add(rows);
            }
        }
        return shown.toString();
    }
}
