/*
 * Text child entry of a chat card, holding the message text, its stylings, and the chat message or
 * comment it was built from. ChatCardHelper fills it and adds it to a card only when the text is
 * non-empty. hashCode combines the message key and the comment key, counting a missing one as 0.
 * The text and stylings do not affect the hash.
 */
package se.valtatix.android.otg.features.chat.messages;

import java.util.List;

import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.HasMessage;
import se.valtatix.api.internal.dto.HasStylings;
import se.valtatix.api.internal.dto.StylingDTO;

public class ChatCardMessage extends ChatCardChildItem implements HasMessage, HasStylings {

    private String message;
    private List<StylingDTO> stylings;
    /**
     * Set for chat messages; the card's equals, contains, getFirstChild and hasUnreadMessage read
     * this one.
     */
    private ChatMessageDTO chatMessageDTO;
    /**
     * Set instead of chatMessageDTO when the source is a comment.
     */
    private ChatCommentDTO chatCommentDTO;

    public ChatCardMessage() {
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public List<StylingDTO> getStylings() {
        return stylings;
    }

    @Override
    public void setStylings(List<StylingDTO> stylings) {
        this.stylings = stylings;
    }

    public ChatMessageDTO getChatMessageDTO() {
        return chatMessageDTO;
    }

    public void setChatMessageDTO(ChatMessageDTO chatMessageDTO) {
        this.chatMessageDTO = chatMessageDTO;
    }

    public ChatCommentDTO getChatCommentDTO() {
        return chatCommentDTO;
    }

    public void setChatCommentDTO(ChatCommentDTO chatCommentDTO) {
        this.chatCommentDTO = chatCommentDTO;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Example: a comment child with key C and no message DTO hashes to 31*0 + hash(C), which
        // is just hash(C).
        int result = ((chatMessageDTO != null && chatMessageDTO.getKey() != null) ? chatMessageDTO.getKey().hashCode() : 0);
        result = prime * result + ((chatCommentDTO != null && chatCommentDTO.getKey() != null) ? chatCommentDTO.getKey().hashCode() : 0);
        return result;
    }
}
