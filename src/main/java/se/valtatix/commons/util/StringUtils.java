package se.valtatix.commons.util;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null, empty and whitespace-only strings.
	 */
	public static boolean isBlank(String string) {
		// trim drops only characters up to U+0020, so a string of no-break spaces is not blank.
		return string == null || string.trim().isEmpty();
	}
}
