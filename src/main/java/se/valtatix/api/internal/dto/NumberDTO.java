/*
 * Describes one phone number in several forms (raw, country code, national format, a pretty
 * national form and a prefix), plus a classification from the nested NumberType enum. NumberType
 * is written to JSON as lowercase text and read back through Jackson, falling back to UNKNOWN for
 * names it does not recognise.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;

public class NumberDTO implements Serializable{

	@PersonalData
	private String number;
	@PersonalData
	private String countryCode;
	@PersonalData
	private String nationalFormat;
	private NumberType type;

	private String prefix;

	@PersonalData
	private String prettyNationalNumber;

	public enum NumberType {
		FUNCTION("function"), MISSING_CONTEXT("missing_context"), E164("e164"), NOT_A_NUMBER(
				"not_a_number"), UNKNOWN("unknown");

		private final String str;
		private NumberType(String str) {
			this.str = str;
		}

		/**
		 * Looks up the upper-cased input as a constant name, not as the lowercase text. For
		 * example, "e164" becomes "E164" and returns E164, while "foo" makes valueOf throw and
		 * yields UNKNOWN. A null value fails on toUpperCase with a NullPointerException, which is
		 * not caught.
		 */
		@JsonCreator
		public static NumberType fromString(String value) {
			try{
				return NumberType.valueOf(value.toUpperCase());
			}catch(IllegalArgumentException ex){
				return UNKNOWN;
			}
		}
		/**
		 * Writes NOT_A_NUMBER as "not_a_number", which fromString reads back because upper-casing
		 * it restores the constant name.
		 */
		@JsonValue
		public String toString() {
			return str;
		}

	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public NumberType getType() {
		return type;
	}

	public void setType(NumberType type) {
		this.type = type;
	}

	public String getNationalFormat() {
		return nationalFormat;
	}

	public void setNationalFormat(String nationalFormat) {
		this.nationalFormat = nationalFormat;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getPrettyNationalNumber() {
		return prettyNationalNumber;
	}

	public void setPrettyNationalNumber(String prettyNationalNumber) {
		this.prettyNationalNumber = prettyNationalNumber;
	}
	
}
