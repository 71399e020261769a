/*
 * Pairs a future SimCardDTO with a scheduled date under a ScheduledSimCardEntityKey identity.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.ScheduledSimCardEntityKey;

public class ScheduledSimCardDTO extends IdentifiableEntity<ScheduledSimCardEntityKey> implements Serializable {

    private SimCardDTO futureSimcard;
    /**
     * The date is a plain String that this class neither parses nor checks, so whatever format is
     * stored is returned unchanged.
     */
    private String scheduledDate;

    public SimCardDTO getFutureSimcard() {
        return futureSimcard;
    }

    public void setFutureSimcard(SimCardDTO futureSimcard) {
        this.futureSimcard = futureSimcard;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }
}
