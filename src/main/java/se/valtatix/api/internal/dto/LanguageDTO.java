package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.LanguageEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * A language for users, queues and sounds, keyed by LanguageEntityKey. It carries only its key.
 */
public class LanguageDTO extends IdentifiableEntity<LanguageEntityKey> implements Serializable {
    /**
     * Fixed at 1, so Java serialization does not compute a class-shape-based version.
     */
    private static final long serialVersionUID = 1L;
}
