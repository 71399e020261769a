/*
 * Checks the queue statistics arithmetic on DTOs parsed from JSON. Ratio and service level are
 * percentages of received calls, rounded to whole numbers, and a period with no calls gives zero
 * instead of a division by zero.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import se.valtatix.android.otg.features.queue.statistics.StatisticsUtils;
import se.valtatix.api.internal.dto.QueueStatDTO;

public class QueueStatisticsRulesTest {

    private static QueueStatDTO stats(String json) throws Exception {
        return new ObjectMapper().readValue(json, QueueStatDTO.class);
    }

    @Test
    public void answeredRatioIsTheRoundedShareOfReceivedCalls() throws Exception {
        QueueStatDTO week = stats("{\"answeredCalls\": 50, \"recievedCalls\": 64}");
        // 50 of 64 is 78.1 percent, which rounds to 78; the string shows the raw counts.
        assertEquals(78, StatisticsUtils.getAnsweredRatio(week));
        assertEquals("50/64", StatisticsUtils.getAnsweredRatioString(week));
    }

    @Test
    public void serviceLevelCountsCallsAnsweredWithinTheThreshold() throws Exception {
        QueueStatDTO week = stats("{\"recievedCalls\": 64, \"serviceLevels\": {\"60\": 40, \"120\": 47}}");
        // 40 of 64 is 62.5 percent, which rounds up to 63, and 47 of 64 is 73.4, which rounds to
        // 73; a threshold missing from the map gives 0.
        assertEquals(63, StatisticsUtils.getServiceLevel(week, 60));
        assertEquals(73, StatisticsUtils.getServiceLevel(week, 120));
        assertEquals(0, StatisticsUtils.getServiceLevel(week, 180));
    }

    @Test
    public void aPeriodWithoutCallsGivesZero() throws Exception {
        QueueStatDTO empty = stats("{\"recievedCalls\": 0, \"serviceLevels\": {\"60\": 0}}");
        // With zero received calls both the ratio and the service level are 0, and the string
        // still shows the counts.
        assertEquals(0, StatisticsUtils.getAnsweredRatio(empty));
        assertEquals(0, StatisticsUtils.getServiceLevel(empty, 60));
        assertEquals("0/0", StatisticsUtils.getAnsweredRatioString(empty));
    }
}
