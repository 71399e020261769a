/*
 * Represents a chat participant identified by ChatUserEntityKey. It carries a mobile number, an
 * extension key, a contact record and a removed flag. The mobile number and extension key are
 * marked @PersonalData. Setters store references as given, with no validation.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class ChatUserDTO extends IdentifiableEntity<ChatUserEntityKey> implements Serializable
{
	private static final long serialVersionUID = 1L;

	@PersonalData private String mobileNumber;
	@PersonalData private ExtensionEntityKey extensionKey;
	private ContactDTO contact;
	/**
	 * A Boolean wrapper, so null (unknown) stays distinct from false (not removed).
	 */
	private Boolean removed;
	
	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public ExtensionEntityKey getExtensionKey() {
		return extensionKey;
	}

	public void setExtensionKey(ExtensionEntityKey extensionKey) {
		this.extensionKey = extensionKey;
	}

	public Boolean getRemoved()
	{
		return removed;
	}

	public void setRemoved(Boolean removed)
	{
		this.removed = removed;
	}

	public ContactDTO getContact() {
		return contact;
	}

	public void setContact(ContactDTO contact) {
		this.contact = contact;
	}
}
