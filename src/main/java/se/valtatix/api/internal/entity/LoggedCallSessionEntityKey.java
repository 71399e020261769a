/*
 * Key tagged "loggedcallsession" whose id is a String rather than a number; fromString calls
 * assertType with the tag, then uses the text from extractIdString as the key's id.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class LoggedCallSessionEntityKey extends EntityKey<String> implements Serializable {
    private static final String TYPE = "loggedcallsession";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public LoggedCallSessionEntityKey(String id) {
        super(TYPE, id);
    }

    public static LoggedCallSessionEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new LoggedCallSessionEntityKey(extractIdString(key));
    }
}
