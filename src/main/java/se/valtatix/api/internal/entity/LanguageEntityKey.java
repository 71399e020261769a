/*
 * Integer key tagged "language"; construction goes through EntityKey with the tag, and fromString
 * passes the string to assertType before reading the id with extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class LanguageEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "language";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public LanguageEntityKey(int id) {
        super(TYPE, id);
    }

    public static LanguageEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new LanguageEntityKey(extractIdInt(key));
    }
}
