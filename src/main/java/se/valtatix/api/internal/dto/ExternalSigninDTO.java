/*
 * A plain holder whose three fields are all nullable. Nothing checks one field against another, so
 * success, verifiedEmail and error can be set in any combination.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * Represents a result of authentication via an external identity provider.
 */
public class ExternalSigninDTO implements Serializable {

    /**
     * Boxed, so null is a third state apart from true and false.
     */
    private Boolean success;
    private String verifiedEmail;
    private ExternalSigninError error;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getVerifiedEmail() {
        return verifiedEmail;
    }

    public void setVerifiedEmail(String verifiedEmail) {
        this.verifiedEmail = verifiedEmail;
    }

    public ExternalSigninError getError() {
        return error;
    }

    public void setError(ExternalSigninError error) {
        this.error = error;
    }
}
