/*
 * Key tagged "license" around an int id; fromString hands the tag and string to assertType first,
 * then builds the key from what extractIdInt returns.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class LicenseEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "license";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public LicenseEntityKey(int id) {
        super(TYPE, id);
    }

    public static LicenseEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new LicenseEntityKey(extractIdInt(key));
    }
}
