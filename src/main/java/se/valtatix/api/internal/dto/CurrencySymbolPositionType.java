/*
 * Enum saying whether a currency symbol goes before or after an amount, read and written by
 * Jackson as its text.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CurrencySymbolPositionType {

  PREFIX("prefixed"),
  POSTFIX("postfixed"),
  UNKNOWN("err_unknown");

  private String position;

  CurrencySymbolPositionType(String position) {this.position = position;}

  @JsonCreator
  public static CurrencySymbolPositionType fromString(String position) {
    // Only "prefixed" and "postfixed" match; "err_unknown" or any other text gives UNKNOWN, and
    // null throws NullPointerException.
    return position.equals("prefixed") ? PREFIX : position.equals("postfixed") ? POSTFIX : UNKNOWN;
  }

  @JsonValue
  @Override
  public String toString() {return this.position;}

}
