/*
 * Checks Roozh's conversions between the Gregorian and Persian calendars, first on fixed dates
 * around year starts, leap Esfands and month ends, then on every day from 1990 through 2040.
 * Results are read through getters after a convert call, and the loop reuses two instances,
 * relying on each conversion replacing the previous date.
 */
package ir.braderex.novinvisit.utils;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Test;

public class RoozhTest {
    private static String persian(int y, int m, int d) {
        Roozh r = new Roozh();
        r.GregorianToPersian(y, m, d);
        // Packs date, weekday number, weekday name, month name and month length into one string so
        // a single assertion covers them all.
        return r.getDate("/") + " " + r.getDayOfWeek() + " " + r.getPersianDayOfWeek() + " " + r.getMonthName() + " " + r.getLastDayOfMonth();
    }

    private static String gregorian(int y, int m, int d) {
        Roozh r = new Roozh();
        r.PersianToGregorian(y, m, d);
        return r.getDate("-") + " " + r.getDayOfWeek();
    }

    /** Calendar anchors both ways, weekday 0 = Saturday, names and month lengths as the date rows show them. */
    @Test
    public void anchors() {
        assertEquals("1403/1/1 4 چهارشنبه فروردین 31", persian(2024, 3, 20));
        assertEquals("1402/12/29 3 سه شنبه اسفند 29", persian(2024, 3, 19));
        assertEquals("1403/12/30 5 پنج شنبه اسفند 30", persian(2025, 3, 20));
        assertEquals("1404/1/1 6 جمعه فروردین 31", persian(2025, 3, 21));
        assertEquals("1404/1/2 0 شنبه فروردین 31", persian(2025, 3, 22));
        assertEquals("1396/1/31 5 پنج شنبه فروردین 31", persian(2017, 4, 20));
        assertEquals("1403/7/1 1 یکشنبه مهر 30", persian(2024, 9, 22));
        assertEquals("2024-3-20 4", gregorian(1403, 1, 1));
        assertEquals("2025-3-20 5", gregorian(1403, 12, 30));
        assertEquals("2025-3-21 6", gregorian(1404, 1, 1));
        assertEquals("2024-9-21 0", gregorian(1403, 6, 31));
        assertEquals("2024-12-31 3", gregorian(1403, 10, 11));
        assertEquals("2025-1-1 4", gregorian(1403, 10, 12));
    }

    /** Every day of 1990..2040: consecutive Persian days, leap Esfands by the 33-year rule, weekdays, exact round trip. */
    @Test
    public void everyDayRoundTrip() {
        Roozh p = new Roozh(), g = new Roozh();
        int py = 0, pm = 0, pd = 0, last = 0;
        for (LocalDate d = LocalDate.of(1990, 1, 1); d.getYear() <= 2040; d = d.plusDays(1)) {
            p.GregorianToPersian(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
            // LocalDate numbers Monday 1 to Sunday 7; adding one modulo 7 maps Saturday (6) to 0
            // and Friday (5) to 6, the numbering Roozh is expected to use.
            int y = p.getYear(), m = p.getMonth(), day = p.getDay(), weekday = (d.getDayOfWeek().getValue() + 1) % 7;
            if (py != 0) {
                // A day 1 must follow the last day of the previous month, either in the same year
                // or from month 12 into the next year; any other day must follow day minus one in
                // the same month.
                boolean next = day == 1 ? pd == last && (m == pm + 1 && y == py || m == 1 && pm == 12 && y == py + 1) : y == py && m == pm && day == pd + 1;
                assertEquals(d + " after " + py + "/" + pm + "/" + pd, true, next);
            }
            last = p.getLastDayOfMonth();
            // Months 1 to 6 have 31 days, 7 to 11 have 30, and month 12 has 30 only when (25y+11)
            // mod 33 is below 8: for 1403, 35086 mod 33 = 7 gives 30, for 1402, 35061 mod 33 = 15
            // gives 29.
            assertEquals(m <= 6 ? 31 : m <= 11 ? 30 : (25 * y + 11) % 33 < 8 ? 30 : 29, last);
            assertEquals(weekday, p.getDayOfWeek());
            g.PersianToGregorian(y, m, day);
            assertEquals(d.toString(), LocalDate.of(g.getYear(), g.getMonth(), g.getDay()).toString());
            assertEquals(weekday, g.getDayOfWeek());
            py = y;
            pm = m;
            pd = day;
        }
    }
}
