/*
 * Refer tree node that points at another refer by its ReferEntityKey; it is read and written under
 * the subtype name "ReferRedirectDTO".
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.ReferEntityKey;

public class ReferRedirectDTO extends ReferNodeDTO implements Serializable {

    private ReferEntityKey referEntityKey;

    public ReferEntityKey getReferEntityKey() {
        return referEntityKey;
    }

    public void setReferEntityKey(ReferEntityKey referEntityKey) {
        this.referEntityKey = referEntityKey;
    }
}
