/*
 * A refer-node variant that adds a single number reference to ReferNodeDTO.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class ExternalRedirectDTO extends ReferNodeDTO implements Serializable {

    /**
     * Package-private, so code in this package can read it without the getter.
     */
    NumberDTO number;

    public NumberDTO getNumber() {
        return number;
    }

    public void setNumber(NumberDTO number) {
        this.number = number;
    }

}
