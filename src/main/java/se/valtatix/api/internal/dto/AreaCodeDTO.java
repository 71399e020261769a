package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.AreaCodeEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * An area code offered for number porting, keyed by AreaCodeEntityKey. It carries only its key.
 */
public class AreaCodeDTO extends IdentifiableEntity<AreaCodeEntityKey> implements Serializable {
    /**
     * Changing this makes earlier serialized instances unreadable by Java serialization.
     */
    private static final long serialVersionUID = 1L;
}
