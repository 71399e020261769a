package se.valtatix.android.otg.features.queue.openhours;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.CalendarEventDTO;

/**
 * Date arithmetic and day names for open hours, calendar events, chat day headers and the call
 * history; all of it in the device's time zone. "Midnight" is 00:00, the start of a day.
 */
public class CalendarUtils {

    public static Date addWeeks(Date date, int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moves by whole weeks in local time, keeping the time of day: a Monday 10:00 plus 2 gives
        // the Monday two weeks later at 10:00; negative weeks go back.
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        return calendar.getTime();
    }

    public static Date subtractMonthsToDate(int months, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A day missing from the target month is clamped: 31 March minus 1 month gives the last
        // day of February.
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar other = Calendar.getInstance();
        other.setTime(second);
        // Compares calendar days in the device's time zone, not 24-hour distance; 23:59 and 00:01
        // of the next day differ.
        return one.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Moves the calendar back to midnight of its day.
     */
    public static void setToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * True when the time is midnight to the minute.
     */
    public static boolean isMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Seconds are ignored, so 00:00:30 still counts as midnight.
        return calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0;
    }

    /**
     * A one-day event covers the whole day when it starts at 00:00 and ends at 23:59.
     */
    public static boolean isClosedAllDay(CalendarEventDTO event) {
        Calendar end = Calendar.getInstance();
        end.setTime(event.getEnd());
        // The end's date is not checked: Monday 00:00 to Tuesday 23:59 also passes.
        return isMidnight(event.getStart()) && end.get(Calendar.HOUR_OF_DAY) == 23 && end.get(Calendar.MINUTE) == 59;
    }

    /**
     * Number of days the event touches, counting its first day; an end at exactly midnight does not
     * count the day it opens, so Monday 00:00 to Wednesday 00:00 spans 2 days.
     */
    public static int getSpan(CalendarEventDTO event) {
        Calendar day = Calendar.getInstance();
        day.setTime(event.getStart());
        setToMidnight(day);
        Calendar lastDay = Calendar.getInstance();
        // One millisecond back so an end at exactly midnight falls on the day before; an event
        // starting and ending at the same midnight still spans 1 day.
        lastDay.setTime(new Date(event.getEnd().getTime() - 1));
        setToMidnight(lastDay);

        int span = 1;
        // Steps one day at a time: Monday 09:00 to Wednesday 10:00 gives 3.
        while (day.before(lastDay)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            span++;
        }
        return span;
    }

    public static String weekDayToString(CalendarDTO.WeekDay weekDay) {
        Context context = ValtatixApplication.getAppContext();
        // A null weekDay throws at this switch; default only catches values with no case.
        switch (weekDay) {
            case MONDAY:
                return context.getString(R.string.Monday);
            case TUESDAY:
                return context.getString(R.string.Tuesday);
            case WEDNESDAY:
                return context.getString(R.string.Wednesday);
            case THURSDAY:
                return context.getString(R.string.Thursday);
            case FRIDAY:
                return context.getString(R.string.Friday);
            case SATURDAY:
                return context.getString(R.string.Saturday);
            case SUNDAY:
                return context.getString(R.string.Sunday);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Label of the combined Monday to Friday row, for example "Monday - Friday".
     */
    public static String monToFriString() {
        return weekDayToString(CalendarDTO.WeekDay.MONDAY) + " - " + weekDayToString(CalendarDTO.WeekDay.FRIDAY);
    }

    /**
     * One line for the log: key, start, end, recurrence and profile.
     */
    public static String calendarEventToString(CalendarEventDTO event) {
        return "CalendarEvent " + event.getKey() + " " + event.getStart() + " - " + event.getEnd()
                + " occurence: " + event.getOccurence() + " interval: " + event.getInterval()
                + " profile: " + (event.getProfile() != null ? event.getProfile().getDescription() : null);
    }
}
