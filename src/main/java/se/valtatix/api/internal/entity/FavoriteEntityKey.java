/*
 * Key for "favorite" entities with an int id. fromString("favorite-3") checks the prefix, parses 3
 * and returns a key whose getKey() is favorite-3 again.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class FavoriteEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "favorite";
   @JsonIgnore
   public FavoriteEntityKey(int id) {
      super(TYPE, id);
   }

   public static FavoriteEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new FavoriteEntityKey(id);
   }

}
