package se.valtatix.android.otg.features.queue.openhours;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;

/**
 * Reads and sets a day's opening hours, of which only the time of day counts: 00:00 to 00:00 is
 * closed all day, 00:00 to 23:59 open all day, and anything else open certain hours. The setters
 * keep the date of the day's start and change the DTO in place.
 */
public class OpenHoursUtils {

    /**
     * These defaults are the hours setIrregularDay gives a day that is neither closed nor open all
     * day.
     */
    private static final int DEFAULT_OPEN_HOUR = 8;
    private static final int DEFAULT_CLOSE_HOUR = 17;

    public static boolean isClosedAllDay(OpenHoursDTO openHours) {
        return CalendarUtils.isMidnight(openHours.getStart()) && CalendarUtils.isMidnight(openHours.getEnd());
    }

    public static boolean isOpenAllDay(OpenHoursDTO openHours) {
        // Open all day ends at minute 1439, which is 23 * 60 + 59 (23:59). Seconds are not
        // compared, so 23:59:30 counts as well.
        return CalendarUtils.isMidnight(openHours.getStart()) && minuteOfDay(openHours.getEnd()) == 23 * 60 + 59;
    }

    public static boolean isIrregularDay(OpenHoursDTO openHours) {
        return !isClosedAllDay(openHours) && !isOpenAllDay(openHours);
    }

    public static void setClosedAllDay(OpenHoursDTO openHours) {
        setHours(openHours, 0, 0, 0, 0);
    }

    public static void setOpenAllDay(OpenHoursDTO openHours) {
        setHours(openHours, 0, 0, 23, 59);
    }

    /**
     * Opens the day at the default hours, 08:00 to 17:00, which the user then edits.
     */
    public static void setIrregularDay(OpenHoursDTO openHours) {
        setHours(openHours, DEFAULT_OPEN_HOUR, 0, DEFAULT_CLOSE_HOUR, 0);
    }

    /**
     * A week is irregular when Tuesday to Friday do not all have Monday's hours, so they can't be
     * shown as one Monday to Friday row. A calendar without opening hours is regular.
     */
    public static boolean isIrregularWeek(CalendarDTO calendar) {
        if (calendar == null || calendar.getOpeningHours() == null) {
            return false;
        }
        OpenHoursDTO monday = calendar.getOpeningHours().get(CalendarDTO.WeekDay.MONDAY);
        // Takes the WeekDay constants at positions 1 to 4 of their declaration order and compares
        // them with Monday. Only the time of day is compared, so the dates may differ. Every one
        // of these days must have an entry in the map.
        for (int i = 1; i < 5; i++) {
            OpenHoursDTO day = calendar.getOpeningHours().get(CalendarDTO.WeekDay.values()[i]);
            if (minuteOfDay(day.getStart()) != minuteOfDay(monday.getStart())
                    || minuteOfDay(day.getEnd()) != minuteOfDay(monday.getEnd())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line for the log, for example "OpenHours 08:00 - 17:00".
     */
    public static String openHoursToString(OpenHoursDTO openHours) {
        return "OpenHours " + timeString(openHours.getStart()) + " - " + timeString(openHours.getEnd());
    }

    /**
     * One line per entry, in the map's own iteration order.
     */
    public static String openingHoursToString(Map<CalendarDTO.WeekDay, OpenHoursDTO> openingHours) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<CalendarDTO.WeekDay, OpenHoursDTO> entry : openingHours.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(openHoursToString(entry.getValue())).append("\n");
        }
        return sb.toString();
    }

    private static void setHours(OpenHoursDTO openHours, int startHour, int startMinute, int endHour, int endMinute) {
        Calendar day = Calendar.getInstance();
        day.setTime(openHours.getStart());
        // Both times are built from the start's date. So the end lands on the same day as the
        // start, whatever date the end held before.
        CalendarUtils.setToMidnight(day);

        day.set(Calendar.HOUR_OF_DAY, startHour);
        day.set(Calendar.MINUTE, startMinute);
        openHours.setStart(day.getTime());

        day.set(Calendar.HOUR_OF_DAY, endHour);
        day.set(Calendar.MINUTE, endMinute);
        openHours.setEnd(day.getTime());
    }

    /**
     * Hour and minute in the default time zone. Seconds are dropped, so 17:30:45 gives 17 * 60 +
     * 30 = 1050.
     */
    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static String timeString(Date date) {
        int minutes = minuteOfDay(date);
        // 1050 minutes gives "17:30".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
