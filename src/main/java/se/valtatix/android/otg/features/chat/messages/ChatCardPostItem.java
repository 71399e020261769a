/*
 * Card for a chat post. ChatCardHelper always starts a fresh one for each post and never extends
 * it, because canHoldChatMessage refuses every further entity for this type. It keeps the post's
 * title, text, attachment, likes and comments on the card itself rather than in child entries. It
 * also keeps the source post DTO. All fields stay null until createCardItem copies them from the
 * post.
 */
package se.valtatix.android.otg.features.chat.messages;

import java.util.List;

import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.HasAttachment;
import se.valtatix.api.internal.dto.HasComments;
import se.valtatix.api.internal.dto.HasLikedBy;
import se.valtatix.api.internal.dto.HasMessage;
import se.valtatix.api.internal.dto.HasTitle;

public class ChatCardPostItem extends ChatCardItem implements HasAttachment, HasComments, HasLikedBy, HasMessage, HasTitle {

    /**
     * The source post that createCardItem sets alongside the copied fields.
     */
    private ChatPostDTO chatPostDTO;
    private List<ChatUserDTO> likedBy;
    private String message;
    private String title;
    private AttachmentDTO attachment;
    /**
     * Among the card types, only this one implements HasComments, so comments are kept only for
     * posts.
     */
    private List<ChatCommentDTO> chatComments;

    public ChatCardPostItem() {
    }

    @Override
    public List<ChatCommentDTO> getChatComments() {
        return chatComments;
    }

    @Override
    public void setChatComments(List<ChatCommentDTO> chatComments) {
        this.chatComments = chatComments;
    }

    @Override
    public List<ChatUserDTO> getLikedBy() {
        return likedBy;
    }

    @Override
    public void setLikedBy(List<ChatUserDTO> likedBy) {
        this.likedBy = likedBy;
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
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setAttachment(AttachmentDTO attachment) {
        this.attachment = attachment;
    }

    @Override
    public AttachmentDTO getAttachment() {
        return attachment;
    }

    public ChatPostDTO getChatPostDTO() {
        return chatPostDTO;
    }

    public void setChatPostDTO(ChatPostDTO chatPostDTO) {
        this.chatPostDTO = chatPostDTO;
    }
}
