// Stands in for com.crashlytics.android.answers.SignUpEvent (Fabric's Answers, not served).
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
    public SignUpEvent() {
        super("SignUp");
    }

    /**
     * No Answers length or null checks here.
     */
    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
