/*
 * Key for "chatsession" entities with an int id. new ChatSessionEntityKey(4) prints as
 * chatsession-4, and fromString parses that text back into an equal key.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ChatSessionEntityKey extends EntityKey<Integer> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final static String TYPE = "chatsession";

  @JsonIgnore
  public ChatSessionEntityKey(int id) {
    super(TYPE, id);
  }

  public static ChatSessionEntityKey fromString(String key) {
    assertType(TYPE, key);
    int id = extractIdInt(key);
    return new ChatSessionEntityKey(id);
  }

}
