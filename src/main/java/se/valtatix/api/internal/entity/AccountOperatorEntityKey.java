/*
 * Key for "accountoperator" entities holding an int id. new AccountOperatorEntityKey(7) prints as
 * accountoperator-7, and fromString accepts only that prefix before parsing the number back.
 */
package se.valtatix.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class AccountOperatorEntityKey extends EntityKey<Integer> implements Serializable {

   private static final long serialVersionUID = 1L;

   private final static String TYPE = "accountoperator";
   @JsonIgnore
   public AccountOperatorEntityKey(int id) {
      super(TYPE, id);
   }

   public static AccountOperatorEntityKey fromString(String key) {
      assertType(TYPE, key);
      int id = extractIdInt(key);
      return new AccountOperatorEntityKey(id);
   }

}
