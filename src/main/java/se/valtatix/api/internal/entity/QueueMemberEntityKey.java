/*
 * Key tagged "queuemember" around an int id; the constructor forwards tag and id to EntityKey, and
 * fromString runs assertType before using extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class QueueMemberEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "queuemember";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public QueueMemberEntityKey(int id) {
        super(TYPE, id);
    }

    public static QueueMemberEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new QueueMemberEntityKey(extractIdInt(key));
    }
}
