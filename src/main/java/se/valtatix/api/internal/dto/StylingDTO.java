/*
 * Describes one span by where it starts, how long it is and a StylingReferenceDTO; the three are
 * plain properties with no checks between them.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

/**
 * Marks a range of a message's text, for example a mention of a chat user.
 */
public class StylingDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integers, so a value that was never set reads as null rather than 0; callers must
     * check before unboxing.
     */
    private Integer startPosition;
    private Integer length;
    private StylingReferenceDTO stylingReference;

    public Integer getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Integer startPosition) {
        this.startPosition = startPosition;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public StylingReferenceDTO getStylingReference() {
        return stylingReference;
    }

    public void setStylingReference(StylingReferenceDTO stylingReference) {
        this.stylingReference = stylingReference;
    }
}
