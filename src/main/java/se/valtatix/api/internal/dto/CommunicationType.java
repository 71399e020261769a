/*
 * Enum of ways to send communication, each tied to the lower-case string that Jackson reads and
 * writes.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CommunicationType {
    SNAILMAIL("snailmail"),
    EMAIL("email"),
    UNKNOWN("unknown");

    private final String text;

    private CommunicationType(String text) {
        this.text = text;
    }

    @JsonCreator
    public static CommunicationType fromString(String text) {
        // Case-sensitive linear match on the text; "EMAIL", null or any unlisted value falls
        // through to UNKNOWN instead of throwing.
        for (CommunicationType communicationType : CommunicationType.values()) {
            if (communicationType.text.equals(text)) {
                return communicationType;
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
