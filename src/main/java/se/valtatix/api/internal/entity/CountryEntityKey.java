/*
 * Key for "country" entities carrying an int id. fromString validates the "country-" prefix before
 * parsing the number, so a wrong prefix fails before any parse is tried.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class CountryEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "country";

   @JsonIgnore
   public CountryEntityKey(int id) {
      super(TYPE, id);
   }

   public static CountryEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new CountryEntityKey(id);
   }

}
