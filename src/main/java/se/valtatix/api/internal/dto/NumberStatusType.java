/*
 * Enum of number verification states, written to JSON as lowercase text and read back from it.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NumberStatusType {
		MSISDN("msisdn"),
		VERIFIED("verified"),
		NONVERIFIED("nonverified"),
		NUMBERMISSING("numbermissing"),
		UNKNOWN("unknown");
		private final String text;
		private NumberStatusType(final String text) { this.text = text; }

		/**
		 * Exact, case-sensitive match on the text: "verified" gives VERIFIED, while "Verified" or
		 * null gives UNKNOWN, since equals(null) is false.
		 */
		@JsonCreator
		public static NumberStatusType fromString(String value) {
			for(NumberStatusType type : NumberStatusType.values()){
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
