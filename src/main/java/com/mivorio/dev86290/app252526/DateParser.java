package com.mivorio.dev86290.app252526;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates found in feeds: RFC 822 (with or without the day name, seconds or time of day,
 * with a numeric or named zone), ISO 8601 (with or without fractions of a second), a plain date or
 * a year. Returns null for anything else.
 */
public final class DateParser {
    private static final String[] FORMATS = {
        "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy", "d MMM yyyy", "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd", "yyyy"
    };
    /** RFC 822's named zones, each with its offset. */
    private static final String[] ZONES = {
        "UT", "+0000", "GMT", "+0000", "Z", "+0000", "EST", "-0500", "EDT", "-0400", "CST", "-0600",
        "CDT", "-0500", "MST", "-0700", "MDT", "-0600", "PST", "-0800", "PDT", "-0700"
    };

    public static Date parse(String text) {
        if (text != null) {
            text = text.trim();
            for (int i = 0; i < ZONES.length; i += 2) {
                if (text.endsWith(" " + ZONES[i])) {
                    text = text.substring(0, text.length() - ZONES[i].length()) + ZONES[i + 1];
                    break;
                }
            }
            for (String format : FORMATS) {
                ParsePosition position = new ParsePosition(0);
                Date date = new SimpleDateFormat(format, Locale.US).parse(text, position);
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            }
        }
        return null;
    }
}
