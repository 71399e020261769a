package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.CountryEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A country a customer or licence belongs to, keyed by CountryEntityKey. It carries only its key.
 */
public class CountryDTO extends IdentifiableEntity<CountryEntityKey> implements Serializable {
    /**
     * Changing this makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
}
