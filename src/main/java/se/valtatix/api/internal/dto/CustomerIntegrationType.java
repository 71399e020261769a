/*
 * Enum of customer integrations that Jackson reads and writes as their text.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CustomerIntegrationType {
  SKYPE_FOR_BUSINESS("skypeforbusiness"),
  UNKNOWN("unknown");

  private final String name;

  CustomerIntegrationType(String name) {
    this.name = name;
  }

  @JsonCreator
  public static CustomerIntegrationType fromString(String name) {
    // Only exact "skypeforbusiness" maps to SKYPE_FOR_BUSINESS; any other text becomes UNKNOWN,
    // and null throws NullPointerException.
    return name.equals("skypeforbusiness") ? SKYPE_FOR_BUSINESS : UNKNOWN;
  }

  @JsonValue
  @Override
  public String toString() {
    return this.name;
  }
}
