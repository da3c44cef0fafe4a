/*
 * Converts between Date values and strings in three fixed patterns: hour:minute for schedules,
 * hour-minute-second joined by dashes, and abbreviated month plus day for conversations. Each
 * pattern has two overloads, one that formats a Date and one that parses a String. Every call
 * builds a new SimpleDateFormat in the default locale and time zone, so threads never share a
 * formatter.
 */
package com.DALLEVAN.gonative.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeFormatter {
    private static final String SCHEDULE_TIME_PATTERN = "HH:mm";

    private static final String SIMPLE_TIME_PATTERN = "HH-mm-ss";
    private static final String CONVERSATION_DATE_PATTERN = "MMM. dd.";

    public static String getScheduleTime(Date dt) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SCHEDULE_TIME_PATTERN);
        return dateFormat.format(dt);
    }

    /**
     * Parsing "HH:mm" gives a Date on the epoch day, so "09:30" becomes 09:30 on 1 January 1970 in
     * the default time zone. On a ParseException the result stays null.
     */
    public static Date getScheduleTime(String dtStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SCHEDULE_TIME_PATTERN);
        Date result = null;
        try {
            result = dateFormat.parse(dtStr);
        } catch (ParseException e) {

        }

        return result;
    }


    public static String getTime(Date dt) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SIMPLE_TIME_PATTERN);
        return dateFormat.format(dt);
    }

    /**
     * Same scheme with dashes: "14-05-09" gives 14:05:09 on the epoch day, while a string written
     * with colons fails to parse and returns null.
     */
    public static Date getTime(String dtStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SIMPLE_TIME_PATTERN);
        Date result = null;
        try {
            result = dateFormat.parse(dtStr);
        } catch (ParseException e) {

        }

        return result;
    }


    public static String getConversationDate(Date dt) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(CONVERSATION_DATE_PATTERN);
        return dateFormat.format(dt);
    }

    /**
     * The pattern has no year, so a parsed date lands in 1970. Month abbreviations are read in the
     * default locale, so text written under another locale can return null.
     */
    public static Date getConversationDate(String dtStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(CONVERSATION_DATE_PATTERN);
        Date result = null;
        try {
            result = dateFormat.parse(dtStr);
        } catch (ParseException e) {

        }

        return result;
    }
}
