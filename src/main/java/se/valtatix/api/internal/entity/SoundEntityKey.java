/*
 * Typed key for a sound, holding an integer id under the type name usersound rather than sound,
 * and parsed back from text by fromString.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SoundEntityKey extends EntityKey<Integer> implements Serializable {

	private static final String TYPE = "usersound";

	private static final long serialVersionUID = 1L;

	@JsonIgnore
	public SoundEntityKey(final int soundId) {
		super(TYPE, soundId);
	}

	public static SoundEntityKey fromString(final String key) {
		assertType(TYPE, key);
		final int soundId = extractIdInt(key);
		return new SoundEntityKey(soundId);
	}
}
