// Stands in for com.crashlytics.android.answers.CustomEvent (Fabric's Answers, not served).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        super(eventName);
    }

    /**
     * Stored unchecked, while Answers caps attribute count and length.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return put(key, value);
    }
}
