package me.welretor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 dates as the servers use them: written as UTC with milliseconds
 * ({@code 2017-05-01T14:00:00.000Z}); read with or without seconds, fraction and zone
 * (a date without a zone is UTC).
 */
public final class ISO8601 {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Groups: 1-3 date, 4-5 hour and minute, 6 seconds, 7 fraction, 8 zone. Time, seconds,
     * fraction and zone are each optional, and a space may stand for the T.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})"
            + "(?:[Tt ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
            + "\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?");

    private ISO8601() {
    }

    /** The date in UTC, for example {@code 2017-05-01T14:00:00.000Z}. */
    public static String fromDate(Date date) {
        // A new format for each call, because SimpleDateFormat is not thread-safe and must not be
        // shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Parses an ISO 8601 date or date-time.
     *
     * @throws ParseException when the text is not an ISO 8601 date
     */
    public static Date fromString(String iso8601) throws ParseException {
        if (iso8601 == null) {
            throw new ParseException("null date", 0);
        }
        // Surrounding whitespace is ignored; anything else must match the whole pattern.
        String text = iso8601.trim();
        Matcher m = ISO_DATE.matcher(text);
        if (!m.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + iso8601, 0);
        }
        TimeZone zone = UTC;
        String zoneText = m.group(8);
        // "Z" or "z" keeps UTC. Otherwise the offset becomes a GMT id, e.g. "+05" gives "GMT+05"
        // and "+0530" or "+05:30" gives "GMT+05:30".
        if (zoneText != null && !"Z".equalsIgnoreCase(zoneText)) {
            String digits = zoneText.replace(":", "");
            String id = "GMT" + digits.substring(0, 3) + (digits.length() > 3 ? ":" + digits.substring(3) : "");
            zone = TimeZone.getTimeZone(id);
        }
        Calendar calendar = new GregorianCalendar(zone, Locale.US);
        calendar.setLenient(false);
        // Clears every field, so nothing of the current time remains in parts the text leaves out.
        calendar.clear();
        calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        calendar.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(3)));
        calendar.set(Calendar.HOUR_OF_DAY, m.group(4) != null ? Integer.parseInt(m.group(4)) : 0);
        calendar.set(Calendar.MINUTE, m.group(5) != null ? Integer.parseInt(m.group(5)) : 0);
        calendar.set(Calendar.SECOND, m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
        int millis = 0;
        if (m.group(7) != null) {
            // only the first three digits of the fraction are milliseconds
            String fraction = (m.group(7) + "00").substring(0, 3);
            millis = Integer.parseInt(fraction);
        }
        calendar.set(Calendar.MILLISECOND, millis);
        // With leniency off, out-of-range values such as month 13 or 30 February throw here rather
        // than roll over.
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Invalid date: " + iso8601, 0);
        }
    }
}
