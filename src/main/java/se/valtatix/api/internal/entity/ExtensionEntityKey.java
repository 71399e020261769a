/*
 * Key for "extension" entities with an int id, used as the identifier type of
 * VoicemailSettingsDTO. Its TYPE constant is public, unlike those of the other keys here.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ExtensionEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   public final static String TYPE = "extension";
   @JsonIgnore
   public ExtensionEntityKey(int id) {
      super(TYPE, id);
   }

   public static ExtensionEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new ExtensionEntityKey(id);
   }

}
