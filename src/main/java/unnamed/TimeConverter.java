package unnamed;

import java.util.Locale;

/**
 * Converts between playback positions in milliseconds and the "H:mm:ss" text that the database
 * stores for bookmark and highlight positions.
 */
public class TimeConverter {

    /**
     * Milliseconds of "H:mm:ss" or "mm:ss" text. Plain digits are taken as milliseconds; null,
     * blank or unreadable text gives 0.
     */
    public long parseTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        String value = text.trim();
        try {
            if (value.indexOf(':') < 0) {
                return Long.parseLong(value);
            }
            long seconds = 0;
            for (String part : value.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
            return seconds * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "H:mm:ss" text of a position in milliseconds (whole seconds; negative counts as 0). */
    public String formatTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
