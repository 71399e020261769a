/*
 * Contract for types that name their sending chat user through from.
 */
package se.valtatix.api.internal.dto;

public interface HasSender {
    ChatUserDTO getFrom();

    void setFrom(ChatUserDTO from);
}
