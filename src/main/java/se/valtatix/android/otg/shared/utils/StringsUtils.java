package se.valtatix.android.otg.shared.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Small text helpers for chat messages and typed input.
 */
public class StringsUtils {

    /**
     * Returns the web addresses in the text in the order they occur; a null text or one without
     * links gives an empty list, never null.
     */
    public static List<String> findURLsInString(String text) {
        List<String> urls = new ArrayList<>();
        if (text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                // group() is the whole match, so each address is added in the order it appears.
                urls.add(matcher.group());
            }
        }
        return urls;
    }

    /**
     * Removes leading whitespace only; trailing whitespace is kept.
     */
    public static String leftTrim(String text) {
        // A null text throws NullPointerException; an all-whitespace text gives an empty string.
        return text.replaceAll("^\\s+", "");
    }
}
