/*
 * Declares no properties; serialVersionUID keeps the serialized form at version 1.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class OperatorServerDTO implements Serializable {
    private static final long serialVersionUID = 1L;
}
