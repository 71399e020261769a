/*
 * Holds one grouped block of chat comments for display. The constructor takes the sender and send
 * time from the first comment of the group. Later texts from the same group are appended with
 * addSingleMessage. The adapter reads the user, date, contact and message list from it to draw one
 * comment row.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;

public class PostCommentItem implements PresentableItem {
    private Date dateSent;
    private ChatUserDTO chatUser;
    private List<String> messages = new ArrayList<>();

    PostCommentItem(ChatCommentDTO chatComment) {
        this.chatUser = chatComment.getFrom();

        this.dateSent = chatComment.getSent();
    }

    public Integer getExtensionId() {
        // The value -1 means the sender has no extension key. PostDetailActivity uses the same -1
        // for lastUserId.
        if (this.chatUser.getExtensionKey() != null)
            return this.chatUser.getExtensionKey().getId();
        else
            return -1;
    }

    public ChatUserDTO getUser() {
        return this.chatUser;
    }

    public ContactDTO getUserContact() {
        // The extension is looked up in the API client's cache. The result is null when the sender
        // is not cached, so callers of this method must accept a null contact.
        ExtensionDTO extensionDTO = ValtatixApplication.getAPIClient().getCache().getExtension(getUser().getExtensionKey());
        if (extensionDTO == null)
            return null;
        return extensionDTO.getContact();
    }

    public Date getDate() {
        return this.dateSent;
    }

    /**
     * Returns the list that addSingleMessage appends to, not a separate copy, in the order the
     * messages were added.
     */
    public List<String> getMessages() {
        return this.messages;
    }

    public void addSingleMessage(String message) {
        messages.add(message);
    }

    @Override
    public String getTitle() {
        // Comment rows have no title, so an empty string is returned.
        return "";
    }
}
