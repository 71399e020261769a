/*
 * Integer key whose tag is the short word "redirected"; fromString passes that tag and the string
 * to assertType, then builds the key from extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class RedirectedNumberEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "redirected";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public RedirectedNumberEntityKey(int id) {
        super(TYPE, id);
    }

    public static RedirectedNumberEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new RedirectedNumberEntityKey(extractIdInt(key));
    }
}
