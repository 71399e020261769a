/*
 * Enum of payment recurrence kinds, written to JSON as lowercase text.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PaymentRecurranceType {

	NON_RECURRING("non_recurring"),
	MONTHLY("monthly"),
	UNKNOWN("unknown");
	
	private String name;
	
	PaymentRecurranceType(String name) {
		setName(name);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Public and non-final, so calling it renames a shared constant for the whole JVM, which
	 * changes both its JSON output and what fromString matches.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Case-sensitive: "monthly" gives MONTHLY, and anything else gives UNKNOWN.
	 */
	@JsonCreator
	public static PaymentRecurranceType fromString(String value) {
		for(PaymentRecurranceType r: values()) {
			if(r.name.equals(value)) {
				return r;
			}
		}
		
		return UNKNOWN;
	}
	
	@JsonValue
	public String toString() {
		return name;
	}
}
