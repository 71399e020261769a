/*
 * Typed key for a third-party contact, holding an integer id under the type name
 * thirdpartycontact.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ThirdPartyContactEntityKey extends EntityKey<Integer> implements Serializable {

	/**
	 * Used both when building a key and when fromString calls assertType, so changing it changes
	 * both directions together.
	 */
	private static final String THIRD_PARTY_CONTACT = "thirdpartycontact";

	private static final long serialVersionUID = 1L;

	@JsonIgnore
	public ThirdPartyContactEntityKey(final int thirdPartyContactId) {
		super(THIRD_PARTY_CONTACT, thirdPartyContactId);
	}

	public static ThirdPartyContactEntityKey fromString(final String key) {
		assertType(THIRD_PARTY_CONTACT, key);
		final int thirdPartyContactId = extractIdInt(key);
		return new ThirdPartyContactEntityKey(thirdPartyContactId);
	}
}
