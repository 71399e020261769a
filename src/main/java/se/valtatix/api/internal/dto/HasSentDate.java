/*
 * Contract for types that carry a sent date as a java.util.Date.
 */
package se.valtatix.api.internal.dto;

import java.util.Date;

public interface HasSentDate {
    Date getSent();

    void setSent(Date sent);
}
