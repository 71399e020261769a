/*
 * Integer key whose tag is just "shared"; fromString hands that tag and the string to assertType,
 * then constructs the key from extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SharedExtensionEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "shared";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public SharedExtensionEntityKey(int mId) {
        super(TYPE, mId);
    }

    public static SharedExtensionEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new SharedExtensionEntityKey(extractIdInt(key));
    }
}
