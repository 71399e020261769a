/*
 * Maps lower-case wire strings to filter constants for Jackson; fromString reads them on
 * deserialization and toString writes the same text back.
 */
package se.valtatix.api.internal.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum EntityFilter {
	MOBILE("mobile"),DESKTOP("desktop"),OPERATOR("operator"),NONE("none");
	
	private final String text;
	private EntityFilter(String text) {
		this.text = text;
	}
	
	@JsonCreator
	public static EntityFilter fromString(String text) {
		for (EntityFilter type : EntityFilter.values()) {
			// Matching is exact and case-sensitive, so "Mobile" or null falls through to NONE.
			if (type.text.equals(text)) {
				return type;
			}
		}
		//Should maybe not return NONE
		return NONE;
	}
	
	@JsonValue
	@Override
	public String toString() {
		return text;
	}
}
