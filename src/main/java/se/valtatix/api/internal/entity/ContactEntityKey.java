/*
 * Key for "contact" entities with an int id. getKey turns the object into text such as contact-21,
 * and fromString turns that text back into the object.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ContactEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "contact";

   @JsonIgnore
   public ContactEntityKey(int id) {
      super(TYPE, id);
   }

   public static ContactEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new ContactEntityKey(id);
   }

}
