/*
 * Stand-in for the PersianDate library (saman.zamani.persiandate), which no registry serves: only
 * the members the app calls, converting between the Jalali (Solar Hijri) and Gregorian calendars.
 */
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersianDate {
    private final Calendar calendar = new GregorianCalendar();
    private int shYear;
    private int shMonth;
    private int shDay;

    public PersianDate() {
        this(new Date());
    }

    public PersianDate(Date date) {
        calendar.setTime(date);
        int[] jalali = toJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        shYear = jalali[0];
        shMonth = jalali[1];
        shDay = jalali[2];
    }

    public int getShYear() {
        return shYear;
    }

    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    /**
     * Moves this date to the start of the given Jalali day and returns it.
     */
    public PersianDate initJalaliDate(int year, int month, int day) {
        int[] gregorian = toGregorian(year, month, day);
        calendar.clear();
        calendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
        shYear = year;
        shMonth = month;
        shDay = day;
        return this;
    }

    public Date toDate() {
        return calendar.getTime();
    }

    /**
     * Position in the Persian week, from 0 for Saturday to 6 for Friday.
     */
    public int dayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK) % 7;
    }

    /**
     * Position in the Persian week of the given Jalali day.
     */
    public int dayOfWeek(int year, int month, int day) {
        return new PersianDate().initJalaliDate(year, month, day).dayOfWeek();
    }

    public int getMonthDays() {
        if (shMonth <= 6)
            return 31;
        if (shMonth <= 11)
            return 30;
        return daysBefore(shYear + 1) - daysBefore(shYear) == 366 ? 30 : 29;
    }

    /**
     * The Jalali date as year/month/day with two-digit month and day, such as 1402/07/15.
     */
    @Override
    public String toString() {
        return shYear + "/" + (shMonth < 10 ? "0" : "") + shMonth + "/" + (shDay < 10 ? "0" : "") + shDay;
    }

    // Days from a fixed origin to the first day of the Jalali year, by the 33-year leap cycle.
    private static int daysBefore(int year) {
        int y = year + 1595;
        return -355668 + 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4;
    }

    // Days from the origin of the 33-year cycle's count to a Gregorian day.
    private static int gregorianDays(int year, int month, int day) {
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int y = month > 2 ? year + 1 : year;
        return 355666 + 365 * year + (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400 + day + monthStart[month - 1];
    }

    static int[] toJalali(int year, int month, int day) {
        int days = gregorianDays(year, month, day);
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return new int[]{jy, jm, jd};
    }

    // 1402/01/01 fell on 21 March 2023; other days are counted from there.
    static int[] toGregorian(int year, int month, int day) {
        int days = daysBefore(year) + day + (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186) - daysBefore(1402) - 1;
        Calendar c = new GregorianCalendar(2023, Calendar.MARCH, 21);
        c.add(Calendar.DAY_OF_YEAR, days);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
}
