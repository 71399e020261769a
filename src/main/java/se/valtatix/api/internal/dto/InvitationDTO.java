/*
 * Serializable holder for an invitation: a contact DTO, a number DTO and a password string, stored
 * and returned exactly as set.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.InvitationEntityKey;

public class InvitationDTO extends IdentifiableEntity<InvitationEntityKey>
		implements Serializable {

	private static final long serialVersionUID = 1l;

	private ContactDTO contact;
	private NumberDTO number;
	/**
	 * Kept as given; nothing here encodes, checks or clears it, and it is part of the serialized
	 * state.
	 */
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public NumberDTO getNumber() {
		return number;
	}

	public void setNumber(final NumberDTO number) {
		this.number = number;
	}

	public ContactDTO getContact() {
		return contact;
	}

	public void setContact(final ContactDTO contact) {
		this.contact = contact;
	}
}
