/*
 * Checked exception that only carries a message to its caller.
 */
package se.valtatix.android.otg.shared.utils;

public class InitializeAPIClientException extends Exception {

    public InitializeAPIClientException(String message) {
        super(message);
    }
}
