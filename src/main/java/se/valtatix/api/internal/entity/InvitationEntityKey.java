/*
 * Integer key tagged "invitation"; the constructor takes a boxed Integer and forwards it with the
 * tag to EntityKey, while fromString calls assertType before wrapping extractIdInt's result.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class InvitationEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "invitation";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public InvitationEntityKey(Integer id) {
        super(TYPE, id);
    }

    public static InvitationEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new InvitationEntityKey(extractIdInt(key));
    }
}
