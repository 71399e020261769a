/*
 * Represents a comment on a chat message, identified by ChatCommentEntityKey. Through the Has*
 * interfaces, code that handles messages generically can read and set its text, sender, sent date,
 * attachment and parent message key. That is why those accessors carry @Override.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ChatCommentEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatCommentDTO extends IdentifiableEntity<ChatCommentEntityKey> implements Serializable, HasAttachment,
		HasChildMessage, HasMessage, HasSender, HasSentDate 
{

	private static final long serialVersionUID = 1L;

	/**
	 * Links the comment to the message it belongs to; it is exposed through HasChildMessage.
	 */
	@PersonalData private ChatMessageEntityKey parentChatMessageKey;
	@PersonalData private String message;
	@PersonalData private Date sent;
	private ChatUserDTO from;
	private AttachmentDTO attachment;
	
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public ChatUserDTO getFrom()
	{
		return from;
	}

	@Override
	public void setFrom(ChatUserDTO from)
	{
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
	
	@Override
	public ChatMessageEntityKey getParentChatMessageKey()
	{
		return parentChatMessageKey;
	}
	@Override
	public void setParentChatMessageKey(ChatMessageEntityKey parentChatMessageKey)
	{
		this.parentChatMessageKey = parentChatMessageKey;
	}

	@Override
	public AttachmentDTO getAttachment() {
		return attachment;
	}

	@Override
	public void setAttachment(AttachmentDTO attachment) {
		this.attachment = attachment;
	}
}
