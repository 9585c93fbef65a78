package ir.braderex.novinvisit.utils;

/**
 * Gregorian <-> Persian (Jalali) dates through day numbers (days since 1970-01-01). After either
 * conversion the getters hold the converted date, and getDayOfWeek its weekday, 0 = Saturday.
 */
public class Roozh {

	private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
			1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
	private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
			"مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
	private static final String[] DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنج شنبه", "جمعه"};

	private int year, month, day, dayOfWeek;

	public void GregorianToPersian(int y, int m, int d) {
		long days = gregorianDays(y, m, d);
		int jy = y - 621;
		if (days < nowruz(jy))
			jy--;
		int k = (int) (days - nowruz(jy));
		year = jy;
		month = k < 186 ? 1 + k / 31 : 7 + (k - 186) / 30;
		day = k < 186 ? 1 + k % 31 : 1 + (k - 186) % 30;
		setDayOfWeek(days);
	}

	public void PersianToGregorian(int y, int m, int d) {
		long days = nowruz(y) + (m <= 7 ? (m - 1) * 31 : 186 + (m - 7) * 30) + d - 1;
		// Inverse of gregorianDays, with March as the first month of the computing year.
		long z = days + 719468, era = z / 146097, doe = z - era * 146097;
		long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
		long doy = doe - (365 * yoe + yoe / 4 - yoe / 100), mp = (5 * doy + 2) / 153;
		day = (int) (doy - (153 * mp + 2) / 5 + 1);
		month = (int) (mp < 10 ? mp + 3 : mp - 9);
		year = (int) (yoe + era * 400 + (month <= 2 ? 1 : 0));
		setDayOfWeek(days);
	}

	// 1970-01-01 was a Thursday (5 counting from Saturday).
	private void setDayOfWeek(long days) {
		dayOfWeek = (int) (((days + 5) % 7 + 7) % 7);
	}

	private static long gregorianDays(int y, int m, int d) {
		if (m <= 2)
			y--;
		long era = y / 400, yoe = y - era * 400;
		long doy = (153 * (m > 2 ? m - 3 : m + 9) + 2) / 5 + d - 1;
		return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
	}

	// Day number of 1 Farvardin of Persian year jy (the leap-year breaks of the Jalali calendar).
	private static long nowruz(int jy) {
		int gy = jy + 621, leapJ = -14, jp = BREAKS[0], jump = 0;
		for (int i = 1; i < BREAKS.length; i++) {
			jump = BREAKS[i] - jp;
			if (jy < BREAKS[i])
				break;
			leapJ += jump / 33 * 8 + jump % 33 / 4;
			jp = BREAKS[i];
		}
		int n = jy - jp;
		leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
		if (jump % 33 == 4 && jump - n == 4)
			leapJ++;
		int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
		return gregorianDays(gy, 3, 20 + leapJ - leapG);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public String getPersianDayOfWeek() {
		return DAYS[dayOfWeek];
	}

	// For a Persian date held.
	public String getMonthName() {
		return MONTHS[month - 1];
	}

	// For a Persian date held.
	public int getLastDayOfMonth() {
		return month <= 6 ? 31 : month <= 11 ? 30 : (int) (nowruz(year + 1) - nowruz(year) - 336);
	}

	public String getDate(String separator) {
		return year + separator + month + separator + day;
	}
}
