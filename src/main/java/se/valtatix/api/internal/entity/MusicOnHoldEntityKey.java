/*
 * Integer key tagged "musiconhold"; the constructor passes tag and id to EntityKey, and fromString
 * calls assertType on the string before wrapping extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class MusicOnHoldEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "musiconhold";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public MusicOnHoldEntityKey(int id) {
        super(TYPE, id);
    }

    public static MusicOnHoldEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new MusicOnHoldEntityKey(extractIdInt(key));
    }
}
