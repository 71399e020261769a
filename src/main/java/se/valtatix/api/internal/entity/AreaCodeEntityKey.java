/*
 * Key for "areacode" entities with an int id. fromString("areacode-8") checks the prefix, parses 8
 * and builds the key. Any other prefix throws IllegalArgumentException.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class AreaCodeEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "areacode";
   @JsonIgnore
   public AreaCodeEntityKey(int id) {
      super(TYPE, id);
   }

   public static AreaCodeEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new AreaCodeEntityKey(id);
   }

}
