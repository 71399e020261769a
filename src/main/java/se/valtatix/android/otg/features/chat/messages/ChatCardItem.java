/*
 * One card in the chat list, made of a sender, a sent time and an ordered list of child entries
 * for messages and attachments. canHoldChatMessage decides whether ChatCardHelper may append
 * another entity to this card. equals, contains, getFirstChild and hasUnreadMessage inspect the
 * children through the message DTO each one was built from. Subclasses mark posts and the two
 * kinds of header.
 */
package se.valtatix.android.otg.features.chat.messages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.HasSender;
import se.valtatix.api.internal.dto.HasSentDate;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatCardItem implements HasSender, HasSentDate {
    private static final Logger LOG = LoggerFactory.getLogger(ChatCardItem.class);

    private ChatUserDTO from;
    private Date sent;
    /**
     * Starts empty and is exposed directly by getChildItems; addChildItem ignores null entries.
     */
    private List<ChatCardChildItem> childItems = new ArrayList<>();

    public ChatCardItem() {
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

    public List<ChatCardChildItem> getChildItems() {
        return childItems;
    }

    public void addChildItem(ChatCardChildItem childItem) {
        if (childItem != null) {
            this.childItems.add(childItem);
        }
    }

    /**
     * The checks run in order. A post card refuses everything and an empty card accepts anything.
     * After that, the sender must match and the entity's sent time must fall within three minutes
     * of this card's.
     */
    public boolean canHoldChatMessage(IdentifiableEntity chatMessageDTO) {
        if (this instanceof ChatCardPostItem) {
            return false;
        }

        if (childItems.isEmpty()) {
            return true;
        }

        if (chatMessageDTO instanceof HasSender) {
            HasSender hasSender = (HasSender) chatMessageDTO;
            if (hasSender.getFrom() != null) {
                // When both sides have a contact, senders are compared by the contact's inner key.
                // Otherwise they are compared by the user's own inner key.
                if (hasSender.getFrom().getContact() != null && getFrom().getContact() != null) {
                    if (!hasSender.getFrom().getContact().getKey().getKey().equals(getFrom().getContact().getKey().getKey())) {
                        return false;
                    }
                } else {
                    if (!hasSender.getFrom().getKey().getKey().equals(getFrom().getKey().getKey())) {
                        return false;
                    }
                }
            } else {
                // An entity that declares a sender but has none never joins a card.
                return false;
            }
        }

        // only group messages sent within three minutes of this card
        if (chatMessageDTO instanceof HasSentDate) {
            Date dtoSent = ((HasSentDate) chatMessageDTO).getSent();
            // The gap is absolute, so earlier entities count too. Example: with the card at
            // 12:00:00, an entity at 12:02:59 is 179000 ms away and is accepted, while one at
            // 12:03:01 is 181000 ms away and starts a new card.
            return dtoSent != null && getSent() != null && Math.abs(dtoSent.getTime() - getSent().getTime()) <= 180 * 1000;
        }

        // An entity without HasSentDate is refused unless the card is still empty.
        return false;
    }

    /**
     * Built from the children list and the sent date, so the sender plays no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = ((this.childItems != null ? this.childItems.hashCode() : 0));
        result = prime * result + ((this.sent != null ? this.sent.hashCode() : 0));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Cards are equal when they have the same number of children and, position by position,
        // both children are messages or both are attachments with matching message DTO keys.
        // Sender and time are not compared, and any exception while reading the keys makes the
        // result false.
        if (o instanceof ChatCardItem) {
            if (childItems.size() != ((ChatCardItem) o).getChildItems().size()) {
                return false;
            }
            try {
                for (int i = 0; i < childItems.size(); i++) {
                    ChatCardChildItem chatCardChildItem1 = childItems.get(i);
                    ChatCardChildItem chatCardChildItem2 = ((ChatCardItem) o).getChildItems().get(i);
                    if (chatCardChildItem1 instanceof ChatCardMessage && chatCardChildItem2 instanceof ChatCardMessage) {
                        if (!((ChatCardMessage) chatCardChildItem1).getChatMessageDTO().getKey().equals(((ChatCardMessage) chatCardChildItem2).getChatMessageDTO().getKey())) {
                            return false;
                        }
                    } else if (chatCardChildItem1 instanceof ChatCardAttachment && chatCardChildItem2 instanceof ChatCardAttachment) {
                        if (!((ChatCardAttachment) chatCardChildItem1).getChatMessageDTO().getKey().equals(((ChatCardAttachment) chatCardChildItem2).getChatMessageDTO().getKey())) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            // An object that is not a card falls back to Object.equals, which is identity.
            return super.equals(o);
        }
    }

    /**
     * True when a message or attachment child has a message DTO whose key equals the marker. A
     * child that throws while its key is read is printed to standard error and skipped.
     */
    public boolean contains(ChatMessageEntityKey markers) {
        for (int i = 0; i < childItems.size(); i++) {
            try {
                ChatCardChildItem chatCardChildItem = childItems.get(i);
                if (chatCardChildItem instanceof ChatCardMessage) {
                    if (((ChatCardMessage) chatCardChildItem).getChatMessageDTO().getKey().equals(markers)) {
                        return true;
                    }
                } else if (chatCardChildItem instanceof ChatCardAttachment) {
                    if (((ChatCardAttachment) chatCardChildItem).getChatMessageDTO().getKey().equals(markers)) {
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the message key of the first message or attachment child, or null when there is
     * none. A child that throws is skipped and the search goes on.
     */
    public ChatMessageEntityKey getFirstChild() {
        for (int i = 0; i < childItems.size(); i++) {
            try {
                ChatCardChildItem chatCardChildItem = childItems.get(i);
                if (chatCardChildItem instanceof ChatCardMessage) {
                    return ((ChatCardMessage) chatCardChildItem).getChatMessageDTO().getKey();
                } else if (chatCardChildItem instanceof ChatCardAttachment) {
                    return ((ChatCardAttachment) chatCardChildItem).getChatMessageDTO().getKey();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * True if any message child's DTO has its read flag explicitly false. A null flag counts as
     * read, and attachment children are never checked.
     */
    public boolean hasUnreadMessage() {
        for (int i = 0; i < childItems.size(); i++) {
            try {
                ChatCardChildItem chatCardChildItem = childItems.get(i);
                if (chatCardChildItem instanceof ChatCardMessage) {
                    if (((ChatCardMessage) chatCardChildItem).getChatMessageDTO().getRead() != null && !((ChatCardMessage) chatCardChildItem).getChatMessageDTO().getRead()) {
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
