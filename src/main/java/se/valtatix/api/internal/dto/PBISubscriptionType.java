/*
 * Enum of subscription kinds, written to JSON as lowercase text.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PBISubscriptionType {
	DIRECT_CALLS("direct"),
	QUEUE_CALLS("queue"),
	UNKNOWN("unknown");
	
	private final String text;
	private PBISubscriptionType(final String text) { this.text = text; }
	
	/**
	 * Case-sensitive lookup on the text: "queue" gives QUEUE_CALLS, and anything unmatched,
	 * including null, gives UNKNOWN.
	 */
	@JsonCreator
	public static PBISubscriptionType fromString(String value) {
		for(PBISubscriptionType type : PBISubscriptionType.values()){
			if(type.text.equals(value)){
				return type;
			}
		}
		
		return UNKNOWN;
	}
	
	
	@JsonValue
	public String toString() {
		return text;
	}
	
}
