/*
 * Long-valued key tagged "loggedcall"; unlike the integer keys it takes a boxed Long, and
 * fromString reads the id through extractIdLong after the assertType call.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class LoggedCallEntityKey extends EntityKey<Long> implements Serializable {
    private static final String TYPE = "loggedcall";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public LoggedCallEntityKey(Long id) {
        super(TYPE, id);
    }

    public static LoggedCallEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new LoggedCallEntityKey(extractIdLong(key));
    }
}
