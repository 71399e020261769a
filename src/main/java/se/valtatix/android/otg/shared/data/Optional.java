package se.valtatix.android.otg.shared.data;

/**
 * Carries a value that may be null through Rx streams, which do not accept null items; an empty
 * result is emitted as an Optional holding null.
 */
public class Optional<T> {

    private final T mValue;

    /**
     * The value may be null; callers must check getValue.
     */
    public Optional(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }
}
