package com.mivorio.dev86290.app252526;

import java.util.Locale;

/**
 * Formats play times as m:ss (h:mm:ss from an hour on) and byte counts in B, KB, MB or GB.
 */
final class TimeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private TimeFormatter() {
    }

    // A time in milliseconds; 125000 gives 2:05.
    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    // A duration in seconds.
    static String formatDuration(int seconds) {
        return format(seconds * 1000);
    }

    // Index into UNITS of the largest unit that keeps the value at 1 or more.
    private static int unit(long bytes) {
        int unit = 0;
        while (unit < UNITS.length - 1 && bytes >= 1L << (10 * (unit + 1))) {
            unit++;
        }
        return unit;
    }

    // The format takes the value and the unit name, as "%.1f %s".
    static String formatBytes(long bytes, String format) {
        int unit = unit(bytes);
        return String.format(format, bytes / (double) (1L << (10 * unit)), UNITS[unit]);
    }

    // Both counts in the unit of the total; the format takes bytes, total and the unit name.
    static String formatProgress(long bytes, long total, String format) {
        int unit = unit(total);
        double scale = 1L << (10 * unit);
        return String.format(format, bytes / scale, total / scale, UNITS[unit]);
    }

    // Kilobytes, so a byte count fits the int of a progress bar.
    static int scaleBytes(long bytes) {
        return (int) (bytes / 1024);
    }
}
