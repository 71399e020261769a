/*
 * Runtime-visible annotation carrying one required string value.
 */
package se.valtatix.android.otg.features.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GetMethod {

    String value();

}
