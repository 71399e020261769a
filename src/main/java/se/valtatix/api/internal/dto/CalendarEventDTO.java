package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.CalendarEventEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

/**
 * An event in a calendar: the profile that applies from start to end. A non-null occurence makes
 * the event recur every interval weeks.
 */
public class CalendarEventDTO extends IdentifiableEntity<CalendarEventEntityKey> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The setters keep the caller's Date instance; no copy is made.
     */
    private Date start;
    private Date end;
    private ProfileDTO profile;
    private String occurence;
    /**
     * Weeks between two occurrences; null for an event that does not recur.
     */
    private Integer interval;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public ProfileDTO getProfile() {
        return profile;
    }

    public void setProfile(ProfileDTO profile) {
        this.profile = profile;
    }

    public String getOccurence() {
        return occurence;
    }

    /**
     * Boxed, so a missing interval stays null instead of becoming 0.
     */
    public Integer getInterval() {
        return interval;
    }
}
