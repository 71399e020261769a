/*
 * Integer key tagged "reserved"; the tag field is public so any class can refer to it, and
 * fromString calls assertType before extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ReservedNumberEntityKey extends EntityKey<Integer> implements Serializable {
    public static final String TYPE = "reserved";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public ReservedNumberEntityKey(int id) {
        super(TYPE, id);
    }

    public static ReservedNumberEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ReservedNumberEntityKey(extractIdInt(key));
    }
}
