package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.InvoicePlaceEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A customer's invoice place, keyed by InvoicePlaceEntityKey. It carries only its key.
 */
public class InvoicePlaceDTO extends IdentifiableEntity<InvoicePlaceEntityKey> implements Serializable {
    /**
     * Fixed at 1, so Java serialization does not compute a class-shape-based version.
     */
    private static final long serialVersionUID = 1L;
}
