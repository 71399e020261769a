/*
 * Serializable holder that wraps a single ChatUserDTO and exposes it as a StylingReferenceDTO
 * through one getter and setter pair.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class ChatUserMentionDTO implements Serializable, StylingReferenceDTO {
    private static final long serialVersionUID = 1L;

    private ChatUserDTO chatUser;

    public ChatUserDTO getChatUser() {
        return chatUser;
    }

    public void setChatUser( ChatUserDTO chatUser ) {
        this.chatUser = chatUser;
    }
}
