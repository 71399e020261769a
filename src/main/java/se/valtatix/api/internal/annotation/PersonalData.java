package se.valtatix.api.internal.annotation;

/**
 * Annotation used to mark class fields as containing personal data
 */
public @interface PersonalData {
}
