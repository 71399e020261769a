/*
 * Pairs the "flowlicense" tag with an int id through the EntityKey constructor; fromString calls
 * assertType with the tag, then turns the string into a key via extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class FlowLicenseEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "flowlicense";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public FlowLicenseEntityKey(int id) {
        super(TYPE, id);
    }

    public static FlowLicenseEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new FlowLicenseEntityKey(extractIdInt(key));
    }
}
