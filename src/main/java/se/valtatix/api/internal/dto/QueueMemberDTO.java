/*
 * Represents one member of a queue, keyed by QueueMemberEntityKey, with the member's contact,
 * extension key and extension state, and nullable flags for login, editability and useMEXA.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.QueueMemberEntityKey;

public class QueueMemberDTO extends IdentifiableEntity<QueueMemberEntityKey> implements Serializable {

	/**
	 * Fixed at 2L; Java serialization only reads back stored data written with this same value.
	 */
	private static final long serialVersionUID = 2L;
	
	private ContactDTO contact;
	private ExtensionEntityKey extensionKey;
	private Boolean loggedIn;
	private Boolean editable;
	/**
	 * Reuses the state enum nested in ExtensionDTO, so its values and wire form are defined there.
	 */
	private ExtensionDTO.ExtensionState extensionState;
	private Boolean useMEXA;

	/**
	 * Delegates to getLoggedIn, so both methods return the same field, and it returns null while
	 * the login flag is unset.
	 */
	@Deprecated
	public Boolean isLoggedIn() {
		return getLoggedIn();
	}
	public Boolean getLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	public Boolean getUseMEXA() {
		return useMEXA;
	}
	public void setUseMEXA(Boolean useMEXA) {
		this.useMEXA = useMEXA;
	}
	
	public ContactDTO getContact() {
		return contact;
	}
	public void setContact(ContactDTO contact) {
		this.contact = contact;
	}

	public ExtensionEntityKey getExtensionKey() {
		return extensionKey;
	}
	public void setExtensionKey(ExtensionEntityKey extensionKey) {
		this.extensionKey = extensionKey;
	}
	
	public Boolean getEditable() {
		return editable;
	}
	public void setEditable(Boolean editable) {
		this.editable = editable;
	}
	
	public ExtensionDTO.ExtensionState getExtensionState() {
		return extensionState;
	}
	public void setExtensionState(ExtensionDTO.ExtensionState extensionState) {
		this.extensionState = extensionState;
	}
}
