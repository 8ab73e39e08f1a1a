/*
 * Names the kinds of settings control and maps a data-file type key such as "keyboard-size" to
 * one, defaulting to LIST.
 */
package app.settings;

/**
 * How a setting is chosen: from a list, as a time, as a font, as the keyboard size, or as a
 * users action.
 */
public enum SettingType {
    LIST, TIME, FONT, KEYBOARD_SIZE, USERS;

    public static SettingType fromKey(String key) {
        for (SettingType type : values()) {
            // Case-insensitive with underscores read as hyphens; null or unknown keys end at LIST.
            if (type.name().replace('_', '-').equalsIgnoreCase(key)) {
                return type;
            }
        }
        return LIST;
    }
}
