// Stands in for com.crashlytics.android.answers.ShareEvent (Fabric's Answers, not served).
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
    public ShareEvent() {
        super("Share");
    }

    /**
     * Kept as given, with no Answers length or null checks.
     */
    public ShareEvent putMethod(String method) {
        return put("method", method);
    }

    public ShareEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
