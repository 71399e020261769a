/*
 * Key for "deliveryplace" entities with an int id. It is created from the id, or parsed by
 * fromString from text like deliveryplace-2 after its prefix is checked.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class DeliveryPlaceEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "deliveryplace";
   @JsonIgnore
   public DeliveryPlaceEntityKey(int id) {
      super(TYPE, id);
   }

   public static DeliveryPlaceEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new DeliveryPlaceEntityKey(id);
   }

}
