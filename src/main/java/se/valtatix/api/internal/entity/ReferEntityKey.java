/*
 * Integer key tagged "refer"; its tag field has package access, and fromString calls assertType
 * with it before wrapping extractIdInt's result.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ReferEntityKey extends EntityKey<Integer> implements Serializable {
    static final String TYPE = "refer";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public ReferEntityKey(int id) {
        super(TYPE, id);
    }

    public static ReferEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ReferEntityKey(extractIdInt(key));
    }

}
