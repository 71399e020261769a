package se.valtatix.android.otg.shared.utils;

/**
 * Raised when a request to the PBX gives no usable result; the message names the request.
 */
public class APIException extends Exception {

    public APIException(String message) {
        // Only the message is kept; no cause is chained to this exception.
        super(message);
    }
}
