/*
 * Pairs a number with the number it redirects to, both as NumberDTO, under an identity keyed by
 * RedirectedNumberEntityKey through IdentifiableEntity. The setters accept null and do not check
 * that the two numbers differ.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.RedirectedNumberEntityKey;

public class RedirectedNumberDTO extends IdentifiableEntity<RedirectedNumberEntityKey> implements Serializable {

    private NumberDTO number;
    private NumberDTO redirectTo;

    public NumberDTO getNumber() {
        return number;
    }

    public void setNumber(NumberDTO number) {
        this.number = number;
    }

    public NumberDTO getRedirectTo() {
        return redirectTo;
    }

    public void setRedirectTo(NumberDTO redirectTo) {
        this.redirectTo = redirectTo;
    }
}
