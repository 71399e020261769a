/*
 * Declares no fields; whatever it holds comes from IdentifiableEntity keyed by SIPTrunkEntityKey.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.SIPTrunkEntityKey;

public class SIPTrunkDTO extends IdentifiableEntity<SIPTrunkEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;
}
