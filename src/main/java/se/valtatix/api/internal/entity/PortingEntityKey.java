/*
 * Key tagged "porting" holding an int id; fromString calls assertType with that tag on the string,
 * then builds the key from extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PortingEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "porting";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public PortingEntityKey(int id) {
        super(TYPE, id);
    }

    public static PortingEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new PortingEntityKey(extractIdInt(key));
    }
}
