/*
 * Maps licence product names to types, writing the name as JSON and reading unknown names back as
 * UNKNOWN.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LicenseType {

	FIXED("flow_fixed"),
	MOBILE("flow_mobile"),
	FLEX("flow_mobile_flex"),
	UNKNOWN("unknown");

	private String productName;

	LicenseType(final String productName) {
		this.productName = productName;
	}

	@JsonCreator
	public static LicenseType fromString(final String productName) {
		switch (productName) {
			case "flow_fixed":
				return FIXED;
			case "flow_mobile":
				return MOBILE;
			case "flow_mobile_flex":
				return FLEX;
			default:
				return UNKNOWN;
		}
	}

	@Override
	@JsonValue
	public String toString() {
		return productName;
	}
}
