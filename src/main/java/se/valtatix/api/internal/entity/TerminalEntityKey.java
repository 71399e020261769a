/*
 * Typed key for a terminal: an integer id under the type name terminal, built directly or parsed
 * from text.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class TerminalEntityKey extends EntityKey<Integer> implements Serializable {

	private static final String TYPE = "terminal";

	private static final long serialVersionUID = 1L;

	@JsonIgnore
	public TerminalEntityKey(final int terminalId) {
		super(TYPE, terminalId);
	}

	/**
	 * The static fromString(String) signature is the form JAX-RS can use to turn a path or query
	 * value into this key.
	 */
	public static TerminalEntityKey fromString(final String key) {
		assertType(TYPE, key);
		final int id = extractIdInt(key);
		return new TerminalEntityKey(id);
	}
}
