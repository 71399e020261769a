/*
 * Key for "blocklist" entities with an int id. Because the prefix check includes the hyphen,
 * "blocklistexception-3" is rejected here rather than misread as a blocklist key.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class BlocklistEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "blocklist";

   @JsonIgnore
   public BlocklistEntityKey(int id) {
      super(TYPE, id);
   }

   public static BlocklistEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new BlocklistEntityKey(id);
   }

}
