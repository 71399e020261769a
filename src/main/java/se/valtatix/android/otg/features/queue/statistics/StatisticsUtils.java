package se.valtatix.android.otg.features.queue.statistics;

import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.api.internal.dto.QueueStatDTO;

/**
 * Figures shown by the statistics cards and the queue widgets, computed from one period's
 * QueueStatDTO. Percentages are whole numbers, and a period without received calls gives 0.
 */
public class StatisticsUtils {

    /**
     * Share of the received calls that were answered, for example 12 of 15 gives 80.
     */
    public static int getAnsweredRatio(QueueStatDTO stats) {
        return percent(stats.getAnsweredCalls(), stats.getRecievedCalls());
    }

    /**
     * Answered calls out of received calls, for example "12/15"; a missing figure counts as 0.
     */
    public static String getAnsweredRatioString(QueueStatDTO stats) {
        return orZero(stats.getAnsweredCalls()) + "/" + orZero(stats.getRecievedCalls());
    }

    /**
     * Share of the received calls answered within the given seconds. The service levels map holds,
     * per threshold in seconds, the number of calls answered within it.
     */
    public static int getServiceLevel(QueueStatDTO stats, int seconds) {
        // With no service levels, or no entry for this threshold, the result is 0.
        Integer answeredWithin = stats.getServiceLevels() != null ? stats.getServiceLevels().get(seconds) : null;
        return percent(answeredWithin, stats.getRecievedCalls());
    }

    /**
     * Seconds as minutes and seconds, for example 65.4 gives "01:05".
     */
    public static String formatTimeForStatistics(double seconds) {
        // Rounded to the nearest second before formatting. 65.4 gives 65 ("01:05") and 65.5 gives
        // 66 ("01:06").
        return new DateFormatHelper.Duration((int) Math.round(seconds)).getString(DateFormatHelper.Duration.FormatType.COLON);
    }

    private static int percent(Integer part, Integer total) {
        // A missing figure, or a total of zero or less, gives 0 instead of dividing by zero.
        if (part == null || total == null || total <= 0) {
            return 0;
        }
        // Float division rounded half up. 2 of 3 is 66.67 and gives 67. The result is not capped
        // at 100.
        return Math.round(part * 100f / total);
    }

    private static int orZero(Integer value) {
        return value != null ? value : 0;
    }
}
