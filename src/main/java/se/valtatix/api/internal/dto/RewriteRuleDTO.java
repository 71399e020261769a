/*
 * Holds a regular expression, its flags and a replacement, all as plain strings that nothing here
 * compiles or validates. The no-argument constructor leaves all three null. The with-methods
 * change this instance and return it, so calls chain, as in new
 * RewriteRuleDTO().withRegexp("a+").withReplacement("b").
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class RewriteRuleDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String regexp;
    private String regexpFlags;
    private String replacement;

    public RewriteRuleDTO() {}

    /**
     * Assigns all three fields at once; because every parameter is a String, swapped arguments
     * still compile.
     */
    public RewriteRuleDTO(String regexp, String regexpFlags, String replacement) {
        this.regexp = regexp;
        this.regexpFlags = regexpFlags;
        this.replacement = replacement;
    }

    public String getRegexp() {
        return regexp;
    }

    public RewriteRuleDTO withRegexp(String regexp) {
        this.regexp = regexp;
        return this;
    }

    public String getReplacement() {
        return replacement;
    }

    public RewriteRuleDTO withReplacement(String replacement) {
        this.replacement = replacement;
        return this;
    }

    public String getRegexpFlags() {
        return regexpFlags;
    }

    public RewriteRuleDTO withRegexpFlags(String regexpFlags) {
        this.regexpFlags = regexpFlags;
        return this;
    }

}
