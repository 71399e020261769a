/*
 * Integer key tagged "mdmprofile"; the constructor forwards tag and id to EntityKey, and
 * fromString calls assertType before building from extractIdInt's result.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class MDMProfileEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "mdmprofile";

    @JsonIgnore
    public MDMProfileEntityKey(int id) {
        super(TYPE, id);
    }

    public static MDMProfileEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new MDMProfileEntityKey(extractIdInt(key));
    }
}
