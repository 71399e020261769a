/*
 * Key for "customer" entities with an int id. fromString("customer-100") gives a key equal to new
 * CustomerEntityKey(100), since equality compares class and id.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class CustomerEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "customer";
   @JsonIgnore
   public CustomerEntityKey(int id) {
      super(TYPE, id);
   }
   
   public static CustomerEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new CustomerEntityKey(id);
   }

}
