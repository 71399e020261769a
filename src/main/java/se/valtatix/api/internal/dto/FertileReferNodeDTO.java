/*
 * A refer node that holds a list of child ReferNodeDTO entries and a timeout value, so nodes can
 * form a tree.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

public class FertileReferNodeDTO extends ReferNodeDTO implements Serializable {
    protected static final String DTO_SUBTYPE = "FertileReferNodeDTO";

    private List<ReferNodeDTO> children;
    private Integer timeoutTime;

    public List<ReferNodeDTO> getChildren() {
        return children;
    }

    public void setChildren(List<ReferNodeDTO> children) {
        this.children = children;
    }

    public Integer getTimeoutTime() {
        return timeoutTime;
    }

    /**
     * The field is boxed but set from an int, so it is null only before the first set.
     */
    public void setTimeoutTime(int timeoutTime) {
        this.timeoutTime = timeoutTime;
    }
}
