/*
 * Splits "HH:mm" text on ':' once in the constructor and keeps two immutable values. Each part
 * must parse and fall in range, or it becomes 0.
 */
package app.util;

/**
 * Hours and minutes of an "HH:mm" text; a missing or invalid part is 0.
 */
public class TimeParts {
    private final int hours;
    private final int minutes;

    public TimeParts(String time) {
        String[] parts = time != null ? time.trim().split(":") : new String[0];
        hours = parts.length > 0 ? clamp(parts[0], 23) : 0;
        minutes = parts.length > 1 ? clamp(parts[1], 59) : 0;
    }

    private static int clamp(String part, int max) {
        try {
            int value = Integer.parseInt(part.trim());
            // Each part is checked on its own: "24:30" gives 0 and 30, "7:5" gives 7 and 5, and
            // "10:20:30" ignores the seconds. Blank text parses as "" and gives 0.
            return value >= 0 && value <= max ? value : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
