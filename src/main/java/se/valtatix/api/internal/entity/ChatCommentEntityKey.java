/*
 * Key for "chatcomment" entities using a Long id. fromString therefore parses with Long.parseLong
 * and accepts ids beyond the int range, such as chatcomment-5000000000.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ChatCommentEntityKey extends EntityKey<Long> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final static String TYPE = "chatcomment";

  @JsonIgnore
  public ChatCommentEntityKey(Long id) {
    super(TYPE, id);
  }

  public static ChatCommentEntityKey fromString(String key) {
    assertType(TYPE, key);
    Long id = extractIdLong(key);
    return new ChatCommentEntityKey(id);
  }

}
