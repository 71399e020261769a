/*
 * Child entry of a chat card that carries one attachment together with the chat message or comment
 * it came from. ChatCardHelper sets either the message DTO or the comment DTO, not both.
 * ChatCardItem compares and searches children through the message DTO's key. hashCode mixes the
 * message key, the comment key and the attachment uuid, counting any missing piece as 0.
 */
package se.valtatix.android.otg.features.chat.messages;

import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.HasAttachment;

public class ChatCardAttachment extends ChatCardChildItem implements HasAttachment {

    private AttachmentDTO attachment;

    public ChatCardAttachment() {
    }

    @Override
    public void setAttachment(AttachmentDTO attachment) {
        this.attachment = attachment;
    }

    @Override
    public AttachmentDTO getAttachment() {
        return attachment;
    }

    /**
     * ChatCardHelper sets at most one of these two, depending on whether the source is a message
     * or a comment.
     */
    private ChatMessageDTO chatMessageDTO;
    private ChatCommentDTO chatCommentDTO;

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
        // Example: a child with message key K, no comment and attachment uuid U hashes to
        // 31*(31*hash(K) + 0) + hash(U), which is 961*hash(K) + hash(U).
        int result = ((chatMessageDTO != null && chatMessageDTO.getKey() != null) ? chatMessageDTO.getKey().hashCode() : 0);
        result = prime * result + ((chatCommentDTO != null && chatCommentDTO.getKey() != null) ? chatCommentDTO.getKey().hashCode() : 0);
        result = prime * result + ((attachment != null && attachment.getUuid() != null) ? attachment.getUuid().hashCode() : 0);
        return result;
    }
}
