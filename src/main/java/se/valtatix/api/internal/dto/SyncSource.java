/*
 * Names a sync provider, written to JSON as lowercase text; names it does not recognise become
 * UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SyncSource {

	GOOGLE("google"),
	MICROSOFT("microsoft"),
	UNKNOWN("unknown");

	private final String str;

	SyncSource(String str) {
		this.str = str;
	}

	/**
	 * Uppercases the name, then calls valueOf: "Google" gives GOOGLE and "yahoo" gives UNKNOWN; a
	 * null name throws NullPointerException, which is not caught.
	 */
	@JsonCreator
	public static SyncSource fromString(String name) {
		try {
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return UNKNOWN;
		}
	}

	@JsonValue
	@Override
	public String toString() {
		return str;
	}

}
