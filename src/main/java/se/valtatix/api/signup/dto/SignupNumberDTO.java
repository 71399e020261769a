/*
 * Has no fields of its own, so serialization writes only the class description.
 */
package se.valtatix.api.signup.dto;

import java.io.Serializable;

public class SignupNumberDTO implements Serializable {
    private static final long serialVersionUID = 1L;
}
