/*
 * Represents one member of a channel, identified by ChannelMemberEntityKey. It links the member to
 * a chat user key, a contact and an extension key, and records a loggedIn flag. The two keys carry
 * the @PersonalData marker; the contact and the flag do not.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ChannelMemberEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChannelMemberDTO extends IdentifiableEntity<ChannelMemberEntityKey> implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	@PersonalData private ChatUserEntityKey chatUserKey;
	private ContactDTO contactDTO;
	@PersonalData private ExtensionEntityKey extensionKey;	
	private Boolean loggedIn;
	
	public Boolean getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setChatUserKey(ChatUserEntityKey chatUserKey) {
		this.chatUserKey = chatUserKey;
	}
	
	public ChatUserEntityKey getChatUserKey() {
		return chatUserKey;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public ExtensionEntityKey getExtensionKey() {
		return extensionKey;
	}

	public void setExtensionKey(ExtensionEntityKey extensionKey) {
		this.extensionKey = extensionKey;
	}

}
