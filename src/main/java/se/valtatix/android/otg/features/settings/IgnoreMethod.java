/*
 * Runtime-visible marker annotation with no members.
 */
package se.valtatix.android.otg.features.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreMethod {
}
