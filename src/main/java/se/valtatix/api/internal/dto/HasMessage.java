/*
 * Contract for types that carry a message string to read and replace.
 */
package se.valtatix.api.internal.dto;

public interface HasMessage {
    String getMessage();
    void setMessage(String message);
}
