/*
 * Names what is synced, contacts or calendar, written to JSON as lowercase text; names it does not
 * recognise become UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SyncType {

	CONTACTS("contacts"),
	CALENDAR("calendar"),
	UNKNOWN("unknown");

	private final String str;

	SyncType(String str) {
		this.str = str;
	}

	/**
	 * Case-insensitive: "Calendar" gives CALENDAR and "mail" gives UNKNOWN; a null name is not
	 * caught.
	 */
	@JsonCreator
	public static SyncType fromString(String name) {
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
