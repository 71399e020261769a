/*
 * Integer key tagged "purchase" taking a boxed id; fromString calls assertType with the tag, then
 * constructs from extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PurchaseEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "purchase";

    @JsonIgnore
    public PurchaseEntityKey(Integer id) {
        super(TYPE, id);
    }

    public static PurchaseEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new PurchaseEntityKey(extractIdInt(key));
    }

}
