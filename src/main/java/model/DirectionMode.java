/*
 * Four direction modes parsed from keys such as "right-to-left". Any other key, or null, gives
 * LEFT_TO_RIGHT.
 */
package model;

public enum DirectionMode {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT, FROM_INTERFACE_LANGUAGE, FROM_TEXT;

    public static DirectionMode fromKey(String key) {
        for (DirectionMode mode : values()) {
            if (mode.name().replace('_', '-').equalsIgnoreCase(key)) {
                return mode;
            }
        }
        return LEFT_TO_RIGHT;
    }
}
