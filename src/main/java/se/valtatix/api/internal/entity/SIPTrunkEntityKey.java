/*
 * Integer key tagged "siptrunk"; EntityKey gets the tag and id, and fromString calls assertType on
 * the string before using extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class SIPTrunkEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "siptrunk";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public SIPTrunkEntityKey(int id) {
        super(TYPE, id);
    }

    public static SIPTrunkEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new SIPTrunkEntityKey(extractIdInt(key));
    }

}
