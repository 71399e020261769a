/*
 * Key with the prefix "userconferencemember" and an int id. fromString("userconferencemember-6")
 * yields the id 6, and the hyphen in the prefix check keeps plain userconference keys from
 * matching.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ConferenceMemberEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "userconferencemember";
   @JsonIgnore
   public ConferenceMemberEntityKey(int id) {
      super(TYPE, id);
   }

   public static ConferenceMemberEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new ConferenceMemberEntityKey(id);
   }

}
