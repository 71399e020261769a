/*
 * Adds no fields of its own; all its state comes from IdentifiableEntity, keyed by
 * ThirdPartyContactEntityKey.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.ThirdPartyContactEntityKey;

public class ThirdPartyContactDTO extends IdentifiableEntity<ThirdPartyContactEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;
}
