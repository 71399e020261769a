/*
 * Integer key tagged "referentry", built from an int id or from its string form after the
 * assertType call.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ReferEntryEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "referentry";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public ReferEntryEntityKey(int id) {
        super(TYPE, id);
    }

    @JsonCreator
    public static ReferEntryEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ReferEntryEntityKey(extractIdInt(key));
    }
}
