/*
 * Has no fields of its own, so serialization writes only the class description.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class MDMProfileWifiDTO implements Serializable {
    private static final long serialVersionUID = 1L;
}
