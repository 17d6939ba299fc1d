/*
 * Parses, compares and formats date strings with Joda-Time and returns Chinese display text.
 * friendlyTime, formatJsonDate, formatJsonDay and remainingTime take JSON dates such as
 * "/Date(ms)/": they strip the slashes, "Date(" and ")" and parse the rest as epoch milliseconds.
 * Each period-based method first writes a new period into the shared static field and then reads
 * from it.
 */
package cn.melrerix.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutablePeriod;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

/**
 * 时间格式化工具类
 */
public final class DateUtil {
    private static MutablePeriod period = null;

    /*返回两个日期之间相隔的天数| date1 开始时间 |date2结束时间*/
    public static int daysBetween(String date1, String date2) {
        // date1 is parsed as ISO and date2 with the pattern. The result counts whole days and is
        // negative when date2 comes before date1.
        DateTime d1 = DateTime.parse(date1); //开始时间
        DateTime d2 = DateTime.parse(date2, DateTimeFormat.forPattern("yyy-MM-dd")); //结束时间
        period = new MutablePeriod(d1, d2, PeriodType.days());
        return period.getDays();
    }

    public static String getFiveDaysLaterDate() {
        long current = (new Date()).getTime();
        // 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which still fits in an int. Month and day are
        // zero-padded, so month 3, day 7 ends in "-03-07".
        DateTime date = new DateTime(current + 5 * 24 * 60 * 60 * 1000);

        int month = date.getMonthOfYear();
        int day = date.getDayOfMonth();

        String m = "" + month;
        String d = "" + day;

        if (month < 10) {
            m = "0" + month;
        }
        if (day < 10) {
            d = "0" + day;
        }

        return date.getYear() + "-" + m + "-" + d;
    }

    /*显示友好时间*/
    public static String friendlyTime(String oldTime) {
        // Checks days first, then hours, minutes and seconds. 1 to 9 days gives "N天前", 10 or more
        // gives the plain date, and a time that is zero or negative at every unit falls back to
        // the date. Example: 45 minutes ago gives "45分钟前".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        oldTime = oldTime.replace("/", "").replace("Date(", "").replace(")", "");
        DateTime old = new DateTime(Long.parseLong(oldTime));
        long current = (new Date()).getTime();
        DateTime now = new DateTime(current);
        period = new MutablePeriod(old, now, PeriodType.dayTime());

        int day = period.getDays();
        if (day > 0) {
            if (day < 10) {
                return period.getDays() + "天前";
            } else {
                return old.toString("yyyy-MM-dd");
            }
        } else {
            int hour = period.getHours();
            if (hour > 0) {
                return period.getHours() + "小时前";
            } else {
                int minitus = period.getMinutes();
                if (minitus > 0) {
                    return period.getMinutes() + "分钟前";
                } else {
                    int second = period.getSeconds();
                    if (second > 0) {
                        return period.getSeconds() + "秒前";
                    } else {
                        return old.toString("yyyy-MM-dd");
                    }
                }

            }
        }
    }


    /*将日期转换为周和天*/
    public static int[] splitDaysIntoWeeks(int days) {
        // Example: 17 days gives {2, 3}. Negative input gives negative parts through Java's
        // truncating division, e.g. -9 gives {-1, -2}.
        int weeks = days / 7;
        int daysr = days % 7;
        return new int[]{weeks, daysr};
    }

    /*日期增加*/
    public static int[] plusDaysDate(String oldTime, long days) {
        int[] newDate = new int[3];

        DateTime old = DateTime.parse(oldTime);
        // days is cast to int before it is added. The result is {year, month 1-12, day of month},
        // with month and year rolling over past their end.
        old = old.plusDays((int) days);
        newDate[0] = old.getYear();
        newDate[1] = old.getMonthOfYear();
        newDate[2] = old.getDayOfMonth();

        return newDate;
    }

    public static String now() {
        // ISO local date-time text with no zone; formatDayAndTime parses it back for the
        // last-updated label.
        return (new DateTime()).toLocalDateTime().toString();
    }


    /*将json时间转换为日期字符串*/
    public static String formatJsonDate(String oldTime) {
        oldTime = oldTime.replace("/", "").replace("Date(", "").replace(")", "");
        DateTime old = new DateTime(Long.parseLong(oldTime));
        // Converts to UTC+8 before formatting, so the date does not depend on the device's time
        // zone. formatJsonDay gives the same result.
        return old.toDateTime(DateTimeZone.forOffsetHours(8)).toString("yyyy-MM-dd");
    }

    /*日期比较*/
    public static boolean isBefore(String compareTime, String currentTime) {
        DateTime old = DateTime.parse(compareTime);
        DateTime current = DateTime.parse(currentTime);
        // Strict comparison: equal instants return false.
        return old.getMillis() < current.getMillis();
    }

    public static String formatJsonDay(String d) {
        String oldTime = d.replace("/", "").replace("Date(", "").replace(")", "");
        DateTime old = new DateTime(Long.parseLong(oldTime));
        return old.toDateTime(DateTimeZone.forOffsetHours(8)).toString("yyyy-MM-dd");
    }

    //月数计算
    public static int[] monthsAndDaysBetween(String date1, String date2) {
        DateTime d1 = DateTime.parse(date1);
        DateTime d2 = DateTime.parse(date2, DateTimeFormat.forPattern("yyy-MM-dd"));
        period = new MutablePeriod(d1, d2, PeriodType.yearMonthDay());
        // Years are folded into months, e.g. 1 year, 2 months and 5 days gives {14, 5}.
        int yearMonths = period.getYears() * 12;//获取年返回月
        int months = period.getMonths(); //获取月
        int days = period.getDays();
        return new int[]{yearMonths + months, days};
    }

    /*获取当前时间到指定时间的剩余时间*/
    public static String remainingTime(String oldTime) {

        oldTime = oldTime.replace("/", "").replace("Date(", "").replace(")", "");
        long old = Long.parseLong(oldTime);
        long current = (new Date()).getTime();

        // Anything not more than 60,000 ms ahead, including past times, gives "0小时0分钟". Example: 1
        // day, 3 hours and 20 minutes ahead gives "1天3小时20分钟"; under one day the day part is left
        // out.
        if (old - current > 60000) {

            DateTime orderTime = new DateTime(old);
            DateTime currentTime = new DateTime(current);
            period = new MutablePeriod(currentTime, orderTime, PeriodType.dayTime());
            int day = period.getDays();
            if (day <= 0) {
                return period.getHours() + "小时" + period.getMinutes() + "分钟";
            } else {
                return period.getDays() + "天" + period.getHours() + "小时" + period.getMinutes() + "分钟";
            }
        } else {
            return "0小时0分钟";
        }
    }

    /*格式化时间*/
    public static String formatDayAndTime(String oldTime) {

        DateTime date = DateTime.parse(oldTime);
        String hour, minute, daystr;
        DateTime currentTime = new DateTime();

        // Days are counted in whole 24-hour periods, not calendar days, so a time 20 minutes old
        // takes case 0 even across midnight. A future time gives a negative count and falls to the
        // plain date.
        period = new MutablePeriod(date, currentTime, PeriodType.dayTime());
        int day = period.getDays();

        switch (day) {
            case 0:
                daystr = "今天";
                break;
            case 1:
                daystr = "昨天";
                break;
            case 2:
                daystr = "前天";
                break;

            default:
                daystr = date.toString("yyyy-MM-dd");
        }

        // Hour and minute are padded to two digits, e.g. 9:05 becomes "09:05".
        hour = "" + date.getHourOfDay();
        minute = "" + date.getMinuteOfHour();

        if (date.getHourOfDay() < 10) {
            hour = "0" + date.getHourOfDay();
        }
        if (date.getMinuteOfHour() < 10) {
            minute = "0" + date.getMinuteOfHour();
        }

        return daystr + " " + hour + ":" + minute;
    }

}
