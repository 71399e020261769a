/*
 * Integer key tagged "refernode"; the constructor passes tag and id to EntityKey, and fromString
 * calls assertType before extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ReferNodeEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "refernode";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public ReferNodeEntityKey(int id) {
        super(TYPE, id);
    }

    public static ReferNodeEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ReferNodeEntityKey(extractIdInt(key));
    }
}
