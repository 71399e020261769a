/*
 * Integer key tagged "product"; the constructor takes a boxed Integer, and fromString runs
 * assertType with the tag before wrapping extractIdInt's result.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ProductEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "product";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public ProductEntityKey(Integer id) {
        super(TYPE, id);
    }

    public static ProductEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ProductEntityKey(extractIdInt(key));
    }

}
