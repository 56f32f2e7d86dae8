/*
 * Time helpers for display text. They append a bracketed weekday to a yyyy-MM-dd date and turn the
 * gap between now and a Date into a single-unit elapsed label. They also test whether the current
 * GMT+8 time of day falls inside an HH:mm window.
 */
package com.telrobex.marksix.fitClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    private static final long second = 1000;
    private static final long minute = second * 60;
    private static final long hour = minute * 60;
    private static final long day = hour * 24;
    private static final long month = day * 30;
    private static final long year = day * 365;
    private static final String[] weeks = {"(日)", "(一)", "(二)", "(三)", "(四)", "(五)", "(六)"};

    public static String addWeek(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date parsedDate = format.parse(date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsedDate);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weeks
        // directly, with Sunday at 0.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }

        return String.format("%s %s", date, weeks[index]);
    }

    public static String getTimeBeforeText(Date from) {
        if (from == null) {
            return null;
        }
        // A future date gives a negative difference, which fails every check in getTimeText and
        // ends as a negative seconds count.
        long diff = new Date().getTime() - from.getTime();
        return getTimeText(diff);
    }
    public static String getTimeAfterText(Date afterDate) {
        if (afterDate == null) {
            return null;
        }
        long diff = Math.abs(new Date().getTime() - afterDate.getTime());
        return getTimeText(diff);
    }

    private static String getTimeText(long diff) {
        // Picks the largest unit the gap strictly exceeds, with months as 30 days and years as
        // 365, and truncates. Example: 5,400,000 ms gives 1小時, while exactly 3,600,000 ms is not
        // over an hour and gives 60分.
        if (diff > year) {
            return diff / year + "年";
        }
        if (diff > month) {
            return diff / month + "個月";
        }
        if (diff > day) {
            return diff / day + "天";
        }
        if (diff > hour) {
            return diff / hour + "小時";
        }

        if (diff > minute) {
            return diff / minute + "分";
        }

        return diff / second + "秒";
    }
    public static boolean isTimeBelong(String startTime, String endTime) {
        boolean isBelong;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // Now is formatted to HH:mm and parsed back, so all three values are times of day on
            // the same base date; both bounds are exclusive, and a window that wraps past midnight
            // never matches.
            final String currentTime = format.format(new Date());

            Date now = format.parse(currentTime);
            Date start = format.parse(startTime);
            Date end = format.parse(endTime);
            Calendar date = Calendar.getInstance();
            date.setTime(now);

            Calendar dateStart = Calendar.getInstance();
            dateStart.setTime(start);

            Calendar dateEnd = Calendar.getInstance();
            dateEnd.setTime(end);

            isBelong = date.after(dateStart) && date.before(dateEnd);
        } catch (Exception e) {
            isBelong = false;
        }

        return isBelong;
    }
}
