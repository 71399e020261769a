/*
 * Adds no fields of its own; all its state comes from IdentifiableEntity, keyed by
 * SMSSenderNameEntityKey.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.SMSSenderNameEntityKey;

public class SMSSenderNameIdDTO extends IdentifiableEntity<SMSSenderNameEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;
}
