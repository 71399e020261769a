/*
 * Key for "customerwidget" entities with a UUID id. Parsing keeps all text after the first hyphen,
 * so the hyphens inside the UUID survive. Malformed UUID text makes UUID.fromString throw
 * IllegalArgumentException.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.UUID;

public class CustomerWidgetEntityKey extends EntityKey<UUID> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "customerwidget";
   @JsonIgnore
   public CustomerWidgetEntityKey(UUID id) {
      super(TYPE, id);
   }

   public static CustomerWidgetEntityKey fromString(String key) {
      assertType(TYPE, key);
      UUID id = exctractIdUUID(key);
      return new CustomerWidgetEntityKey(id);
   }

}
