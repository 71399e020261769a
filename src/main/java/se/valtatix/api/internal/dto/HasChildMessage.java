/*
 * Contract for types that store the key of a parent chat message.
 */
package se.valtatix.api.internal.dto;

import se.valtatix.api.internal.entity.ChatMessageEntityKey;

public interface HasChildMessage {
    ChatMessageEntityKey getParentChatMessageKey();

    void setParentChatMessageKey(ChatMessageEntityKey key);
}
