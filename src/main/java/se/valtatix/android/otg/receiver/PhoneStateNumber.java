/*
 * Carries a phone number with its direction, or a no-number marker. Because it is Serializable,
 * the receiver can pass it to CallOptionsService as an intent extra under EXTRA_NAME.
 */
package se.valtatix.android.otg.receiver;

import java.io.Serializable;

public class PhoneStateNumber implements Serializable {
    public enum NumberType {OUTGOING, NO_NUMBER, INCOMING}

    public static final String EXTRA_NAME = "PhoneStateNumber";

    private String mNumber;
    private NumberType mNumberType;

    public PhoneStateNumber(String number, NumberType type) {
        mNumber = number;
        mNumberType = type;
    }

    public String getNumber() {
        return mNumber;
    }

    public NumberType getNumberType() {
        return mNumberType;
    }
}
