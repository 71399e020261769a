// Stands in for com.crashlytics.android.answers.Answers (Fabric's usage events, not served): nothing
// is sent; each event goes to the local log.
package com.crashlytics.android.answers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Answers {
    private static final Logger LOG = LoggerFactory.getLogger(Answers.class);
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        LOG.debug("Event (not sent): " + event);
    }
}
