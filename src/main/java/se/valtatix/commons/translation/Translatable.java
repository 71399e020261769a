package se.valtatix.commons.translation;

import java.util.Locale;

/**
 * A translation key; its text is got through the tr methods, never through toString.
 */
public interface Translatable {

	/**
	 * The key itself, not its text; anything shown to a user goes through tr.
	 */
	String getKey();

	String tr(Locale locale);

	String tr(Locale locale, Object... args);

	String trJSON(Locale locale);

	String trJSON(Locale locale, Object... args);
}
