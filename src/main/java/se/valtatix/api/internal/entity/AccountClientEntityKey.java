/*
 * Typed key for "accountclient" entities with an int id. The constructor gives the text form
 * accountclient-42, and fromString reverses it. It throws IllegalArgumentException for another
 * prefix and NumberFormatException for a non-numeric id.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class AccountClientEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "accountclient";
   @JsonIgnore
   public AccountClientEntityKey(int id) {
      super(TYPE, id);
   }

   public static AccountClientEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new AccountClientEntityKey(id);
   }

}
