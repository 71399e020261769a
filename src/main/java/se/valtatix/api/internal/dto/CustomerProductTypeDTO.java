/*
 * Enum of customer product types, each tied to the lower-case text that Jackson reads and writes.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomerProductTypeDTO {
	MPBX("mpbx"),
	CENTREX("centrex"),
	SIP("sip"),
	FLOW("flow"),
	PRIVATE("private"),
	UNKNOWN("unknown");

	private final String text;

	CustomerProductTypeDTO(String text) {
		this.text = text;
	}

	@JsonCreator
	public static CustomerProductTypeDTO fromString(String text) {
		// Case-sensitive match on the text; "SIP", null or any unlisted value returns UNKNOWN
		// rather than throwing.
		for (CustomerProductTypeDTO customerProductTypeDTO : CustomerProductTypeDTO.values()) {
			if (customerProductTypeDTO.text.equals(text)) {
				return customerProductTypeDTO;
			}
		}
		return UNKNOWN;
	}

	@JsonValue
	@Override
	public String toString() {
		return text;
	}
}
