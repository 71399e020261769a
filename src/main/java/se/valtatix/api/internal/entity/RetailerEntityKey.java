/*
 * Key tagged "retailer" around an int id; fromString runs assertType with the tag, then builds the
 * key from what extractIdInt returns.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class RetailerEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "retailer";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public RetailerEntityKey(int id) {
        super(TYPE, id);
    }

    public static RetailerEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new RetailerEntityKey(extractIdInt(key));
    }
}
