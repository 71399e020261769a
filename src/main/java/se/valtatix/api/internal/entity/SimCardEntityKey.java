/*
 * Typed key for one SIM card: an integer id stored under the type name simcard, which fromString
 * can rebuild from key text.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SimCardEntityKey extends EntityKey<Integer> implements Serializable {

	private static final String TYPE = "simcard";

	private static final long serialVersionUID = 1L;

	@JsonIgnore
	public SimCardEntityKey(final int simCardId) {
		super(TYPE, simCardId);
	}

	/**
	 * Passes TYPE to assertType before extractIdInt reads the id, then wraps that id in a new key.
	 */
	public static SimCardEntityKey fromString(final String key) {
		assertType(TYPE, key);
		final int simCardId = extractIdInt(key);
		return new SimCardEntityKey(simCardId);
	}
}
