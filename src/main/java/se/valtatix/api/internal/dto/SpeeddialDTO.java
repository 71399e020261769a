/*
 * Holds one speed-dial entry's number, keyed by SpeeddialEntityKey through IdentifiableEntity.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.annotation.PersonalData;
import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.SpeeddialEntityKey;

public class SpeeddialDTO extends IdentifiableEntity<SpeeddialEntityKey> implements Serializable {
    /**
     * Package-private, so code in this package can also reach the field without the accessors.
     */
    @PersonalData
    String number;

    public SpeeddialDTO() {}

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
