/*
 * Key for "calendarevent" entities with a String id. fromString verifies the "calendarevent-"
 * prefix and takes the remaining text verbatim as the id, so calendarevent-x1 yields the id "x1".
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class CalendarEventEntityKey extends EntityKey<String> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final static String TYPE = "calendarevent";
  private static final String CALENDAR_EVENT = "calendarevent";

  @JsonIgnore
  public CalendarEventEntityKey(String id) {
    super(TYPE, id);
  }

  public static CalendarEventEntityKey fromString(String key) {
    assertType(TYPE, key);
    String id = extractIdString(key);
    return new CalendarEventEntityKey(id);
  }

}
