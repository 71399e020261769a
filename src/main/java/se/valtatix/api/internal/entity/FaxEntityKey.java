/*
 * Integer key tagged "fax": the constructor passes the tag and id to EntityKey, and fromString
 * runs assertType on the string before building a key from extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class FaxEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "fax";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public FaxEntityKey(int id) {
        super(TYPE, id);
    }

    public static FaxEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new FaxEntityKey(extractIdInt(key));
    }
}
