/*
 * Turns a map of chat entities into the card list a chat screen shows. transformChatDTOs sorts the
 * entities with the chat-message comparator. It starts a new card for the first entity, for each
 * post and for any entity the last card refuses. Otherwise it appends the entity's text and
 * attachment to that last card as child entries. addHeaders then walks the result and inserts a
 * day header before the first card and wherever the day changes, plus a new-items header before
 * the card holding a given marker key.
 */
package se.valtatix.android.otg.features.chat.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.features.queue.openhours.CalendarUtils;
import se.valtatix.android.otg.shared.data.Comparators;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.HasAttachment;
import se.valtatix.api.internal.dto.HasComments;
import se.valtatix.api.internal.dto.HasLikedBy;
import se.valtatix.api.internal.dto.HasMessage;
import se.valtatix.api.internal.dto.HasSender;
import se.valtatix.api.internal.dto.HasSentDate;
import se.valtatix.api.internal.dto.HasStylings;
import se.valtatix.api.internal.dto.HasTitle;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatCardHelper {
    private static final Logger LOG = LoggerFactory.getLogger(ChatCardHelper.class);

    /**
     * Returns a new list, and a null map gives an empty one. Only the most recent card can take
     * more entities, so the grouping depends on the sort applied first.
     */
    public static List<ChatCardItem> transformChatDTOs(Map<EntityKey, IdentifiableEntity> messages) {
        List<ChatCardItem> chatCardItems = new ArrayList<ChatCardItem>();
        if (messages == null) {
            return chatCardItems;
        }
        // Copies the values so that sorting leaves the caller's map untouched.
        List<IdentifiableEntity> chatMessageDTOs = new ArrayList<>(messages.values());
        Collections.sort(chatMessageDTOs, Comparators.SortMode.CHAT_MESSAGES.getComparator());
        for (IdentifiableEntity chatMessageDTO : chatMessageDTOs) {
            // A post always gets a card of its own, and the first entity has no earlier card to
            // join.
            if (chatCardItems.isEmpty() || chatMessageDTO instanceof ChatPostDTO) {
                chatCardItems.add(createCardItem(chatMessageDTO));
            } else {
                ChatCardItem previousChatCardItem = chatCardItems.get(chatCardItems.size() - 1);

                // A refused entity starts a new card through createCardItem; the acceptance rules
                // live in canHoldChatMessage.
                if (previousChatCardItem.canHoldChatMessage(chatMessageDTO)) {
                    if (chatMessageDTO instanceof HasMessage) {
                        ChatCardMessage chatCardMessage = new ChatCardMessage();
                        populateMessage(chatCardMessage, (HasMessage) chatMessageDTO);

                        if (chatMessageDTO instanceof HasStylings) {
                            populateStylings(chatCardMessage, (HasStylings) chatMessageDTO);
                        }
                        if (chatMessageDTO instanceof HasSentDate) {
                            populateHasSentDate(chatCardMessage, (HasSentDate) chatMessageDTO);
                        }
                        if (chatMessageDTO instanceof HasSender) {
                            populateSender(chatCardMessage, (HasSender) chatMessageDTO);
                        }
                        if (chatMessageDTO instanceof HasStylings) {
                            populateStylings(chatCardMessage, (HasStylings) chatMessageDTO);
                        }

                        // Keeps the source DTO on the child. The card's equals, contains and
                        // getFirstChild read the key from the message DTO.
                        if (chatMessageDTO instanceof ChatMessageDTO) {
                            chatCardMessage.setChatMessageDTO((ChatMessageDTO) chatMessageDTO);
                        } else if (chatMessageDTO instanceof ChatCommentDTO) {
                            chatCardMessage.setChatCommentDTO((ChatCommentDTO) chatMessageDTO);
                        }

                        // populateMessage copies only non-empty text, so blank or null text adds
                        // no child. An entity with only an attachment then contributes just the
                        // attachment child.
                        if (chatCardMessage.getMessage() != null && !chatCardMessage.getMessage().isEmpty()) {
                            previousChatCardItem.addChildItem(chatCardMessage);
                        }
                    }
                    // One entity can yield both a text child and an attachment child. Here the
                    // text child goes in first.
                    if (chatMessageDTO instanceof HasAttachment) {
                        ChatCardAttachment chatCardAttachment = new ChatCardAttachment();
                        populateAttachment(chatCardAttachment, (HasAttachment) chatMessageDTO);

                        if (chatMessageDTO instanceof ChatMessageDTO) {
                            chatCardAttachment.setChatMessageDTO((ChatMessageDTO) chatMessageDTO);
                        } else if (chatMessageDTO instanceof ChatCommentDTO) {
                            chatCardAttachment.setChatCommentDTO((ChatCommentDTO) chatMessageDTO);
                        }

                        previousChatCardItem.addChildItem(chatCardAttachment);
                    }
                } else {
                    chatCardItems.add(createCardItem(chatMessageDTO));
                }
            }
        }

        return chatCardItems;
    }

    /**
     * Same as the two-argument form with no marker, so no new-items header is added.
     */
    public static List<ChatCardItem> addHeaders(List<ChatCardItem> chatCardItems) {
        return addHeaders(chatCardItems, null);
    }

    /**
     * Returns a new list and leaves the input unchanged; an empty input gives an empty list.
     * Example: cards sent Mon 10:00, Mon 15:00 and Tue 09:00 become header(Mon 10:00), card, card,
     * header(Tue 09:00), card. If the marker sits in the second card, the output becomes header,
     * card, new-header, header(Mon 15:00), card, header(Tue 09:00), card.
     */
    public static List<ChatCardItem> addHeaders(List<ChatCardItem> chatCardItems, ChatMessageEntityKey markers) {
        List<ChatCardItem> items = new ArrayList<>();
        for (int i = 0; i < chatCardItems.size(); i++) {
            // The marker check runs first, so the card holding the marker always gets a new-items
            // header and a date header, even on the same day as the previous card.
            if (markers != null && chatCardItems.get(i).contains(markers)) {
                items.add(new ChatCardNewHeader());
                ChatCardHeader cardHeader = new ChatCardHeader();
                cardHeader.setSent(chatCardItems.get(i).getSent());
                items.add(cardHeader);
                items.add(chatCardItems.get(i));
            } else if (i == 0) {
                ChatCardHeader cardHeader = new ChatCardHeader();
                cardHeader.setSent(chatCardItems.get(i).getSent());
                items.add(cardHeader);
                items.add(chatCardItems.get(i));
            } else {
                // Each branch ends by adding its card, so the last item is always the previous
                // card.
                if (CalendarUtils.isSameDay(items.get(items.size() - 1).getSent(), chatCardItems.get(i).getSent())) {
                    items.add(chatCardItems.get(i));
                } else {
                    ChatCardHeader cardHeader = new ChatCardHeader();
                    cardHeader.setSent(chatCardItems.get(i).getSent());
                    items.add(cardHeader);
                    items.add(chatCardItems.get(i));
                }
            }
        }
        return items;
    }

    /**
     * Builds the card for an entity that starts a new card. A post becomes a ChatCardPostItem that
     * holds its title, likes, attachment and text on the card itself. Any other entity becomes a
     * plain ChatCardItem whose attachment and text are added as child entries. In both cases the
     * sent date and sender are copied onto the card, where canHoldChatMessage later compares them.
     */
    private static ChatCardItem createCardItem(IdentifiableEntity chatMessageDTO) {
        ChatCardItem chatCardItem = null;
        if (chatMessageDTO instanceof ChatPostDTO) {
            chatCardItem = new ChatCardPostItem();
            ((ChatCardPostItem) chatCardItem).setChatPostDTO((ChatPostDTO) chatMessageDTO);
            populateTitle((ChatCardPostItem) chatCardItem, (ChatPostDTO) chatMessageDTO);
            populateLikedBy((ChatCardPostItem) chatCardItem, (ChatPostDTO) chatMessageDTO);
        } else {
            chatCardItem = new ChatCardItem();
        }

        if (chatMessageDTO instanceof HasSentDate) {
            populateHasSentDate(chatCardItem, (HasSentDate) chatMessageDTO);
        }
        if (chatMessageDTO instanceof HasSender) {
            populateSender(chatCardItem, (HasSender) chatMessageDTO);
        }
        if (chatMessageDTO instanceof HasAttachment) {
            // A post card only exists for a ChatPostDTO, so this cast holds, and the attachment
            // goes on the card rather than into a child.
            if (chatCardItem instanceof ChatCardPostItem) {
                populateAttachment((ChatCardPostItem) chatCardItem, (ChatPostDTO) chatMessageDTO);
            } else {
                // On a plain card the attachment child is added before the text child, the reverse
                // of the order used in transformChatDTOs.
                ChatCardAttachment chatCardAttachment = new ChatCardAttachment();

                if (chatMessageDTO instanceof ChatMessageDTO) {
                    chatCardAttachment.setChatMessageDTO((ChatMessageDTO) chatMessageDTO);
                } else if (chatMessageDTO instanceof ChatCommentDTO) {
                    chatCardAttachment.setChatCommentDTO((ChatCommentDTO) chatMessageDTO);
                }

                populateAttachment(chatCardAttachment, (HasAttachment) chatMessageDTO);
                chatCardItem.addChildItem(chatCardAttachment);
            }
        }

        if (chatMessageDTO instanceof HasMessage) {
            // Among the card types here only ChatCardPostItem implements HasMessage, so post text
            // goes straight onto the card. The sent date and sender are copied again, with the
            // same values.
            if (chatCardItem instanceof HasMessage) {
                ((HasMessage) chatCardItem).setMessage(((HasMessage) chatMessageDTO).getMessage());

                if (chatMessageDTO instanceof HasSentDate) {
                    populateHasSentDate(chatCardItem, (HasSentDate) chatMessageDTO);
                }
                if (chatMessageDTO instanceof HasSender) {
                    populateSender(chatCardItem, (HasSender) chatMessageDTO);
                }
            } else {
                ChatCardMessage chatCardMessage = new ChatCardMessage();
                populateMessage(chatCardMessage, (HasMessage) chatMessageDTO);

                if (chatMessageDTO instanceof HasStylings) {
                    populateStylings(chatCardMessage, (HasStylings) chatMessageDTO);
                }
                if (chatMessageDTO instanceof HasSentDate) {
                    populateHasSentDate(chatCardMessage, (HasSentDate) chatMessageDTO);
                }
                if (chatMessageDTO instanceof HasSender) {
                    populateSender(chatCardMessage, (HasSender) chatMessageDTO);
                }

                if (chatMessageDTO instanceof ChatMessageDTO) {
                    chatCardMessage.setChatMessageDTO((ChatMessageDTO) chatMessageDTO);
                } else if (chatMessageDTO instanceof ChatCommentDTO) {
                    chatCardMessage.setChatCommentDTO((ChatCommentDTO) chatMessageDTO);
                }

                // Empty text adds no child, so a plain card can end up with no children.
                // canHoldChatMessage then accepts the next entity into it whatever its sender or
                // time.
                if (chatCardMessage.getMessage() != null && !chatCardMessage.getMessage().isEmpty()) {
                    chatCardItem.addChildItem(chatCardMessage);
                }
            }
        }

        // Only ChatCardPostItem implements HasComments among the cards, so comments are carried
        // over only for posts.
        if (chatMessageDTO instanceof HasComments) {
            if (chatCardItem instanceof HasComments) {
                populateComments((HasComments) chatCardItem, (HasComments) chatMessageDTO);
            }
        }

        return chatCardItem;
    }

    private static void populateComments(HasComments chatCardItem, HasComments hasComments) {
        chatCardItem.setChatComments(hasComments.getChatComments());
    }

    private static void populateLikedBy(ChatCardPostItem chatCardItem, HasLikedBy hasLikedBy) {
        chatCardItem.setLikedBy(hasLikedBy.getLikedBy());
    }

    private static void populateTitle(ChatCardPostItem chatCardItem, HasTitle hasTitle) {
        chatCardItem.setTitle(hasTitle.getTitle());
    }

    private static void populateAttachment(HasAttachment chatCardItem, HasAttachment hasAttachment) {
        chatCardItem.setAttachment(hasAttachment.getAttachment());
    }

    private static void populateHasSentDate(HasSentDate chatCardItem, HasSentDate hasSentDate) {
        chatCardItem.setSent(hasSentDate.getSent());
    }

    private static void populateSender(HasSender chatCardItem, HasSender hasSender) {
        chatCardItem.setFrom(hasSender.getFrom());
    }

    /**
     * Null or empty text leaves the child's message null, and callers use that to skip adding the
     * child.
     */
    private static void populateMessage(ChatCardMessage chatCardItem, HasMessage hasMessage) {
        if (hasMessage.getMessage() != null && !hasMessage.getMessage().isEmpty()) {
            chatCardItem.setMessage(hasMessage.getMessage());
        }
    }

    private static void populateStylings(ChatCardMessage chatCardItem, HasStylings hasStylings) {
        chatCardItem.setStylings(hasStylings.getStylings());
    }
}
