/*
 * Integer key whose tag is "queuegrouplogin", not the class name; fromString calls assertType with
 * that tag, then builds the key from extractIdInt's result.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class QueueLoginEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "queuegrouplogin";
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    public QueueLoginEntityKey(int id) {
        super(TYPE, id);
    }

    public static QueueLoginEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new QueueLoginEntityKey(extractIdInt(key));
    }
}
