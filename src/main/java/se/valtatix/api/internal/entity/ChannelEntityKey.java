/*
 * Key for "channel" entities. The constructor takes a boxed Integer, while fromString parses an
 * int from text such as channel-5 and boxes it back.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ChannelEntityKey extends EntityKey<Integer> implements Serializable {
  
  private static final long serialVersionUID = 1L;
  private final static String TYPE = "channel";
  
  @JsonIgnore
  public ChannelEntityKey(Integer id) {
     super(TYPE, id);
  }
  
  public static ChannelEntityKey fromString(String key) {
     assertType(TYPE, key);
     int id = extractIdInt(key);
     return new ChannelEntityKey(id);
  }

}
