/*
 * Builds the date and time strings the app shows: today, tomorrow and the current time. It also
 * converts picker dates (dd/MM/yyyy) and JSON dates and times (yyyy-MM-dd, HH:mm:ss) into display
 * form. All four date methods go through formatDate, so they share one locale-dependent style, and
 * each conversion logs and returns an empty string instead of throwing when parsing fails.
 */
package com.cylalio.takemything.libs.StaticUtils;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormatter {
    /**
     * Read once when the class loads, so a later change of the default locale is not picked up.
     */
    private static final Locale currLocale = Locale.getDefault();
    private static final String templateFormat = "dd/MM/yyyy";

    private static String formatDate(Date date) {
        // Only a locale equal to Locale.ITALY in both language and country uses the fixed pattern,
        // e.g. day 5 of month 3 becomes "05/03/" plus the four-digit year; any other locale,
        // Italian language alone included, gets its own SHORT style.
        if (currLocale.toString().equals(Locale.ITALY.toString())){
            SimpleDateFormat sdf = new SimpleDateFormat(templateFormat, currLocale);
            return sdf.format(date);
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, currLocale);
            return df.format(date);
        }
    }

    public static String getDate(){
        return formatDate(new Date());
    }

    public static String getCurrTime(){
        // "HH:mm", the form the time picker writes and the forms split on ':'.
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    public static String getDateNextday(){
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the last day of a month
        // becomes the first of the next.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return formatDate(cal.getTime());
    }

    public static String formatDateFromPicker(String date) {
        String output = "";
        SimpleDateFormat input = new SimpleDateFormat(templateFormat);
        try {
            Date actualDate = input.parse(date);
            output = formatDate(actualDate);
        } catch (Exception e) {
            Log.d("Date formatting", "Error formatting date from picker");
        }

        return  output;
    }

    public static String formatDateFromJson(String date) {
        String output = "";
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date actualDate = input.parse(date);
            output = formatDate(actualDate);
        } catch (Exception e) {
            Log.d("Date formatting", "Error formatting date from JSON");
        }

        return  output;
    }

    public static String formatTimeFromJson(String date) {
        String output = "";
        // Seconds are parsed and then dropped, not rounded: "14:30:59" gives "14:30".
        SimpleDateFormat input = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat output_format = new SimpleDateFormat("HH:mm");
        try {
            Date actualDate = input.parse(date);
            output = output_format.format(actualDate);
        } catch (Exception e) {
            Log.d("Hour formatting", "Error formatting date from JSON");
        }

        return  output;
    }
}
