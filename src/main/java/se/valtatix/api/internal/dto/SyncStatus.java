/*
 * Gives the result of a sync, written to JSON as lowercase text; names it does not recognise
 * become UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SyncStatus {

	OK("ok"),
	ERROR("error"),
	UNSUPPORTED_ACCOUNT("unsupported_account"),
	UNKNOWN("unknown");

	private final String str;

	SyncStatus(String str) {
		this.str = str;
	}

	/**
	 * Uppercasing keeps the underscore, so "unsupported_account" maps to UNSUPPORTED_ACCOUNT; a
	 * null name throws NullPointerException.
	 */
	@JsonCreator
	public static SyncStatus fromString(String name) {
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
