/*
 * Carries one set of queue figures: two averages as Double, two call counts as Integer and a map
 * of integer pairs for service levels. All fields are boxed, so null marks a value that was never
 * set, and no derived figure such as an answer rate is computed here.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Map;

public class QueueStatDTO implements Serializable {

    private static final Long serialVersionUID = 1l;

    private Double avgWaitTime;
    private Double avgTalkTime;
    private Integer answeredCalls;
    private Integer recievedCalls;
    /**
     * Both keys and values are Integer, and the getter hands back the stored map itself.
     */
    private Map<Integer, Integer> serviceLevels;

    public Map<Integer, Integer> getServiceLevels() {
        return serviceLevels;
    }

    public void setServiceLevels(Map<Integer, Integer> serviceLevels) {
        this.serviceLevels = serviceLevels;
    }

    public Double getAvgWaitTime() {
        return avgWaitTime;
    }

    public void setAvgWaitTime(Double avgWaitTime) {
        this.avgWaitTime = avgWaitTime;
    }

    public Double getAvgTalkTime() {
        return avgTalkTime;
    }

    public void setAvgTalkTime(Double avgTalkTime) {
        this.avgTalkTime = avgTalkTime;
    }

    public Integer getAnsweredCalls() {
        return answeredCalls;
    }

    public void setAnsweredCalls(Integer answeredCalls) {
        this.answeredCalls = answeredCalls;
    }

    public Integer getRecievedCalls() {
        return recievedCalls;
    }

    public void setRecievedCalls(Integer recievedCalls) {
        this.recievedCalls = recievedCalls;
    }
}
