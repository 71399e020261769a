/*
 * Key tagged "scheduledsimcard" holding an int id; the constructor forwards tag and id to
 * EntityKey, and fromString calls assertType before wrapping extractIdInt's result.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ScheduledSimCardEntityKey extends EntityKey<Integer> implements Serializable {
    private static final String TYPE = "scheduledsimcard";
    private static final long serialVersionUID = 1L;


    @JsonIgnore
    public ScheduledSimCardEntityKey(int id) {
        super(TYPE, id);
    }

    public static ScheduledSimCardEntityKey fromString(String key) {
        assertType(TYPE, key);
        return new ScheduledSimCardEntityKey(extractIdInt(key));
    }
}
