package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.BlocklistPredefEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A predefined blocklist, keyed by BlocklistPredefEntityKey. It carries only its key.
 */
public class BlocklistPredefDTO extends IdentifiableEntity<BlocklistPredefEntityKey> implements Serializable {
    /**
     * Changing this breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = 1L;
}
