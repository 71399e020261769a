/*
 * Typed key for a voicemail, holding an integer id under the type name voicemail and parsed back
 * by fromString.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class VoicemailEntityKey extends EntityKey<Integer> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Public, so other code can use the voicemail type name without building a key.
	 */
	public static final String TYPE = "voicemail";

	@JsonIgnore
	public VoicemailEntityKey(final int id) {
		super(TYPE, id);
	}

	public static VoicemailEntityKey fromString(final String key) {
		assertType(TYPE, key);
		final int id = extractIdInt(key);
		return new VoicemailEntityKey(id);
	}
}
