/*
 * Key whose text prefix is "channelgrouplogin", not the class name, with a boxed Integer id.
 * fromString("channelgrouplogin-3") succeeds, while "channellogin-3" throws
 * IllegalArgumentException.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ChannelLoginEntityKey extends EntityKey<Integer> implements Serializable {
 
  private static final long serialVersionUID = 1L;
  private final static String TYPE = "channelgrouplogin";
  
  @JsonIgnore
  public ChannelLoginEntityKey(Integer id) {
     super(TYPE, id);
  }
  
  public static ChannelLoginEntityKey fromString(String key) {
     assertType(TYPE, key);
     int id = extractIdInt(key);
     return new ChannelLoginEntityKey(id);
  }

}
