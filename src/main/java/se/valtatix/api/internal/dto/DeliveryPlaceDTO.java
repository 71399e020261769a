package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.DeliveryPlaceEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A customer's delivery place, keyed by DeliveryPlaceEntityKey. It carries only its key.
 */
public class DeliveryPlaceDTO extends IdentifiableEntity<DeliveryPlaceEntityKey> implements Serializable {
    /**
     * Changing this makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
}
