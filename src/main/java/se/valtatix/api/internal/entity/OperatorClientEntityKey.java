/*
 * Key tagged "operatorclient" around an int id; fromString first hands the tag and string to
 * assertType, then creates the key from the id extractIdInt returns.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class OperatorClientEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "operatorclient";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public OperatorClientEntityKey(int id) {
        super(TYPE, id);
    }

    public static OperatorClientEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new OperatorClientEntityKey(extractIdInt(key));
    }
}
