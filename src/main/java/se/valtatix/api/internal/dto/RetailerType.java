/*
 * Lists retailer kinds and converts them to and from lowercase JSON text.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum RetailerType {
    CLOUDPARTNER,
    WHOLESALE,
    UNKNOWN;

    @Override
    @JsonValue
    public String toString() {
        return this.name().toLowerCase();
    }

    @JsonCreator
    public static RetailerType fromString(String text) {
        RetailerType type = UNKNOWN;

        try {
            // "wholesale" or "Wholesale" gives WHOLESALE, other text gives UNKNOWN, and null
            // throws NullPointerException.
            type = RetailerType.valueOf(text.toUpperCase());
        } catch (IllegalArgumentException e) {
            type = UNKNOWN;
        }

        return type;
    }
}
