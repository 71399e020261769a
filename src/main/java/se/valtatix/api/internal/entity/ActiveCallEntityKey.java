/*
 * Typed key for "activecall" entities whose id is a String. fromString checks the prefix and keeps
 * everything after the first hyphen, so activecall-ab-12 yields the id "ab-12" and no number is
 * parsed.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ActiveCallEntityKey extends EntityKey<String> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final static String TYPE = "activecall";
  @JsonIgnore
  public ActiveCallEntityKey(String id) {
    super(TYPE, id);
  }

  public static ActiveCallEntityKey fromString(String key) {
    assertType(TYPE, key);
    String id = extractIdString(key);
    return new ActiveCallEntityKey(id);
  }
}
