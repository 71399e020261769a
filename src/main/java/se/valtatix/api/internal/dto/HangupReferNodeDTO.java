/*
 * A refer-node variant with no fields of its own, told apart only by its class.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class HangupReferNodeDTO extends ReferNodeDTO implements Serializable {
    protected static final String DTO_SUBTYPE = "HangupReferNodeDTO";
}
