package com.mivorio.dev86290.app252526;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates found in feeds: RFC 822 (with or without the day name or seconds), ISO 8601,
 * a plain date or a year. Returns null for anything else.
 */
public final class DateParser {
    private static final String[] FORMATS = {
        "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd", "yyyy"
    };

    public static Date parse(String text) {
        if (text != null) {
            text = text.trim();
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
