/*
 * Integer key with the public tag "smsname", readable from any class; fromString calls assertType
 * with it, then builds from extractIdInt's value.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SMSSenderNameEntityKey extends EntityKey<Integer> implements Serializable {
    public static final String TYPE = "smsname";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public SMSSenderNameEntityKey(int id) {
        super(TYPE, id);
    }

    public static SMSSenderNameEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new SMSSenderNameEntityKey(extractIdInt(key));
    }
}
