/*
 * Holds the set of allowed calendar sources, typed by the CalendarSource type nested in
 * CalendarDTO. The set is stored and returned as given, so a null set and an empty set are
 * different states.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Set;

public class CalendarConfigurationDTO implements Serializable {

    private Set<CalendarDTO.CalendarSource> allowedCalendarSources;

    public Set<CalendarDTO.CalendarSource> getAllowedCalendarSources() {
        return allowedCalendarSources;
    }

    public void setAllowedCalendarSources(Set<CalendarDTO.CalendarSource> allowedCalendarSources) {
        this.allowedCalendarSources = allowedCalendarSources;
    }

}
