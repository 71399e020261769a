/*
 * Typed key for a speed dial entry, pairing an integer id with the type name speeddial.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SpeeddialEntityKey extends EntityKey<Integer> implements Serializable {

	private static final String TYPE = "speeddial";

	private static final long serialVersionUID = 1L;

	@JsonIgnore
	public SpeeddialEntityKey(final int speeddialId) {
		super(TYPE, speeddialId);
	}

	public static SpeeddialEntityKey fromString(final String key) {
		assertType(TYPE, key);
		final int speeddialId = extractIdInt(key);
		return new SpeeddialEntityKey(speeddialId);
	}
}
