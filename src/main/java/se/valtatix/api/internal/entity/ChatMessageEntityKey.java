/*
 * Key for "chatmessage" entities with an int id. An id outside the int range, such as
 * chatmessage-5000000000, makes fromString throw NumberFormatException.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ChatMessageEntityKey extends EntityKey<Integer> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final static String TYPE = "chatmessage";

  @JsonIgnore
  public ChatMessageEntityKey(int id) {
    super(TYPE, id);
  }

  public static ChatMessageEntityKey fromString(String key) {
    assertType(TYPE, key);
    int id = extractIdInt(key);
    return new ChatMessageEntityKey(id);
  }

}
