/*
 * Records a reserved number with its identity, a NumberDTO, a deprecated PhoneNumberDTO and a
 * ReservedNumberType written to JSON as lowercase text. The two number fields are stored
 * separately, so setting one leaves the other untouched.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.ReservedNumberEntityKey;

public class ReservedNumberDTO extends IdentifiableEntity<ReservedNumberEntityKey> implements Serializable {
    public static enum ReservedNumberType {
        MOBILE("mobile"),
        LANDLINE("landline"),
        ALL("all"),
        UNKNOWN("unknown");

        /**
         * Holds the lowercase JSON form; each value equals the constant's name in lowercase, so
         * toString and fromString round-trip.
         */
        private final String str;

        ReservedNumberType(String str) {
            this.str = str;
        }

        @JsonCreator
        public static ReservedNumberType fromString(String text) {
            ReservedNumberType type = UNKNOWN;

            try {
                // Upper-casing lets "mobile" and "Mobile" both map to MOBILE; an unmatched text
                // such as "fax" ends as UNKNOWN, while null throws NullPointerException, which is
                // not caught.
                type = ReservedNumberType.valueOf(text.toUpperCase());
            } catch (IllegalArgumentException e) {
                type = UNKNOWN;
            }

            return type;
        }

        @JsonValue
        public String toString() {
            return str;
        }
    }

    @Deprecated
    private PhoneNumberDTO number;
    private NumberDTO phoneNumber;

    private ReservedNumberType type;

    public ReservedNumberType getType() {
        return type;
    }

    public void setType(ReservedNumberType type) {
        this.type = type;
    }

    public NumberDTO getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(NumberDTO phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Deprecated
    public PhoneNumberDTO getNumber() {
        return number;
    }

    @Deprecated
    public void setNumber(PhoneNumberDTO number) {
        this.number = number;
    }
}
