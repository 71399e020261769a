package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * This DTO maps to a voice number inside of Valtatix.
 */
public class ValtatixNumberDTO implements Serializable {
	/** The telephone number */
	private NumberDTO number;
	/** The state of the number */
	private NumberState state;

	public NumberDTO getNumber() {
		return number;
	}

	public void setNumber(NumberDTO number) {
		this.number = number;
	}

	public NumberState getState() {
		return state;
	}

	public void setState(NumberState state) {
		this.state = state;
	}

	/** Number states */
	public enum NumberState {
		INUSE("inuse"),
		PORTING("snpac"),
		INACTIVE("inactive"),
		UNKNOWN("unknown");

		private final String text;

		NumberState(final String text) {
			this.text = text;
		}

		/**
		 * @return NumberState associated with text, or UNKNOWN
         */
		@JsonCreator
		public static NumberState fromString(String text) {
			// Matches the wire text exactly and case-sensitively, not the constant name. So
			// "snpac" gives PORTING, while "PORTING" or null gives UNKNOWN.
			for (NumberState ns : NumberState.values()) {
				if (ns.toString().equals(text)) {
					return ns;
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
}
