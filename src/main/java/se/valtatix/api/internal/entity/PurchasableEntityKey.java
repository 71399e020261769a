/*
 * Key tagged "purchasable" with a boxed Integer id; fromString passes the tag and string to
 * assertType, then builds the key from what extractIdInt returns.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PurchasableEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "purchasable";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public PurchasableEntityKey(Integer id) {
        super(TYPE, id);
    }

    public static PurchasableEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new PurchasableEntityKey(extractIdInt(key));
    }

}
