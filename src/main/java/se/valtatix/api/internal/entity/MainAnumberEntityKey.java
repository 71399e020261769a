/*
 * Integer key tagged "mainanumber", made either from an int id or from its string form by
 * fromString after the assertType call.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class MainAnumberEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "mainanumber";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public MainAnumberEntityKey(int id) {
        super(TYPE, id);
    }

    @JsonCreator
    public static MainAnumberEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new MainAnumberEntityKey(extractIdInt(key));
    }
}
