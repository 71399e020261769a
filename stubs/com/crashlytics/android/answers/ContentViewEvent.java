// Stands in for com.crashlytics.android.answers.ContentViewEvent (Fabric's Answers, not served).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent() {
        super("ContentView");
    }

    public ContentViewEvent putContentName(String contentName) {
        // Value kept as given, unlike Answers, which drops null values and trims long ones.
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
