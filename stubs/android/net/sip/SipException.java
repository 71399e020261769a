// Stands in for android.net.sip.SipException of the platform SIP API, which Android 15 no longer has.
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
