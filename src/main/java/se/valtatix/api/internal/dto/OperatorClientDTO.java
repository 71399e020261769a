/*
 * Adds no fields of its own; all its state comes from IdentifiableEntity, keyed by
 * OperatorClientEntityKey.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.OperatorClientEntityKey;

public class OperatorClientDTO extends IdentifiableEntity<OperatorClientEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;
}
