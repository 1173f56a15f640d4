/*
 * Stand-in for the app's private repackaging of commons-lang3 (org.apache.commons.lang3.repacked), which no
 * registry serves. Written from the app's calls: format/parse come unchanged from the real commons-lang3 3.4
 * FastDateFormat on the classpath; the three getInstance factories the app calls are redeclared here so that
 * they return this type (the parent's constructors are protected). Missing time zone or locale means the default.
 */
package org.apache.commons.lang3.repacked.time;

import java.util.Locale;
import java.util.TimeZone;

public class FastDateFormat extends org.apache.commons.lang3.time.FastDateFormat {

    private static final long serialVersionUID = 1L;

    protected FastDateFormat(String pattern, TimeZone timeZone, Locale locale) {
        super(pattern, timeZone != null ? timeZone : TimeZone.getDefault(), locale != null ? locale : Locale.getDefault());
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return new FastDateFormat(pattern, null, locale);
    }

    public static FastDateFormat getInstance(String pattern, TimeZone timeZone) {
        return new FastDateFormat(pattern, timeZone, null);
    }

    public static FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale) {
        return new FastDateFormat(pattern, timeZone, locale);
    }
}
