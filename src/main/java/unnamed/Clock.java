package unnamed;

import java.util.Calendar;

/**
 * Simple software clock that synchronizes with system time and provides date/time fields.
 */
public final class Clock
{
	private static Clock instance;

	private long timeMillis;
	private long zoneOffset;
	private int lastMinuteShown = -1;

	/** Current year. */
	public int year;

	/** Current month (1-12). */
	public int month;

	/** Current day-of-month (1-31). */
	public int day;

	private int hour;
	private int minute;
	private int second;

	private Clock() {}

	/**
	 * Singleton-style access to a shared clock instance.
	 */
	public static Clock getInstance() {
		if(instance == null) {
			instance = new Clock();
		}

		// Resyncs on every call, re-reading the zone offset.
		instance.syncTime();
		return instance;
	}

	/**
	 * Re-reads system time/time zone and recomputes broken-down date/time.
	 */
	private void syncTime()
	{
		zoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
		timeMillis = System.currentTimeMillis();

		// Platform 6 uses a fixed +8 h (28800000 ms) instead of the device's raw offset, which
		// excludes daylight saving. timeMillis holds local-shifted time, so the fields derived
		// from it are local.
		if(Application.instance.platform == 6) {
			timeMillis += 28800000L;
		} else {
			timeMillis += zoneOffset;
		}

		computeDate();

		hour = (int)(timeMillis % 86400000L / 3600000L);
		minute = (int)(timeMillis % 3600000L / 60000L);
		second = (int)(timeMillis % 60000L / 1000L);
	}

	/**
	 * Advances internal clock by polling current system time.
	 */
	public final void tick() {
		long now = System.currentTimeMillis();

		if(Application.instance.platform == 6) {
			now += 28800000L;
		} else {
			now += zoneOffset;
		}

		// If the clock went backwards, or a minute or more passed since the last tick (a pause),
		// does a full resync, including the zone offset.
		if(now < timeMillis || now - timeMillis >= 60000L) {
			instance.syncTime();
		}

		timeMillis = now;

		int newSecond = (int)(timeMillis % 60000L / 1000L);
		if(newSecond == second) {
			return;
		}

		// Each coarser field is rechecked only when the finer one wrapped. The date is recomputed
		// only when the hour decreases, as from 23:59:59 to 00:00:00.
		if(newSecond < second)
		{
			int newMinute = (int)(timeMillis % 3600000L / 60000L);
			if(newMinute != minute)
			{
				if(newMinute < minute)
				{
					int newHour = (int)(timeMillis % 86400000L / 3600000L);
					if(newHour != hour)
					{
						if(newHour < hour) {
							computeDate();
						}

						hour = newHour;
					}
				}

				minute = newMinute;
			}
		}

		second = newSecond;
	}

	/**
	 * Derives year/month/day from timestamp using proleptic Gregorian leap-year rules.
	 */
	private void computeDate() {
		year = 1970;

		long totalDays = timeMillis / 86400000L;

		int daysInYear;

		// daysInYear accumulates days through the current year; subtracting that year's length
		// leaves the days before it.
		for(daysInYear = isLeapYear(year) ? 366 : 365; totalDays - daysInYear >= 0L; daysInYear += isLeapYear(year) ? 366 : 365) {
			year++;
		}

		daysInYear -= isLeapYear(year) ? 366 : 365;

		month = 1;
		int acc = 0;
		// Zero-based day within the year.
		int dayOfYear = (int)(totalDays - daysInYear);

		int daysInMonth = 0;
		// month is post-incremented, so it ends one past. For example, dayOfYear 40 in a non-leap
		// year ends with acc 59 and month 3, which gives February 10.
		for(; dayOfYear - acc >= 0; acc += daysInMonth) {
			switch(month++) {
			case 4: case 6: case 9: case 11:
				daysInMonth = 30;
				break;
			case 2:
				if(isLeapYear(year)) {
					daysInMonth = 29;
				}
				else {
					daysInMonth = 28;
				}
				break;
			default:
				daysInMonth = 31;
				break;
			}
		}

		if(dayOfYear < acc) {
			month--;
			day = dayOfYear - (acc - daysInMonth) + 1;
		} else {
			day = 1;
		}
	}

	private static boolean isLeapYear(int y)
	{
		return y % 4 == 0 && y % 100 != 0 || y % 400 == 0;
	}

	/**
	 * Converts broken-down date/time to epoch milliseconds.
	 *
	 * On platform 6 a fixed 8h offset is subtracted, otherwise the local raw zone offset.
	 */
	public static long toEpochMillis(int year, int month, int day, int hour, int minute, int second)
	{
		int y = 1970;
		long millis = 0L;
		long msDay = 86400000L;

		while(y < year) {
			if(isLeapYear(y)) {
				millis += 366L * msDay;
			}
			else {
				millis += 365L * msDay;
			}
			y++;
		}

		int daysBeforeMonth = 0;
		// Sums the days of months 1..month-1; March in a non-leap year gives 59.
		for(int i = 0; ++i < month; ) {
			switch(i) {
			case 4: case 6: case 9: case 11:
				daysBeforeMonth += 30;
				break;
			case 2:
				if(isLeapYear(y)) {
					daysBeforeMonth += 29;
				}
				else {
					daysBeforeMonth += 28;
				}
				break;
			default:
				daysBeforeMonth += 31;
				break;
			}
		}

		millis += daysBeforeMonth * msDay + (day - 1) * msDay;
		// For hour 0-23 this int product stays under 86400000, within int range.
		millis += hour * 60 * 60 * 1000;
		millis += minute * 60 * 1000;
		millis += second * 1000;

		// Undoes the same shift that syncTime applies.
		if(Application.instance.platform == 6) {
			millis -= 28800000L;
		} else {
			millis -= Calendar.getInstance().getTimeZone().getRawOffset();
		}

		return millis;
	}

	/**
	 * Zero-pads single-digit numeric strings to two digits.
	 */
	private static String padTwoDigits(String s) {
		// "7" becomes "07".
		if(s.length() >= 2) {
			return s;
		}
		else {
			return "0" + s;
		}
	}

	/**
	 * Returns the time as "HH:mm" when the minute changed since the last call, otherwise null.
	 */
	public final String formatTime() {
		String result = null;
		if(lastMinuteShown != minute) {
			lastMinuteShown = minute;
			result = (new StringBuffer(String.valueOf(padTwoDigits(String.valueOf(instance.hour))))).append(":").append(padTwoDigits(String.valueOf(instance.minute))).toString();
		}
		return result;
	}
}
