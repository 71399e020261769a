package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Opening hours of one week day; only the time of day of start and end is used.
 */
public class OpenHoursDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Date is mutable and the setters keep the given object, so changing it later changes these
     * hours too.
     */
    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
