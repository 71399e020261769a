/*
 * Immutable, serializable pair of a duration type and the end date it resolves to.
 */
package se.valtatix.android.otg.module.profile.content;

import java.io.Serializable;
import java.util.Date;

public final class ProfileDuration implements Serializable {
    private static final long serialVersionUID = 1574134119645019742L;

    private final Type type;
    /**
     * ProfileListAdapter reads this only when the type is not INDEFINITE.
     */
    private final Date endDateTime;

    public ProfileDuration(Type type, Date endDateTime) {
        this.type = type;
        this.endDateTime = endDateTime;
    }

    public Type getType() {
        return type;
    }

    public Date getDurationEnd() {
        return endDateTime;
    }

    public enum Type {
        INDEFINITE,
        RELATIVE,
        FIXED
    }
}
