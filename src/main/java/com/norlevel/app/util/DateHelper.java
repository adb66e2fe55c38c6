/*
 * Converts between Jalali calendar dates, handled by the PersianDate library, and java.util.Date
 * values or "yyyy-MM-dd HH:mm:ss" strings, and counts whole days between dates.
 */
package com.norlevel.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;

public class DateHelper {

    public static int dayOfWeek(int year, int month, int day)
    {

        final PersianDate persianDate = new PersianDate();
        return persianDate.dayOfWeek(year,month,day);


    }

    public static Date toGregorianDateTime(String date) {


        // Input must be Jalali "year/month/day", e.g. "1402/5/9" gives y=1402, m=5, d=9; fewer
        // than three parts or non-numeric parts throw.
        String[] mDate = date.split("/");

        int y = Integer.valueOf(mDate[0]);
        int m = Integer.valueOf(mDate[1]);
        int d = Integer.valueOf(mDate[2]);


        final PersianDate persianDate = new PersianDate();
        PersianDate pdate = persianDate.initJalaliDate(y, m, d);


        return pdate.toDate();
    }

    public static String toGregorian(String date) {


        String[] mDate = date.split("/");

        int y = Integer.valueOf(mDate[0]);
        int m = Integer.valueOf(mDate[1]);
        int d = Integer.valueOf(mDate[2]);

        final PersianDate persianDate = new PersianDate();
        PersianDate pdate = persianDate.initJalaliDate(y, m, d);

        Date gDate = pdate.toDate();
        // SimpleDateFormat uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(gDate);

    }

    public static String GetCurrentDate() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return formatter.format(new Date());
    }

    public static Date GetCurrentDateTime() {

        return new Date();
    }

    public static long DayDateDiff(Date startDate, Date endDate) {

        long diff = startDate.getTime() - endDate.getTime();

        // Integer division truncates toward zero and the sign follows startDate minus endDate: a
        // start 36 hours after the end gives 1, and 36 hours before it gives -1.
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return diffDays;
    }


    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and returns PersianDate's own toString text.
     */
    public static String ToJalaliStr(String gregorianDate) {
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
            Date thedate = myDateFormat.parse(gregorianDate);
            PersianDate persianDate = new PersianDate(thedate);
            String pDate = persianDate.toString();
            return pDate;
        }catch(ParseException e){
            // An unparseable string yields "" instead of throwing.
            return "";
        }
    }

    public static Date ToGregorianDate(String gregorianDate) {
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
            Date thedate = myDateFormat.parse(gregorianDate);

            return thedate;
        }catch(ParseException e){
            // Parse failure returns null, so callers must check.
            return null;
        }
    }

    public static String GetGregorianDate(Date d){
        SimpleDateFormat df =  new SimpleDateFormat("yyyy-MM-dd");

        return df.format(d);
    }

}
