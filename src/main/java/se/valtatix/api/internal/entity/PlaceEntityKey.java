/*
 * Integer key tagged "place"; the constructor hands tag and id to EntityKey, and fromString runs
 * assertType before using extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PlaceEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "place";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public PlaceEntityKey(int id) {
        super(TYPE, id);
    }

    public static PlaceEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new PlaceEntityKey(extractIdInt(key));
    }
}
