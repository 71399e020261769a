/*
 * Integer key tagged "order"; fromString calls assertType with the tag, then builds the key from
 * the id extractIdInt yields.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class OrderEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "order";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public OrderEntityKey(int id) {
        super(TYPE, id);
    }

    public static OrderEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new OrderEntityKey(extractIdInt(key));
    }
}
