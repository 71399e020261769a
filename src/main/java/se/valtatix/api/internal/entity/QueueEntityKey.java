/*
 * Integer key tagged "queue"; its tag field has package access so other classes here can read it,
 * and fromString calls assertType before extractIdInt.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class QueueEntityKey extends EntityKey<Integer> implements Serializable {
    static final String TYPE = "queue";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public QueueEntityKey(int id) {
        super(TYPE, id);
    }

    public static QueueEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new QueueEntityKey(extractIdInt(key));
    }
}
