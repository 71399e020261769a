/*
 * Integer key tagged "profile"; EntityKey gets the tag and id from the constructor, and fromString
 * calls assertType first, then extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ProfileEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "profile";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public ProfileEntityKey(int id) {
        super(TYPE, id);
    }

    public static ProfileEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ProfileEntityKey(extractIdInt(key));
    }
}
