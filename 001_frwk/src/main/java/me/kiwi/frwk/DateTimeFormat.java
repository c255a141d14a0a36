/*
 * Date and time patterns kept in one place: a java.util.Date formatter and java.time formatters
 * for the full "yyyy-MM-dd HH:mm:ss" timestamp, the date part alone and the time part alone.
 */
package me.kiwi.frwk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;

/**
 * 日期时间格式
 */
public class DateTimeFormat {

    public static final DateFormat DATE_FORMATTER_YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter FORMATTER_YYYY_MM_DD_HH_MM_SS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter FORMATTER_YYYY_MM_DD = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter FORMATTER_HH_MM_SS = DateTimeFormatter.ofPattern("HH:mm:ss");
}
