/*
 * Maps kinds of external sign-in failure to lowercase snake-case wire strings and back.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExternalSigninError {
    SERVICE_UNAVAILABLE("service_unavailable"),
    AUTH_ERROR("auth_error"),
    UNKNOWN_USER("unknown_user"),
    UNKNOWN_ERROR("unknown_error");

    private final String str;

    ExternalSigninError(String str) {
        this.str = str;
    }

    /**
     * Upper-cases the input and looks it up by constant name, so auth_error or Auth_Error both
     * yield AUTH_ERROR, which matches what toString writes. Any other text yields UNKNOWN_ERROR. A
     * null name fails in toUpperCase, before the lookup runs.
     */
    @JsonCreator
    public static ExternalSigninError fromString(String name) {
        try {
            return ExternalSigninError.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN_ERROR;
        }
    }

    @JsonValue
    @Override
    public String toString() {
        return str;
    }
}
