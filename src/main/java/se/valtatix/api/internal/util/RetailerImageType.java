/*
 * Single-constant enum that maps "mobile_settings" to and from JSON through Jackson; an unmatched
 * string raises NotFoundException, which JAX-RS answers with a 404, rather than returning a
 * default.
 */
package se.valtatix.api.internal.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.ws.rs.NotFoundException;

public enum RetailerImageType {
	MOBILE_SETTINGS("mobile_settings");
	
	private final String text;
	private RetailerImageType(String text) {
		this.text = text;
	}
	
	@JsonCreator
	public static RetailerImageType fromString(String text) throws NotFoundException {
		for (RetailerImageType type : RetailerImageType.values()) {
			if (type.text.equals(text)) {
				return type;
			}
		}
		throw new NotFoundException("RetailerImageType doesn't have the value " + text);
	}
	
	@JsonValue
	@Override
	public String toString() {
		return text;
	}
}
