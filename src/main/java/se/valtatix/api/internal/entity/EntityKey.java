/*
 * Base of the typed entity keys. Each subclass passes a type prefix and an id, and the text
 * "type-id" serves as the key's JSON value and as the basis of its hash. Subclass fromString
 * methods call assertType and then one of the extract helpers. The static fromString here is the
 * Jackson creator for the EntityKey type itself.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.UUID;

public abstract class EntityKey<T> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final T mId;
   private final String mType;

   static void assertType(String expectedType, String key) {
      // Requires the hyphen after the prefix, so the prefix "blocklist" does not accept
      // "blocklistpredef-1".
      if (expectedType == null || key == null || key.startsWith(expectedType + "-") == false) {
         throw new IllegalArgumentException("Invalid entity key type: '" + expectedType + "' in '" + key + "'");
      }
   }

   public static String extractIdString(String key) {
      if (key == null || key.contains("-") == false)
         throw new IllegalArgumentException("Invalid entity key format: '" + key + "'");

      // Splits at the first hyphen only, so "customerwidget-" followed by a UUID keeps the UUID's
      // own hyphens in the id.
      int index = key.indexOf('-');
      return key.substring(index + 1);
   }

   public static int extractIdInt(String key) {
      String extr = extractIdString(key);
      return Integer.parseInt(extr);
   }

   public static long extractIdLong(String key) {
      String extr = extractIdString(key);
      return Long.parseLong(extr);
   }

   public static UUID exctractIdUUID(String key) {
      String extr = extractIdString(key);
      return UUID.fromString(extr);
   }

   EntityKey(String type, T id) {
      mType = type;
      mId = id;
   }

   @Override
   public boolean equals(Object obj) {
      // Compares class and id only. hashCode hashes the "type-id" text, which agrees with this
      // because each shown subclass passes a fixed prefix.
      return getClass().isInstance(obj) && ((EntityKey<?>) obj).getId().equals(getId());
   }

   @Override
   public int hashCode() {
      return getKey().hashCode();
   }

   public T getId() {
      return mId;
   }

   public String getKey() {
      return String.format("%s-%s", mType, mId);
   }

   @JsonValue
   @Override
   public String toString() {
      return getKey();
   }
   
   @SuppressWarnings("rawtypes")
   @JsonCreator
   public static EntityKey fromString(String text) {

      String[] keys = text.split("-");

      // Dispatches on the text before the first hyphen: "queue-7" builds a QueueEntityKey with id
      // 7. Any prefix other than refer or queue throws RuntimeException.
      switch (keys[0]) {
      case "refer":
         return new ReferEntityKey(extractIdInt(text));
      case "queue":
         return new QueueEntityKey(extractIdInt(text));
      default:
         throw new RuntimeException("Not implemented for entity key: " + keys[0]);
      }
   }

}
