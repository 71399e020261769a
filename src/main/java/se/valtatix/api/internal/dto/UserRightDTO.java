/*
 * Declares no fields; whatever it holds comes from IdentifiableEntity keyed by UserRightEntityKey.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.UserRightEntityKey;

public class UserRightDTO extends IdentifiableEntity<UserRightEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;
}
