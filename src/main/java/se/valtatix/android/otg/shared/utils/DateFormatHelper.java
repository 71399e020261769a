/*
 * Turns dates, durations and profile duration settings into display strings or values for the
 * app's UI. Relative labels come from Android's DateUtils.isToday, tested on the time itself or
 * shifted by one day, with a weekday or brief date as the fallback. The fixed patterns are shared
 * static SimpleDateFormat instances, default locale, used through synchronized static methods that
 * lock the class. parseDefaultDuration turns a semicolon-separated setting into a ProfileDuration.
 * The nested Duration holds a day/hour/minute/second split and renders it as a clock-style,
 * lettered or single-unit string.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.profile.content.ProfileDuration;

public abstract class DateFormatHelper {
	/**
	 * 86,400,000 ms; the week and month constants scale it by 7 and 31 days.
	 */
	public static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
	public static final long WEEK_MILLISECONDS = DAY_MILLISECONDS * 7;
	public static final long MONTH_MILLISECONDS = DAY_MILLISECONDS * 31;
	/**
	 * Flags for DateUtils.formatDateTime: date with abbreviated month; FORMAT_BRIEF adds the time
	 * of day.
	 */
	private final static int FORMAT_BRIEF_DATE = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
	private final static int FORMAT_BRIEF = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;

	/**
	 * Shared formatters in the default locale; the synchronized methods below lock the class while
	 * using them.
	 */
	private static final SimpleDateFormat sdfyyMMddHHmm = new SimpleDateFormat("yy-MM-dd HHmm");
	private static final SimpleDateFormat FORMAT_ONLY_TIME = new SimpleDateFormat("HH:mm");

	private static final SimpleDateFormat FORMAT_ONLY_DATE = new SimpleDateFormat("EEE dd LLL");
	private static final SimpleDateFormat FORMAT_ONLY_DATE_LONG = new SimpleDateFormat("EEEE dd LLL");
	private static final SimpleDateFormat FORMAT_LONG_DATE = new SimpleDateFormat("EEEE dd LLL HH:mm");
	private static final SimpleDateFormat FORMAT_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat FORMAT_dd_MMMM_yyyy = new SimpleDateFormat("dd MMMM yyyy");
	private static final SimpleDateFormat FORMAT_NICEDATEANDTIME = new SimpleDateFormat("dd MMMM yyyy HH:mm ");

	/**
	 * Picks a label by testing DateUtils.isToday on the time shifted by one day. Today gives only
	 * "HH:mm", tomorrow and yesterday add a word, and other days use the system brief format with
	 * or without the time.
	 */
	private static String getShortDate(final Context context, final long millis, boolean shortDate) {
		if (DateUtils.isToday(millis)) {
			// Return  the time if the date is today's date!
			return FORMAT_ONLY_TIME.format(new Date(millis));
		} else if (DateUtils.isToday(millis - DAY_MILLISECONDS)) {
			// If the date is tomorrow return the time followed by "tomorrow"
			return FORMAT_ONLY_TIME.format(new Date(millis)) + " " + context.getString(R.string.tomorrow);
		} else if (DateUtils.isToday(millis + DAY_MILLISECONDS)) {
			// If the date is yesterday return the time followed by "yesterday", or only "yesterday" for short dates
			if (!shortDate)
				return FORMAT_ONLY_TIME.format(new Date(millis)) + " " + context.getString(R.string.yesterday);
			else
				return context.getString(R.string.yesterday);
		} else {
			// Used for dates more than a day from today in either direction.
			if (!shortDate)
				return DateUtils.formatDateTime(context, millis, FORMAT_BRIEF);
			else
				return DateUtils.formatDateTime(context, millis, FORMAT_BRIEF_DATE);
		}
	}

	/**
	 * Open interval of seven days either side of the current instant, so it covers past and future
	 * dates. A date exactly seven days away falls outside.
	 */
	public static boolean dateIsWithinAWeek(final Date date) {
		final Date now = new Date();
		final Date startOfWeekDate = new Date(now.getTime() - WEEK_MILLISECONDS);
		final Date endOfWeekDate = new Date(now.getTime() + WEEK_MILLISECONDS);
		return date.after(startOfWeekDate) && date.before(endOfWeekDate);
	}

	public static boolean isTomorrow(final Date date) {
		// Tomorrow is the day whose time, moved back by one day, lands on today.
		return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * Get a relative day name (tomorrow, today, yesterday or weekday) for dates within a week from now. Outside that range a short formatted date is returned.
	 */
	public static String getShortDateForThisWeek(final Context context, final Date date) {
		// Null in gives null out, so callers can pass unset dates directly.
		if (date == null)
			return null;

		// Order matters: tomorrow, today and yesterday are tested before the seven-day window,
		// which contains all three.
		if (isTomorrow(date)) {
			// If the date is tomorrow return "tomorrow"
			return context.getString(R.string.tomorrow);
		} else if (DateUtils.isToday(date.getTime())) {
			// If the date is today return "today"

			return context.getString(R.string.today);
		} else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
			// If the date is yesterday return "yesterday"
			return context.getString(R.string.yesterday);
		} else if (dateIsWithinAWeek(date)) {
			// get the day of the week!

			switch (new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)) {
				// The weekday name is produced with Locale.ENGLISH, so these English labels match
				// on any device locale and are then mapped to localized strings.
				case "Monday":
					return context.getString(R.string.Monday);
				case "Tuesday":
					return context.getString(R.string.Tuesday);
				case "Wednesday":
					return context.getString(R.string.Wednesday);
				case "Thursday":
					return context.getString(R.string.Thursday);
				case "Friday":
					return context.getString(R.string.Friday);
				case "Saturday":
					return context.getString(R.string.Saturday);
				case "Sunday":
					return context.getString(R.string.Sunday);
				default:
					return context.getString(R.string.unknown);
			}
		} else {
			// make a short date!
			return DateUtils.formatDateTime(context, date.getTime(), FORMAT_BRIEF_DATE);
		}
	}

	/**
	 * Like getShortDateForThisWeek, but returns the time for dates that are today.
	 */
	public static String getTimeForTodayAndShortDateForThisWeek(final Context context, final Date date) {
		// Same branch order as getShortDateForThisWeek; only the today case differs and returns
		// "HH:mm".
		if (date == null)
			return null;

		if (isTomorrow(date)) {
			// If the date is tomorrow return "tomorrow"
			return context.getString(R.string.tomorrow);
		} else if (DateUtils.isToday(date.getTime())) {
			// Return  the time if the date is today's date!
			return formatDateToHHMM(date);
		} else if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
			// If the date is yesterday return "yesterday"
			return context.getString(R.string.yesterday);
		} else if (dateIsWithinAWeek(date)) {
			// get the day of the week!
			switch (new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date)) {
				case "Monday":
					return context.getString(R.string.Monday);
				case "Tuesday":
					return context.getString(R.string.Tuesday);
				case "Wednesday":
					return context.getString(R.string.Wednesday);
				case "Thursday":
					return context.getString(R.string.Thursday);
				case "Friday":
					return context.getString(R.string.Friday);
				case "Saturday":
					return context.getString(R.string.Saturday);
				case "Sunday":
					return context.getString(R.string.Sunday);
				default:
					return context.getString(R.string.unknown);
			}
		} else {
			// make a short date!
			return DateUtils.formatDateTime(context, date.getTime(), FORMAT_BRIEF_DATE);
		}
	}

	/**
	 * Null-tolerant entry point to getShortDate. shortDate drops the time for yesterday and for
	 * dates further away.
	 */
	public final static String formatBrief(final Context context, Date d, boolean shortDate) {
		if (d == null)
			return null;
		return getShortDate(context, d.getTime(), shortDate);
	}

	/**
	 * Accepted forms: "0" gives INDEFINITE; "1;weeks;days;hours;minutes" gives RELATIVE, added to
	 * now; "2;0;HH;mm" or "2;1;HH;mm" gives FIXED. Any other leading character throws IOException.
	 * A null argument fails on startsWith. Too few parts or non-numeric parts fail with the
	 * runtime exceptions of split indexing and parseInt.
	 */
	public static ProfileDuration parseDefaultDuration(final String defaultDuration) throws IOException {
		final java.util.Calendar calculatedDate = java.util.Calendar.getInstance();
		ProfileDuration.Type type;

		if ("0".equals(defaultDuration)) {
			type = ProfileDuration.Type.INDEFINITE;
			// clear() resets every field, so an INDEFINITE result carries the calendar's unset
			// base time rather than a time near now.
			calculatedDate.clear();
		} else if (defaultDuration.startsWith("1")) {
			type = ProfileDuration.Type.RELATIVE;
			final String[] parts = defaultDuration.split(";");
			// Example: "1;1;2;3;0" gives one week, two days and three hours after now.
			calculatedDate.add(java.util.Calendar.WEEK_OF_YEAR, Integer.parseInt(parts[1]));
			calculatedDate.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
			calculatedDate.add(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(parts[3]));
			calculatedDate.add(java.util.Calendar.MINUTE, Integer.parseInt(parts[4]));
		} else if (defaultDuration.startsWith("2")) {
			type = ProfileDuration.Type.FIXED;
			final String[] parts = defaultDuration.split(";");
			// fixed
			// 2;0;HH;mm = until next monday HH:mm
			// 2;1;HH;mm = until HH:mm on the next weekday
			calculatedDate.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(parts[2]));
			// The clock is set to HH:mm:00 on today's date before the day is moved.
			calculatedDate.set(java.util.Calendar.MINUTE, Integer.parseInt(parts[3]));
			calculatedDate.set(java.util.Calendar.SECOND, 0);

			if ("0".equals(parts[1])) {
				calculatedDate.add(java.util.Calendar.WEEK_OF_YEAR, 1);
				// Moves ahead one week, then sets Monday inside that calendar week.
				calculatedDate.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
			} else if ("1".equals(parts[1])) {
				final int day = calculatedDate.get(java.util.Calendar.DAY_OF_WEEK);
				// Calendar numbers Sunday as 1 and Saturday as 7. Friday and Saturday therefore
				// jump to next Monday. Sunday through Thursday move one day, so Sunday lands on
				// Monday.
				if (day > java.util.Calendar.THURSDAY) {
					calculatedDate.add(java.util.Calendar.WEEK_OF_YEAR, 1);
					calculatedDate.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
				} else {
					calculatedDate.add(java.util.Calendar.DAY_OF_WEEK, 1);
				}
			} else {
				throw new IOException("Default duration syntax error: '" + defaultDuration + "'");
			}
		} else {
			throw new IOException("Default duration syntax error: '" + defaultDuration + "'");
		}

		return new ProfileDuration(type, calculatedDate.getTime());
	}

	public static Duration formatDuration(final int durationsInSeconds) {

		// Integer split of a second count. Example: 90061 gives 1 day, 1 hour, 1 minute and 1
		// second.
		int seconds = durationsInSeconds % 60;
		int minutes = (durationsInSeconds / 60) % 60;
		int hours = (durationsInSeconds / 60) / 60 % 24;
		int days = (durationsInSeconds / 60) / 60 / 24;

		return new Duration(days, hours, minutes, seconds);
	}

	public static String getISOLocalDateTimeFormat(final Date d) {
		// Built per call rather than shared, so it needs no synchronization.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return sdf.format(d);
	}

	/**
	 * Format Date-Time to  'yy-MM-dd HHmm'
	 */
	public static synchronized String formatDateToyyMMdd_HHmm(final long mDateTime) {
		// Delegates to the Date overload, which uses the shared yy-MM-dd HHmm formatter.
		return formatDateToyyMMdd_HHmm(new Date(mDateTime));
	}

	/**
	 * Format Date-Time to 'yyyy-MM-dd'
	 */
	public static synchronized String formatDateToyyyyMMdd(Date mDateTime) {
		return FORMAT_yyyyMMdd.format(mDateTime);
	}

	/**
	 * Format Date-Time to  'dd MMMM yyyy HH:mm '
	 */
	public static synchronized String formatDateToFORMAT_NICEDATEANDTIME(Date mDateTime) {
		return FORMAT_NICEDATEANDTIME.format(mDateTime);
	}

	/**
	 * Format Date-Time to  'dd MMMM yyyy'
	 */
	public static synchronized String formatDateToFORMAT_dd_MMMM_yyyy(Date mDateTime) {
		return FORMAT_dd_MMMM_yyyy.format(mDateTime);
	}

	/**
	 * Format Date-Time to 'yy-MM-dd HHmm'
	 */
	public static synchronized String formatDateToyyMMdd_HHmm(Date mDateTime) {
		return sdfyyMMddHHmm.format(mDateTime);
	}

	/**
	 * Format ony time 'HH:mm'
	 */
	public static synchronized String formatDateToHHMM(Date mDateTime) {
		return FORMAT_ONLY_TIME.format(mDateTime);
	}

	/**
	 * Format Date-Time to 'EEE dd LLL'
	 */
	public static synchronized String formatDateToEEEddLLL(Date mDateTime) {
		return FORMAT_ONLY_DATE.format(mDateTime);
	}

	/**
	 * Format Date-Time to 'EEEE dd LLL'
	 */
	public static synchronized String formatDateToEEEEddLLL(Date mDateTime) {
		return FORMAT_ONLY_DATE_LONG.format(mDateTime);
	}

	/**
	 * Format Date-Time to  'EEEE dd LLL HH:mm'
	 */
	public static synchronized String formatDateToLongDate(Date mDateTime) {
		return FORMAT_LONG_DATE.format(mDateTime);
	}

	/**
	 * Duration split into days, hours, minutes and seconds, as returned by formatDuration
	 */
	public static class Duration {
		/**
		 * Plain mutable fields. getString in SHORT_ALPHA mode rewrites minutes.
		 */
		private int days;
		private int hours;
		private int minutes;
		private int seconds;

		/**
		 * Same split as formatDuration. Example: 3725 gives 0 days, 1 hour, 2 minutes and 5
		 * seconds.
		 */
		public Duration(final int seconds) {
			this.seconds = seconds % 60;
			this.minutes = (seconds / 60) % 60;
			this.hours = (seconds / 60) / 60 % 24;
			this.days = (seconds / 60) / 60 / 24;
		}

		public Duration(int days, int hours, int minutes, int seconds) {
			super();
			this.days = days;
			this.hours = hours;
			this.seconds = seconds;
			this.minutes = minutes;
		}

		public int getDays() {
			return days;
		}

		public void setDays(int days) {
			this.days = days;
		}

		public int getHours() {
			return hours;
		}

		public void setHours(int hours) {
			this.hours = hours;
		}

		public int getMinutes() {
			return minutes;
		}

		public void setMinutes(int minutes) {
			this.minutes = minutes;
		}

		public int getSeconds() {
			return seconds;
		}

		public void setSeconds(int seconds) {
			this.seconds = seconds;
		}

		/**
		 * Days and hours are emitted only when positive, hours also whenever days are. Values pad
		 * to width 2 with a space. Minutes zero-pad only in COLON mode, and seconds always
		 * zero-pad below 10. Example: 1d 1h 1m 1s in ALPHA gives " 1d 1h 1m01s"; 5m 7s in COLON
		 * gives "05:07".
		 */
		public String getString(final FormatType format) {
			String dur = "";

			if (getDays() > 0) {
				dur += String.format("%2d", getDays());
				dur += (format == FormatType.ALPHA ? "d" : ":");
			}
			if (getHours() > 0 || getDays() > 0) {
				dur += String.format("%2d", getHours());
				dur += (format == FormatType.ALPHA ? "h" : ":");
			}
			// SHORT_ALPHA discards the prefix and folds days and hours into minutes (1d 1h 1m 1s
			// gives "1501m01s"). The setter mutates this object, so calling it again on the same
			// instance adds days and hours once more.
			if (format == FormatType.SHORT_ALPHA) {
				dur = "";
				setMinutes(getMinutes() + (getDays() * 24 * 60) + (getHours() * 60));
			}
			if (getMinutes() < 10 && format == FormatType.COLON) {
				dur += String.format("%02d", getMinutes());
			} else {
				dur += String.format("%2d", getMinutes());
			}

			dur += (format == FormatType.ALPHA || format == FormatType.SHORT_ALPHA) ? "m" : ":";

			if (getSeconds() < 10) {
				dur += String.format("%02d", getSeconds());
			} else {
				dur += String.format("%2d", getSeconds());
			}

			dur += (format == FormatType.ALPHA || format == FormatType.SHORT_ALPHA) ? "s" : "";

			return dur;
		}

		/**
		 * Shows only the first nonzero of hours, then minutes, else seconds, with a singular or
		 * plural word from the application context. Days are ignored. Example: 0h 5m gives " 5"
		 * plus the plural minutes string.
		 */
		public String getOneUnitString() {
			final Context ctx = ValtatixApplication.getAppContext();
			String dur = "";

			if (getHours() > 0) {
				dur += String.format("%2d", getHours());
				dur += " " + ctx.getString((getHours() == 1 ? R.string.hour : R.string.hours));
			} else if (getMinutes() > 0) {
				dur += String.format("%2d", getMinutes());
				dur += " " + ctx.getString((getMinutes() == 1 ? R.string.minute : R.string.minutes));
			} else {
				dur += String.format("%2d", getSeconds());
				dur += " " + ctx.getString((getSeconds() == 1 ? R.string.second : R.string.seconds));
			}
			return dur;
		}

		public enum FormatType {
			COLON,
			ALPHA,
			SHORT_ALPHA;
		}

	}
}
