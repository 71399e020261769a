/*
 * Describes a main number keyed by a MainAnumberEntityKey, with a description and the number.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.MainAnumberEntityKey;

public class MainNumberDTO extends IdentifiableEntity<MainAnumberEntityKey> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private NumberDTO number;
	/**
	 * Kept beside number as a separate field, and setting one never updates the other. The
	 * deprecation mark sits on the field only, so its accessors compile without a warning.
	 */
	@Deprecated
	private PhoneNumberDTO phoneNumber;

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public NumberDTO getNumber() {
		return this.number;
	}

	public void setNumber(final NumberDTO number) {
		this.number = number;
	}

	public PhoneNumberDTO getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(final PhoneNumberDTO phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
