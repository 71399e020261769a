/*
 * ContactFieldDTO subtype that adds one NumberDTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class NumberContactFieldDTO extends ContactFieldDTO implements Serializable{
	
	/**
	 * The text is not the class name, so anything comparing against it needs this exact string.
	 */
	protected static final String DTO_SUBTYPE = "NumberContactsDTO";	
	
	private NumberDTO number;

	public NumberDTO getNumber() {
		return number;
	}

	public void setNumber(NumberDTO number) {
		this.number = number;
	}

}
