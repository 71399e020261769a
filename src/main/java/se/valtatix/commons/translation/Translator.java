/*
 * Looks up localised strings for one bundle name and hands out Translatable handles bound to a
 * key. Each handle sends its tr and trJSON calls back to the private translate methods. These
 * fetch the bundle for the locale, fall back to DEFAULT_LOCALE on a missing or blank value, may
 * apply MessageFormat arguments and may JSON-escape the result. Bundles are loaded through a
 * custom Control that reads UTF-8 properties files, and they are cached per locale.
 */
package se.valtatix.commons.translation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

import se.valtatix.commons.exceptions.TranslationException;
import se.valtatix.commons.util.StringUtils;

public final class Translator {

	public static final Locale DEFAULT_LOCALE = new Locale("sv");

	/**
	 * A plain HashMap; all access goes through the synchronized getBundle.
	 */
	private final Map<Locale, ResourceBundle> bundles = new HashMap<Locale, ResourceBundle>();
	private final String bundleName;

	public Translator(String bundleName) {
		this.bundleName = bundleName;
	}

	private String translate(Locale locale, Translatable translatable) {
		try{
			String ret = getBundle(locale).getString(translatable.getKey());
			// A blank value in the requested locale is replaced by the value from the default
			// locale.
			return StringUtils.isBlank(ret) ? getBundle(DEFAULT_LOCALE).getString(translatable.getKey()) : ret;
		} catch(MissingResourceException e){
			// A miss in any other locale retries once with DEFAULT_LOCALE, so only a key absent
			// there escapes as MissingResourceException.
			if(DEFAULT_LOCALE.equals(locale)){
				throw e;
			}
			return translate(DEFAULT_LOCALE, translatable);
		}
	}

	private String translate(Locale locale, Translatable translatable, Object... arguments) {
		// MessageFormat treats quotes and braces as syntax: "{0} items" with 3 gives "3 items",
		// and a literal apostrophe must be doubled.
		return MessageFormat.format(translate(locale, translatable), arguments);
	}
	
	private String translateEscapeJSON(Locale locale, Translatable translatable) {
		return StringEscapeUtils.escapeJson(translate(locale, translatable));
	}

	private String translateEscapeJSON(Locale locale, Translatable translatable, Object... arguments) {
		return StringEscapeUtils.escapeJson(translate(locale, translatable, arguments));
	}

	public Set<String> keySet(Locale locale) {
		return getBundle(locale).keySet();
	}

	/**
	 * Loads each locale at most once. If no bundle resolves, getBundle throws
	 * MissingResourceException and nothing is cached.
	 */
	private synchronized ResourceBundle getBundle(Locale locale) {
		if (!bundles.containsKey(locale)) {
			bundles.put(locale, ResourceBundle.getBundle(bundleName, locale, DefaultResourceControl.INSTANCE));
		}
		return bundles.get(locale);
	}

	public Translatable createTranslatable(final String key) {
		return new Translatable() {
			@Override
			public String getKey() {
				return key;
			}

			@Override
			public String trJSON(Locale locale, Object... args) {
				return translateEscapeJSON(locale, this, args);
			}
			@Override
			public String trJSON(Locale locale) {
				return translateEscapeJSON(locale, this);
			}

			@Override
			public String tr(Locale locale, Object... args) {
				return translate(locale, this, args);
			}

			@Override
			public String tr(Locale locale) {
				return translate(locale, this);
			}

			@Override
			public String toString() {
				// Throwing keeps a Translatable from being concatenated into text without a chosen
				// locale.
				throw new TranslationException("Calling toString on a translatable object is not valid, to get a string "
						+ "you must go through one of the 'tr' methods.");
			}
		};
	}

	private static class DefaultResourceControl extends ResourceBundle.Control {

		private static final ResourceBundle.Control INSTANCE = new DefaultResourceControl();

		@Override
		public Locale getFallbackLocale(String baseName, Locale locale) {
			// Returning null for the default locale ends the fallback chain; every other locale
			// falls back to it.
			return DEFAULT_LOCALE.equals(locale) ? null : DEFAULT_LOCALE;
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IllegalAccessException, InstantiationException, IOException {
			ResourceBundle bundle = null;
			// For example, "messages" with locale en resolves to "messages_en.properties".
			// Returning null when it is absent lets the lookup try the next candidate locale.
			InputStream is = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
			if (is != null) {
				try {
					bundle = new PropertyResourceBundle(new InputStreamReader(is, "UTF-8"));
				} finally {
					is.close();
				}
			}
			return bundle;
		}
	}
}
