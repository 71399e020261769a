/*
 * Checks the open-hours and calendar rules without Android, on DTOs parsed from JSON. A day's
 * start and end decide whether it is closed, open all day or irregular. A week is irregular when a
 * weekday's hours differ from Monday's. A calendar event's span counts the days it covers. Every
 * test goes through the shared mapper, so the parsing and the expected strings use one date
 * pattern.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.text.SimpleDateFormat;

import se.valtatix.android.otg.features.queue.openhours.CalendarUtils;
import se.valtatix.android.otg.features.queue.openhours.OpenHoursUtils;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.CalendarEventDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;

public class OpenHoursRulesTest {

    /**
     * Dates in the JSON and in the assertions share this minute-precision pattern, read and
     * written in the JVM's default time zone, so a parsed time formats back to the same text.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));

    private static <T> T read(String json, Class<T> type) throws Exception {
        // Single quotes become double quotes so the JSON can be written in Java strings without
        // escapes; no value used here contains an apostrophe.
        return MAPPER.readValue(json.replace('\'', '"'), type);
    }

    private static OpenHoursDTO day(String start, String end) throws Exception {
        // Every call uses the same day, so only the times differ between cases.
        return read("{'start': '2024-05-06 " + start + "', 'end': '2024-05-06 " + end + "'}", OpenHoursDTO.class);
    }

    @Test
    public void aDayIsClosedOpenAllDayOrOpenCertainHours() throws Exception {
        // Start and end both at 00:00 means closed all day; 00:00 to 23:59 means open all day and
        // is not irregular, while 08:00 to 17:00 is irregular.
        assertTrue(OpenHoursUtils.isClosedAllDay(day("00:00", "00:00")));
        assertTrue(OpenHoursUtils.isOpenAllDay(day("00:00", "23:59")));
        assertFalse(OpenHoursUtils.isIrregularDay(day("00:00", "23:59")));
        assertTrue(OpenHoursUtils.isIrregularDay(day("08:00", "17:00")));
    }

    @Test
    public void settingADayKeepsItsDate() throws Exception {
        OpenHoursDTO hours = day("08:00", "17:00");
        // Only the times change: the hours keep their day and now run from 00:00 to 23:59.
        OpenHoursUtils.setOpenAllDay(hours);
        assertEquals("2024-05-06 00:00 - 2024-05-06 23:59",
                MAPPER.getDateFormat().format(hours.getStart()) + " - " + MAPPER.getDateFormat().format(hours.getEnd()));
    }

    @Test
    public void aWeekIsIrregularWhenAWeekdayDiffersFromMonday() throws Exception {
        // Monday to Thursday run 08:00 to 17:00 and the %s slot sets Friday's closing time, so
        // 17:00 gives a regular week and 15:00 an irregular one; the weekend days are absent from
        // the JSON.
        String week = "{'openingHours': {"
                + "'monday': {'start': '2024-05-06 08:00', 'end': '2024-05-06 17:00'},"
                + "'tuesday': {'start': '2024-05-07 08:00', 'end': '2024-05-07 17:00'},"
                + "'wednesday': {'start': '2024-05-08 08:00', 'end': '2024-05-08 17:00'},"
                + "'thursday': {'start': '2024-05-09 08:00', 'end': '2024-05-09 17:00'},"
                + "'friday': {'start': '2024-05-10 08:00', 'end': '2024-05-10 %s'}}}";
        assertFalse(OpenHoursUtils.isIrregularWeek(read(String.format(week, "17:00"), CalendarDTO.class)));
        assertTrue(OpenHoursUtils.isIrregularWeek(read(String.format(week, "15:00"), CalendarDTO.class)));
    }

    @Test
    public void anEventEndingAtMidnightDoesNotSpanTheDayItOpens() throws Exception {
        // An event ending exactly at 00:00 does not count the day it ends on: midnight to midnight
        // two days later spans 2 days, not 3.
        CalendarEventDTO christmas = read("{'start': '2030-12-24 00:00', 'end': '2030-12-26 00:00'}", CalendarEventDTO.class);
        assertEquals(2, CalendarUtils.getSpan(christmas));
        CalendarEventDTO meeting = read("{'start': '2030-12-27 10:00', 'end': '2030-12-27 12:00'}", CalendarEventDTO.class);
        assertEquals(1, CalendarUtils.getSpan(meeting));
        // A two-hour event within one day spans 1 day and is not closed all day; only an event
        // running 00:00 to 23:59 is.
        assertFalse(CalendarUtils.isClosedAllDay(meeting));
        assertTrue(CalendarUtils.isClosedAllDay(read("{'start': '2030-12-27 00:00', 'end': '2030-12-27 23:59'}", CalendarEventDTO.class)));
    }
}
