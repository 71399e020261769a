/*
 * Key for "chatuser" entities with an int id. fromString requires the "chatuser-" prefix and
 * throws IllegalArgumentException for any other prefix or for a non-numeric id.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ChatUserEntityKey extends EntityKey<Integer> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final static String TYPE = "chatuser";

  @JsonIgnore
  public ChatUserEntityKey(int id) {
    super(TYPE, id);
  }

  public static ChatUserEntityKey fromString(String key) {
    assertType(TYPE, key);
    int id = extractIdInt(key);
    return new ChatUserEntityKey(id);
  }

}
