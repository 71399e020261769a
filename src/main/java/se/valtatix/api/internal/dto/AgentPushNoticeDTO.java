/*
 * Groups a chat message, a chat session and a channel into one serializable notice. Each setter
 * returns this, so a notice can be built in one chained expression, such as new
 * AgentPushNoticeDTO().setMessageDTO(m).setSessionDTO(s).
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class AgentPushNoticeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ChatMessageDTO messageDTO;

	private ChatSessionDTO sessionDTO;

	private ChannelDTO channelDTO;

	public ChannelDTO getChannelDTO() {
		return channelDTO;
	}

	public AgentPushNoticeDTO setChannelDTO(ChannelDTO channelDTO) {
		this.channelDTO = channelDTO;
		return this;
	}

	public ChatMessageDTO getMessageDTO() {
		return messageDTO;
	}

	public AgentPushNoticeDTO setMessageDTO(ChatMessageDTO messageDTO) {
		this.messageDTO = messageDTO;
		return this;
	}

	public ChatSessionDTO getSessionDTO() {
		return sessionDTO;
	}

	public AgentPushNoticeDTO setSessionDTO(ChatSessionDTO sessionDTO) {
		this.sessionDTO = sessionDTO;
		return this;
	}
}
