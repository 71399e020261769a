/*
 * Groups QueueStatDTO figures by ObservationPoint in one map, and the nested enum converts those
 * points to and from lowercase JSON text.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Map;

public class QueueStatisticsSummaryDTO implements Serializable {

    private static final Long serialVersionUID = 1L;


    public enum ObservationPoint {
        TODAY,
        THIS_WEEK,
        THIS_MONTH,
        DAY,
        WEEK,
        MONTH,
        UNKNOWN;

        @JsonCreator
        public static ObservationPoint fromString(String text) {
            ObservationPoint type = UNKNOWN;

            try {
                type = ObservationPoint.valueOf(text.toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }

            return type;
        }

        @JsonValue
        public String toString() {
            return this.name().toLowerCase();
        }
    }

    private Map<ObservationPoint, QueueStatDTO> queueStats;

    public Map<ObservationPoint, QueueStatDTO> getQueueStats() {
        return queueStats;
    }

    public void setQueueStats(Map<ObservationPoint, QueueStatDTO> queueStats) {
        this.queueStats = queueStats;
    }
}
