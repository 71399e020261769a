/*
 * Key for "blocklistexception" entities with an int id. fromString accepts only text beginning
 * "blocklistexception-" and parses the rest with Integer.parseInt, so "blocklistexception-x"
 * throws NumberFormatException.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class BlocklistExceptionEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "blocklistexception";

   @JsonIgnore
   public BlocklistExceptionEntityKey(int id) {
      super(TYPE, id);
   }

   public static BlocklistExceptionEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new BlocklistExceptionEntityKey(id);
   }

}
