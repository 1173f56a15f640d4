/*
 * Formats and parses dates and builds the strings the app shows for them: fixed patterns, relative
 * "ago" and countdown text, date ranges, and lookups of today's position in a list of day strings.
 * DATE_FORMAT holds one Locale.US formatter per pattern, and the static getDateString wrappers
 * pass straight through to it. The relative-time methods read the current clock at call time and
 * take their wording from string resources, through the application instance or the Resources
 * passed in. mAgendaDateFormat is one shared static parser that both list-position methods use,
 * and each of them reads "yyyy-MM-dd" strings.
 */
package me.welretor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.xml.sax.SAXException;

@SuppressLint("SimpleDateFormat")
public class DateUtils
{
    /**
     * Each constant builds its Locale.US formatter once. A constant without a zone gets a null
     * zone, which FastDateFormat treats as the device default. UTC_DATE_FORMAT quotes ".000Z" as
     * literal text, so its output always ends that way and parsing needs that exact suffix.
     */
    public enum DATE_FORMAT {
        YEAR_MONTH_DAY("yyyy-MM-dd"),
        DATE_MONTH_DAY_FORMAT("EEEE, MMMM dd"),
        SHORT_DATE_MONTH_DAY_FORMAT("EE, MMMM dd"),
        UTC_DATE_FORMAT("yyyy-MM-dd'T'HH:mm:ss.'000Z'", TimeZone.getTimeZone("UTC")),
        TIME_FORMAT("hh:mma");

        private FastDateFormat dateFormatter;
        /**
         * The raw pattern is kept so that the zone-specific overloads can build a fresh formatter
         * for a different zone.
         */
        private String dateFormat;

        DATE_FORMAT(String pattern){
            this(pattern, null);
        }

        DATE_FORMAT(String pattern, TimeZone timeZone){
            dateFormat = pattern;
            dateFormatter = FastDateFormat.getInstance( pattern, timeZone, Locale.US);
        }

        /**
         * A null date gives an empty string, not an exception. Callers can't tell this apart from
         * a real empty result.
         */
        public String getDateString(Date date){
            String dateString = "";

            if (date == null){
                DDLog.e("getDateString: Date is null");
            } else {
                dateString = dateFormatter.format(date);
            }

            return dateString;
        }

        /**
         * A new formatter is built for each call with the given zone ID. TimeZone.getTimeZone
         * falls back to GMT for an ID it doesn't recognise, so a misspelt zone formats as GMT
         * without any error.
         */
        public String getDateString(Date date, String timeZone){
            String dateString = "";

            if (date == null){
                DDLog.e("getFullDateString: Date is null");
            } else {
                FastDateFormat formatter = FastDateFormat.getInstance(dateFormat, TimeZone.getTimeZone(timeZone), Locale.US);
                dateString = formatter.format(date);
            }

            return dateString;
        }

        /**
         * Returns null both for empty input and for text that doesn't match the pattern, so
         * callers must null-check.
         */
        public Date getDate(String dateString){
            Date date = null;

            if (StringUtils.isEmpty(dateString)){
                DDLog.e("getDateString: dateString is null");
            } else {
                try {
                    date = dateFormatter.parse(dateString);
                } catch (ParseException pe) {
                    DDLog.e("Problems parsing date " + dateString);
                }
            }

            return date;
        }

        /**
         * Parses in the given zone, not the constant's own zone. An unknown ID falls back to GMT,
         * as in the formatting overload.
         */
        public Date getDate(String dateString, String timeZone){
            Date date = null;

            if (StringUtils.isEmpty(dateString)){
                DDLog.e("getDateString: dateString is null");
            } else {
                try {
                    FastDateFormat formatter = FastDateFormat.getInstance(dateFormat, TimeZone.getTimeZone(timeZone), Locale.US);
                    date = formatter.parse(dateString);
                } catch (ParseException pe) {
                    DDLog.e("Problems parsing date " + dateString);
                }
            }

            return date;
        }
    }

    public static String getDateString(DATE_FORMAT format, Date date){
        return format.getDateString(date);
    }

    public static String getDateString(DATE_FORMAT format, Date date, String timeZone) {
        return format.getDateString(date, timeZone);
    }

    /**
     * Removes every "/", "Date(" and ")", then reads the first 13 characters as epoch milliseconds
     * and the next five as a signed "+HHMM" offset. For example, "/Date(1400000000000-0500)/"
     * becomes "1400000000000-0500", giving millis 1400000000000 and offset -500, so -5 hours are
     * added. Input shorter than 18 characters leaves the offset at 0. Fewer than 13 digits makes
     * substring or parseLong throw, which ends as a SAXException.
     */
    public static Date parseDateJSON(String rawJSONDate) throws SAXException {
        String sansFormatting = rawJSONDate.replace("/", "");
        sansFormatting = sansFormatting.replace("Date(", "");
        sansFormatting = sansFormatting.replace(")", "");

        try {
            long millis = Long.parseLong(sansFormatting.substring(0, 13));

            int gmtOffset = 0;

            try {
                gmtOffset = Integer.parseInt(sansFormatting.substring(13, 18));
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            }

            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(millis);
            // Only whole hours of the offset are applied: -500 / 100 = -5. The minute digits of
            // the offset are dropped by the integer division.
            cal.add(Calendar.HOUR_OF_DAY, gmtOffset / 100);
            cal.add(Calendar.MINUTE, 0);

            return cal.getTime();
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            throw new SAXException(e.getMessage());
        }

    }

    /**
     * Works on elapsed whole minutes and splits them into minutes, hours, days, months and years,
     * using 30-day months and 12-month years. It shows the largest nonzero unit plus, for small
     * counts, the next unit down. For example, 90 minutes gives min 30 and hours 1, so it shows
     * the an_hour text, then "and 30 minutes", then "ago". A dateTime in the future makes every
     * unit zero or negative, so it shows just_now.
     */
    public static String getFriendlyTime(Date dateTime) {
        StringBuilder buff = new StringBuilder();
        boolean isJustNow = false;

        Calendar now = Calendar.getInstance();
        Date nowTime = now.getTime();
        long diff = (nowTime.getTime() - dateTime.getTime()) / 1000 / 60;

        long min = diff;

        // Each unit keeps its remainder only once the running total reaches the next unit. Below
        // that, the total itself is the unit's value.
        if (diff >= 60) {
            min = diff % (60);
        }

        diff = diff / 60;

        long hours = diff;

        if (diff >= 24) {
            hours = diff % (24);
        }

        diff = diff / 24;

        long days = diff;

        if (diff >= 30) {
            days = diff % (30);
        }

        diff = diff / 30;

        long months = diff;

        if (diff >= 12) {
            months = diff % (12);
        }

        diff = diff / 12;

        long years = diff;

        if (years > 0) {
            if (years == 1) {
                buff.append(WelreTorApplication.getInstance().getString(R.string.a_year));
            } else {
                buff.append(years + " " + WelreTorApplication.getInstance().getString(R.string.years));
            }

            // The secondary months part is only added when there are six or fewer years.
            if (years <= 6 && months > 0) {
                if (months == 1) {
                    buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and_a_month));
                } else {
                    buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and) + " " + months + " " + WelreTorApplication.getInstance().getString(R.string.months));
                }
            }
        } else {
            if (months > 0) {
                if (months == 1) {
                    buff.append(WelreTorApplication.getInstance().getString(R.string.a_month));
                } else {
                    buff.append(months + " " + WelreTorApplication.getInstance().getString(R.string.months));
                }

                if (months <= 6 && days > 0) {
                    if (days == 1) {
                        buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and_a_day));
                    } else {
                        buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and) + " " + days + " " + WelreTorApplication.getInstance().getString(R.string.days));
                    }
                }
            } else {
                // Seven to 29 days are shown as weeks. A leftover of 1 to 3 days is added, and 4
                // to 6 is dropped: 10 days gives "a week and 3 days", and 12 days gives only "a
                // week".
                if (days >= 7) {
                    long weeks = days / 7;
                    long daysOnWeeks = days % 7;

                    if (weeks == 1) {
                        buff.append(WelreTorApplication.getInstance().getString(R.string.a_week));
                    } else {
                        buff.append(weeks + " " + WelreTorApplication.getInstance().getString(R.string.weeks));
                    }

                    if (daysOnWeeks <= 3 && daysOnWeeks > 0) {
                        if (daysOnWeeks == 1) {
                            buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and_a_day));
                        } else {
                            buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and) + " " + daysOnWeeks + " " + WelreTorApplication.getInstance().getString(R.string.days));
                        }
                    }
                } else {
                    if (days > 0) {
                        if (days == 1) {
                            buff.append(WelreTorApplication.getInstance().getString(R.string.a_day));
                        } else {
                            buff.append(days + " " + WelreTorApplication.getInstance().getString(R.string.days));
                        }

                        if (days <= 3 && hours > 0) {
                            if (hours == 1) {
                                buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and_an_hour));
                            } else {
                                buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and) + " " + hours + " " + WelreTorApplication.getInstance().getString(R.string.hours));
                            }
                        }
                    } else {
                        if (hours > 0) {
                            if (hours == 1) {
                                buff.append(WelreTorApplication.getInstance().getString(R.string.an_hour));
                            } else {
                                buff.append(hours + " " + WelreTorApplication.getInstance().getString(R.string.hours));
                            }

                            // A single leftover minute is not shown: 61 minutes reads as just the
                            // an_hour text, but 62 adds "and 2 minutes".
                            if (min > 1) {
                                buff.append(" " + WelreTorApplication.getInstance().getString(R.string.and) + " " + min
                                        + " " + WelreTorApplication.getInstance().getString(R.string.minutes));
                            }
                        } else {
                            if (min > 0) {
                                if (min == 1) {
                                    buff.append(WelreTorApplication.getInstance().getString(R.string.a_minute));
                                } else {
                                    buff.append(min + " " + WelreTorApplication.getInstance().getString(R.string.minutes));
                                }
                            } else {
                                buff.append(WelreTorApplication.getInstance().getString(R.string.just_now));

                                isJustNow = true;
                            }
                        }
                    }
                }
            }
        }

        // just_now is the only result without the trailing "ago" text.
        if (!isJustNow) {
            buff.append(" " + WelreTorApplication.getInstance().getString(R.string.ago));
        }

        return buff.toString();
    }

    /**
     * Returns false for a time equal to now, and true only for strictly earlier times.
     */
    public static boolean isInPast(Date givenDate)
    {
        long givenTime = givenDate.getTime();
        Calendar now = Calendar.getInstance();
        long nowTime = now.getTimeInMillis();
        long timeDiff = givenTime - nowTime;
        return timeDiff < 0;
    }

    public static String getPeriod(Date startDate, Date endDate)  {
        return getPeriod(startDate, endDate, null);
    }

    /**
     * Uses the default locale's short time style and month symbols, in the given zone or, when it
     * is null, the default zone. A range within one day gives "start - end, MMM d". Otherwise the
     * start also gets its own month and day: "start, MMM d - end, MMM d".
     */
    public static String getPeriod(Date startDate, Date endDate, String timeZone) {
        // Build date formats

        DateFormatSymbols symb = new DateFormatSymbols(Locale.getDefault());

        DateFormat formatLocaleTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        if (timeZone != null) formatLocaleTime.setTimeZone(TimeZone.getTimeZone(timeZone));

        SimpleDateFormat formatMonthDay = new SimpleDateFormat("MMM d");
        formatMonthDay.setDateFormatSymbols(symb);
        if (timeZone != null) formatMonthDay.setTimeZone(TimeZone.getTimeZone(timeZone));

        StringBuilder str = new StringBuilder();

        if (org.apache.commons.lang3.time.DateUtils.isSameDay(startDate, endDate)) {
            str.append(formatLocaleTime.format(startDate));
        }
        else {
            str.append(formatLocaleTime.format(startDate));
            str.append(", ");
            str.append(formatMonthDay.format(startDate));
        }

        str.append(" - ");
        str.append(formatLocaleTime.format(endDate));
        str.append(", ");
        str.append(formatMonthDay.format(endDate));

        return str.toString();
    }

    /**
     * Formats in UTC with English month names. A one-day event gives a single "MMM d, yyyy", and a
     * longer one gives "start - end" in that form.
     */
    public static String getEventPeriod(Date startDate, Date endDate) {

        DateFormatSymbols symb = new DateFormatSymbols(Locale.ENGLISH);
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
        format.setDateFormatSymbols(symb);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder str = new StringBuilder();
        str.append(format.format(startDate));

        if (!org.apache.commons.lang3.time.DateUtils.isSameDay(startDate, endDate)) {

            str.append(" - ");
            str.append(format.format(endDate));
        }

        return str.toString();
    }

    /**
     * Elapsed time since checkinDate, as a single-unit short string. A checkin at or after now
     * gives the zero-seconds text.
     */
    public static String getDisplayTimeForActivityFeed(Date checkinDate)
    {
        Calendar now = Calendar.getInstance();
        Date nowTime = now.getTime();
        return getTimeDifferenceString(checkinDate, nowTime);
    }

    /**
     * Time left until futureDate. A date that has already passed gives the zero-seconds text.
     */
    public static String getFutureDisplayTime(Date futureDate)
    {
        Calendar now = Calendar.getInstance();
        Date nowTime = now.getTime();
        return getTimeDifferenceString(nowTime, futureDate);
    }

    /**
     * Returns only the largest nonzero unit, as a number followed by a short letter resource. For
     * example, 3700 seconds gives sec 40, min 1 and hrs 1, so the result is "1" plus hours_letter.
     * Differences under one second truncate to 0, and those and negative ones all give "0" plus
     * seconds_letter.
     */
    public static String getTimeDifferenceString(Date beginDate, Date endDate){

        String result;
        Context context=WelreTorApplication.getInstance().getApplicationContext();

        long timeDiff = (endDate.getTime() - beginDate.getTime()) / 1000;

        if(timeDiff > 0){

            long sec = timeDiff;

            if (timeDiff >= 60) {
                sec = timeDiff % 60;
            }

            timeDiff /= 60;
            long min = timeDiff;
            if (timeDiff >= 60) {
                min = timeDiff % 60;
            }

            timeDiff /= 60;
            long hrs = timeDiff; // 24-hour format (0-23)
            if (timeDiff >= 24) {
                hrs = timeDiff % 24;
            }

            timeDiff /= 24;
            long day = timeDiff;

            if(day > 0){
                result = day+context.getString(R.string.day_letter);
            }
            else if(hrs > 0){
                result = hrs+context.getString(R.string.hours_letter);
            }
            else if(min > 0){
                result = min+context.getString(R.string.minutes_letter);
            }
            else {
                result=sec+context.getString(R.string.seconds_letter);
            }
        }
        else
        {
            result = "0"+context.getString(R.string.seconds_letter);
        }

        return result;
    }

    /**
     * UTC is set so that a millisecond count below one day formats as a plain duration, with no
     * zone offset: 3,723,000 ms gives "01:02:03".
     */
    private static final SimpleDateFormat CLOCK_FORMAT = new SimpleDateFormat("HH:mm:ss");

    static {
        CLOCK_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * dayInMillis is 86,400,000, which fits in an int. One day or more gives the day text with a
     * whole-day count (1.5 days shows as one day). Anything less shows as an HH:mm:ss clock.
     */
    public static CharSequence getClockTimeFromMillisRemaining(long millisUntilFinished, Resources resources) {
        int dayInMillis = 1000*60*60*24;
        final Date timeLeft = new Date(millisUntilFinished);
        int daysLeft = (int) (millisUntilFinished/dayInMillis);
        if(daysLeft == 1){
            return resources.getString(R.string.one_day);
        }
        else if (daysLeft > 1){
            return resources.getString(R.string.x_days, daysLeft);
        }
        else {
            return CLOCK_FORMAT.format(timeLeft);
        }
    }

    /**
     * A single static instance, shared with getClosestToTodayPos. Strings must start with
     * "yyyy-MM-dd" to parse.
     */
    public static final java.text.SimpleDateFormat mAgendaDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");

    /**
     * If today occurs as a date in @days, return that index.
     *
     * @param defaultPos the position to return if today isn't in @days.
     */
    public static int getCurrentDayPos(@NonNull List<String> days, int defaultPos) {
        Date today = new Date();
        int currentDayPos = defaultPos;
        // Entries that fail to parse are skipped and reported, and the loop stops at the first
        // entry on the same calendar day as now.
        for (String day : days) {
            try {
                Date agendaDate = mAgendaDateFormat.parse(day);
                if (org.apache.commons.lang3.time.DateUtils.isSameDay(today, agendaDate)) {
                    currentDayPos = days.indexOf(day);
                    break;
                }
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);

            }
        }
        return currentDayPos;
    }

    private static final String TAG = LogUtils.getTag(DateUtils.class);

    /**
     * Return the position of today in @days; otherwise the position of the nearest date
     * in the current year, preferring a later one once found.
     */
    public static int getClosestToTodayPos(@NonNull List<String> days) {
        Calendar today = Calendar.getInstance();
        Calendar agendaDay = Calendar.getInstance();
        Date agendaDate;

        long millisecDifference = Long.MAX_VALUE;
        int closestDayPos = 0, futureDayPos = 0;
        for (String day : days) {
            try {
                agendaDate = mAgendaDateFormat.parse(day);
                agendaDay.setTime(agendaDate);

                if (today.get(Calendar.YEAR) == agendaDay.get(Calendar.YEAR)) {
                    long timeDiff = agendaDay.getTimeInMillis() - today.getTimeInMillis();
                    if (today.get(Calendar.MONTH) != agendaDay.get(Calendar.MONTH)) {
                        if (Math.abs(timeDiff) < Math.abs(millisecDifference)) {
                            closestDayPos = days.indexOf(day);
                            millisecDifference = timeDiff;
                            // Records the index whenever the new closest entry lies after now.
                            // Afterwards a nonzero futureDayPos replaces the plain closest index.
                            if (timeDiff > 0) {
                                futureDayPos = closestDayPos;
                            }
                        }
                    } else if (today.get(Calendar.DAY_OF_MONTH) != agendaDay.get(Calendar.DAY_OF_MONTH)) {
                        if (Math.abs(timeDiff) < Math.abs(millisecDifference)) {
                            closestDayPos = days.indexOf(day);
                            millisecDifference = timeDiff;
                            if (timeDiff > 0) {
                                futureDayPos = closestDayPos;
                            }
                        }
                    } else {
                        closestDayPos = days.indexOf(day);
                        return closestDayPos;
                    }
                }
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
        }
        if (futureDayPos != 0) {
            closestDayPos = futureDayPos;
        }
        return closestDayPos;

    }

}
