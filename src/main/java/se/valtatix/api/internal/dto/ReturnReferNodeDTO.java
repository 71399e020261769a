/*
 * Refer tree node with no fields of its own; only its subtype name sets it apart.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class ReturnReferNodeDTO extends ReferNodeDTO implements Serializable {

    protected final static String  DTO_SUBTYPE = "ReturnReferNodeDTO";
}
