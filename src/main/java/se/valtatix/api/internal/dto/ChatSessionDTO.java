package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatSessionDTO extends IdentifiableEntity<ChatSessionEntityKey> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String name;
	/**
	 * In order to get unread message information use {@link ChatSessionDTO#getLatestMessage()} and {@link ChatMessageDTO#getSent()}  to determine latest message date
	 * along with {@link ChatSessionDTO#getLastReadMessage()} to determine latest read message date.
	 */
	private Integer numberOfUnreadMessages;
	/**
	 * Use {@link ChatSessionDTO#getMembers()} size if you want to get the number of active members in this chatsession
	 */
	private Integer numberOfActiveMembers;
	/**
	 * This is the only collection here initialised to an empty list. A new instance therefore
	 * returns an empty list, not null, until setMembers replaces it, and setMembers(null) makes it
	 * null again.
	 */
	private List<ChatUserDTO> members = new ArrayList<>();
	private ChatMessageDTO latestMessage;
	/**
	 * This is deprecated through its accessors, with roomType as the field used alongside it.
	 */
	private Boolean isChatRoom;
	private ChatMutedDTO chatMuted;
	/**
	 * This field is deprecated.
	 */
	@Deprecated private String description;
	/**
	 * This field is deprecated.
	 */
	@Deprecated private ChatUserDTO owner;
	/**
	 * This is a key, not a message. Comparing it against latestMessage to tell what is unread
	 * needs the message's sent date, as the note on numberOfUnreadMessages explains.
	 */
	@PersonalData private ChatMessageEntityKey lastReadMessage;
	private RoomType roomType;
	/**
	 * This holds only keys, so membership checks depend on ChatUserEntityKey equality. A null set
	 * means no admins were supplied, which differs from an empty set.
	 */
	private Set<ChatUserEntityKey> admins;
	private String roomImageResource;
	private String roomDescription;
	/**
	 * This links the session to its channel. ChannelDTO holds the matching chatSessionDTOs list in
	 * the other direction.
	 */
	private ChannelEntityKey channelEntityKey;
	
	/**
	 * @deprecated
	 * This field is deprecated.
	 */
	@Deprecated
	public String getDescription() {
		return description;
	}

	/**
	 * @deprecated
	 * This field is deprecated.
	 */
	@Deprecated
	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @deprecated
	 * This field is deprecated.
	 */
	@Deprecated
	public Boolean getIsChatRoom() {
		return isChatRoom;
	}

	/**
	 * @deprecated
	 * This field is deprecated.
	 */
	@Deprecated
	public void setIsChatRoom(Boolean isChatRoom) {
		this.isChatRoom = isChatRoom;
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public ChatUserDTO getOwner() {
		return owner;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setOwner(ChatUserDTO owner) {
		this.owner = owner;
	}

	public List<ChatUserDTO> getMembers() {
		return members;
	}

	public void setMembers(List<ChatUserDTO> members) {
		this.members = members;
	}

	
	 /**
	 * In order to get unread message information use {@link ChatSessionDTO#getLatestMessage()} and {@link ChatMessageDTO#getSent()}  to determine latest message date
	 * along with {@link ChatSessionDTO#getLastReadMessage()} to determine latest read message date.
	 */
	public Integer getNumberOfUnreadMessages() {
		return numberOfUnreadMessages;
	}

	public void setNumberOfUnreadMessages(Integer numberOfUnreadMessages) {
		this.numberOfUnreadMessages = numberOfUnreadMessages;
	}

	public ChatMessageDTO getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(ChatMessageDTO latestMessage) {
		this.latestMessage = latestMessage;
	}

	public ChatMessageEntityKey getLastReadMessage() {
		return lastReadMessage;
	}

	public void setLastReadMessage(ChatMessageEntityKey lastReadMessage) {
		this.lastReadMessage = lastReadMessage;
	}
	/**
	 * Use {@link ChatSessionDTO#getMembers()} size if you want to get the number of active members in this chatsession
	 */
	public Integer getNumberOfActiveMembers() {
		return numberOfActiveMembers;
	}

	/**
	 * Use {@link ChatSessionDTO#getMembers()} size if you want to get the number of active members in this chatsession
	 */
	public void setNumberOfActiveMembers(Integer numberOfActiveMembers) {
		this.numberOfActiveMembers = numberOfActiveMembers;
	}

	public ChatMutedDTO getChatMuted() {
		return chatMuted;
	}

	public void setChatMuted(ChatMutedDTO chatMuted) {
		this.chatMuted = chatMuted;
	}
	
	public RoomType getRoomType() {
		return roomType;
	}

	public void setRoomType(RoomType roomType) {
		this.roomType = roomType;
	}

	public Set<ChatUserEntityKey> getAdmins() {
		return admins;
	}

	public void setAdmins(Set<ChatUserEntityKey> admins) {
		this.admins = admins;
	}

	public void setRoomImageResource(String roomImageResource) {
		this.roomImageResource = roomImageResource;
	}
	
	public String getRoomImageResource() {
		return roomImageResource;
	}

	public ChannelEntityKey getChannelEntityKey() {
		return channelEntityKey;
	}

	public void setChannelEntityKey(ChannelEntityKey channelEntityKey) {
		this.channelEntityKey = channelEntityKey;
	}

	public void setRoomDescription(String roomDescription) {
		this.roomDescription = roomDescription;
	}

	public String getRoomDescription() {
		return roomDescription;
	}

}
