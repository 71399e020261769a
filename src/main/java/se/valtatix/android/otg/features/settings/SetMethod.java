package se.valtatix.android.otg.features.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a setter of UserSettings; its value is the setting's key, the same as on the matching
 * GetMethod, so migration can pair the two through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SetMethod {

    /**
     * The setting key, matched as exact text against the GetMethod value. Runtime retention keeps
     * it visible to reflection.
     */
    String value();

}
