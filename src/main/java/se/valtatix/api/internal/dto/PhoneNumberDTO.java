/*
 * Immutable wrapper whose constructor passes its input through PhoneNumberUtils.convertToE164,
 * stores the result and serializes as that bare string.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.PhoneNumberUtils;
import se.valtatix.api.internal.annotation.PersonalData;

public class PhoneNumberDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	@PersonalData
	private final String mE164number;

	/**
	 * Private, and sends null through the same conversion as the public constructor.
	 */
	private PhoneNumberDTO() {
		this(null);
	}

	public PhoneNumberDTO(String number) {
		mE164number = PhoneNumberUtils.convertToE164(number);
	}

	@Deprecated
	public boolean isUnknown(){
		return getUnknown();
	}

	/**
	 * True exactly when the stored value is null.
	 */
	public Boolean getUnknown() {
		return mE164number == null;
	}

	@JsonValue
	public String getE164() {
		return mE164number;
	}

}
