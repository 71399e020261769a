/*
 * Checked exception signalling that no usable account could be found.
 */
package se.valtatix.android.otg.shared.utils;

public class AccountException extends Exception {
    public AccountException(String s) {
        super(s);
    }
}
