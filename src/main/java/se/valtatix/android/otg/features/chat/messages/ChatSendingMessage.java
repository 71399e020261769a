/*
 * Represents a chat message that is still being sent, whose state starts as Sending and can be set
 * to Failed. Equality depends only on the numeric key id.
 */
package se.valtatix.android.otg.features.chat.messages;

import se.valtatix.api.internal.dto.ChatMessageDTO;

public class ChatSendingMessage extends ChatMessageDTO {

    public enum SendingState {
        Sending,
        Failed
    }

    private SendingState state = SendingState.Sending;

    public void setSendingState(SendingState state) {
        this.state = state;
    }

    public SendingState getSendingState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatSendingMessage that = (ChatSendingMessage) o;
        // A missing key or id on either side makes the messages unequal, even when the other
        // fields match.
        if (that.getKey() == null || that.getKey().getId() == null || getKey() == null || getKey().getId() == null)
            return false;

        // Compares intValue rather than object identity, so two distinct id objects both holding 5
        // count as equal.
        return getKey().getId().intValue() == that.getKey().getId().intValue();
    }

    @Override
    public int hashCode() {
        return getKey() != null ? getKey().hashCode() : 0;
    }
}
