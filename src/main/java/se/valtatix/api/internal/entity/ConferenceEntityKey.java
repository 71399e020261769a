/*
 * Key whose prefix is "userconference", with an int id. fromString accepts userconference-12 but
 * rejects conference-12 with IllegalArgumentException, since the class name and the prefix differ.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ConferenceEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "userconference";
   @JsonIgnore
   public ConferenceEntityKey(int id) {
      super(TYPE, id);
   }

   public static ConferenceEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new ConferenceEntityKey(id);
   }

}
