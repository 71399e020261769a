/*
 * Represents a channel whose identity comes from a ChannelEntityKey through IdentifiableEntity. It
 * also carries a display name, a separate UUID string, the channel's members and its chat
 * sessions. Setters assign the given lists by reference, so a caller that changes a list
 * afterwards also changes this DTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChannelDTO extends IdentifiableEntity<ChannelEntityKey> implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String channelName;
	/**
	 * A plain string held alongside the entity key that IdentifiableEntity supplies; nothing here
	 * links or checks the two.
	 */
	private String channelUuid;
	private List<ChannelMemberDTO> channelMemberDTOs;
	private List<ChatSessionDTO> chatSessionDTOs;
	
	public List<ChatSessionDTO> getChatSessionDTOs() {
		return chatSessionDTOs;
	}

	public void setChatSessionDTOs(List<ChatSessionDTO> chatSessionDTOs) {
		this.chatSessionDTOs = chatSessionDTOs;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelUuid() {
		return channelUuid;
	}

	public void setChannelUuid(String channelUuid) {
		this.channelUuid = channelUuid;
	}

	public List<ChannelMemberDTO> getChannelMemberDTOs() {
		return channelMemberDTOs;
	}

	public void setChannelMemberDTOs(List<ChannelMemberDTO> channelMemberDTOs) {
		this.channelMemberDTOs = channelMemberDTOs;
	}

}
