/*
 * Base for the entries shown inside a chat card. It holds the sender and sent time that
 * ChatCardHelper copies from the source DTO, and both stay null until set.
 */
package se.valtatix.android.otg.features.chat.messages;

import java.util.Date;

import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.HasSender;
import se.valtatix.api.internal.dto.HasSentDate;

public class ChatCardChildItem implements HasSender, HasSentDate {
    private ChatUserDTO from;
    private Date sent;

    public ChatCardChildItem() {
    }

    @Override
    public ChatUserDTO getFrom() {
        return from;
    }

    @Override
    public void setFrom(ChatUserDTO from) {
        this.from = from;
    }

    @Override
    public Date getSent() {
        return sent;
    }

    @Override
    public void setSent(Date sent) {
        this.sent = sent;
    }
}
