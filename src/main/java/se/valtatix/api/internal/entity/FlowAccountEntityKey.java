/*
 * Integer key for the "flowaccount" tag; fromString passes the tag and raw string to assertType,
 * and only after that call returns does it build a key from extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class FlowAccountEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "flowaccount";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public FlowAccountEntityKey(int id) {
        super(TYPE, id);
    }

    public static FlowAccountEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new FlowAccountEntityKey(extractIdInt(key));
    }
}
