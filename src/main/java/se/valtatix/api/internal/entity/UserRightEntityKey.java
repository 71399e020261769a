/*
 * Typed key for a user right: an integer id under the type name userright, rebuilt from text by
 * fromString.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class UserRightEntityKey extends EntityKey<Integer> implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Public, so code outside this class can refer to the userright type name.
	 */
	public static final String TYPE = "userright";

	@JsonIgnore
	public UserRightEntityKey(final int userRightId) {
		super(TYPE, userRightId);
	}

	public static UserRightEntityKey fromString(final String key) {
		assertType(TYPE, key);
		final int userRightId = extractIdInt(key);
		return new UserRightEntityKey(userRightId);
	}
}
