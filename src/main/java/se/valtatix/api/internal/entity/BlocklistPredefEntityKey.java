/*
 * Key for "blocklistpredef" entities holding an int id. It is built directly from the id or parsed
 * by fromString, which checks the prefix before parsing the number after the first hyphen.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class BlocklistPredefEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "blocklistpredef";

   @JsonIgnore
   public BlocklistPredefEntityKey(int id) {
      super(TYPE, id);
   }

   public static BlocklistPredefEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new BlocklistPredefEntityKey(id);
   }

}
