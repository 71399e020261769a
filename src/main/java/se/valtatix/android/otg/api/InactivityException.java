/*
 * Unchecked exception that carries only a message.
 */
package se.valtatix.android.otg.api;

public class InactivityException extends RuntimeException {
    public InactivityException(String message) {
        super(message);
    }
}
