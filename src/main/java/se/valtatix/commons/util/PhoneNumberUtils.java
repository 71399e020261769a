package se.valtatix.commons.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

/**
 * Phone number helpers on libphonenumber. Country codes are ISO region codes in either case, such
 * as "se"; the ones given back are lower case.
 */
public final class PhoneNumberUtils {

	/**
	 * One shared instance for every call; libphonenumber's util holds no per-call state.
	 */
	private static final PhoneNumberUtil PHONE_NUMBER_UTIL = PhoneNumberUtil.getInstance();

	private PhoneNumberUtils() {
	}

	/**
	 * False for null input, for a number that does not parse in the country and for any valid
	 * number that is not a mobile one.
	 */
	public static boolean isValidMobileNumberInCountry(String number, String countryCode) {
		PhoneNumber phoneNumber = parse(number, countryCode);
		// With no country, only numbers with a leading + parse at all, and validity is then
		// checked against any region instead of a given one.
		if (phoneNumber == null || !(countryCode == null ? PHONE_NUMBER_UTIL.isValidNumber(phoneNumber)
				: PHONE_NUMBER_UTIL.isValidNumberForRegion(phoneNumber, countryCode.toUpperCase(Locale.ROOT)))) {
			return false;
		}
		PhoneNumberType type = PHONE_NUMBER_UTIL.getNumberType(phoneNumber);
		// FIXED_LINE_OR_MOBILE also counts: libphonenumber gives it where a region's numbering
		// cannot tell the two apart.
		return type == PhoneNumberType.MOBILE || type == PhoneNumberType.FIXED_LINE_OR_MOBILE;
	}

	private static PhoneNumber parse(String number, String countryCode) {
		if (number == null) {
			return null;
		}
		try {
			// libphonenumber expects upper-case region codes, so "se" becomes "SE"; Locale.ROOT
			// keeps the casing independent of the default locale.
			return PHONE_NUMBER_UTIL.parse(number, countryCode == null ? null : countryCode.toUpperCase(Locale.ROOT));
		} catch (NumberParseException e) {
			return null;
		}
	}

	/**
	 * A dialled or stored number sorted into its type. Spaces, dashes, dots and parentheses are
	 * dropped and a leading 00 counts as a plus.
	 */
	public static class ValtatixNumber {

		public enum ValtatixNumberType {
			/** A full number: getNumber gives it in E.164, such as "+46701234567". */
			E164,
			/** A service code with * or #, or a short number that is no full number in its country. */
			FUNCTION,
			/** A national number given without a country code. */
			MISSING_CONTEXT,
			/** Anything else; getNumber gives null. */
			NOT_A_NUMBER
		}

		private ValtatixNumberType mNumberType;
		private String mNumber;
		private String mCountryCode;
		private String mNationalNumber;

		public ValtatixNumber(String number, String countryCode) {
			// A null number becomes "", which fails the pattern below and ends as NOT_A_NUMBER.
			// Example: "(070) 123-45.67" becomes "0701234567".
			String digits = number == null ? "" : number.replaceAll("[\\s().-]", "");
			// Runs after stripping, so "00 46 70..." also works: "0046701234567" becomes
			// "+46701234567".
			if (digits.startsWith("00")) {
				digits = "+" + digits.substring(2);
			}
			// Stored before any check, so NOT_A_NUMBER and FUNCTION keep the country code given.
			mCountryCode = countryCode;
			// At most one +, and only in front: "+", "" and "1+2" fail, "+*21#" passes and becomes
			// FUNCTION.
			if (!digits.matches("\\+?[0-9*#]+")) {
				mNumberType = ValtatixNumberType.NOT_A_NUMBER;
				return;
			}
			// The cleaned digits stay the result for FUNCTION and MISSING_CONTEXT; only E164
			// replaces them below.
			mNumber = digits;
			// Checked before any country is looked at, so "*21#" is FUNCTION whatever the country.
			if (digits.contains("*") || digits.contains("#")) {
				mNumberType = ValtatixNumberType.FUNCTION;
			} else if (!digits.startsWith("+") && countryCode == null) {
				// With neither + nor country there is nothing to parse against; the digits are
				// kept as the national number, leading zero included.
				mNumberType = ValtatixNumberType.MISSING_CONTEXT;
				mNationalNumber = digits;
			} else {
				// Here the country may be null only when the digits start with +, which parse
				// accepts.
				PhoneNumber phoneNumber = parse(digits, countryCode);
				// isPossibleNumber checks the length only, not whether the range is assigned, so
				// any number of a plausible length becomes E164.
				if (phoneNumber != null && PHONE_NUMBER_UTIL.isPossibleNumber(phoneNumber)) {
					mNumberType = ValtatixNumberType.E164;
					mNumber = PHONE_NUMBER_UTIL.format(phoneNumber, PhoneNumberFormat.E164);
					// Null for a possible number that fits none of its calling code's regions.
					String region = PHONE_NUMBER_UTIL.getRegionCodeForNumber(phoneNumber);
					// Lower case to match the "se" form that callers pass in.
					mCountryCode = region == null ? null : region.toLowerCase(Locale.ROOT);
					// National form as plain digits, such as "0701234567".
					mNationalNumber = PHONE_NUMBER_UTIL.format(phoneNumber, PhoneNumberFormat.NATIONAL).replaceAll("[^0-9]", "");
				} else if (digits.startsWith("+")) {
					// A + number that is not possible is no number at all; getNumber then gives
					// null, as the enum promises.
					mNumberType = ValtatixNumberType.NOT_A_NUMBER;
					mNumber = null;
				} else {
					// Without a +, a string that parses to no possible number in the given country
					// counts as a short or service number and keeps its digits.
					mNumberType = ValtatixNumberType.FUNCTION;
				}
			}
		}

		public ValtatixNumberType getNumberType() {
			return mNumberType;
		}

		public String getNumber() {
			return mNumber;
		}

		/**
		 * The number's own region for E164, else the country code given.
		 */
		public String getCountryCode() {
			return mCountryCode;
		}

		/**
		 * Null unless the type is E164 or MISSING_CONTEXT.
		 */
		public String getNationalNumber() {
			return mNationalNumber;
		}
	}
}
