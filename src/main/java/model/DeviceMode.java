/*
 * Seven security modes. fromKey compares each name, with underscores turned into hyphens, against
 * the key, ignoring case.
 */
package model;

/**
 * Security mode of the app, from the data file's "security.mode".
 */
public enum DeviceMode {
    ANY_DEVICE, RESTRICTED_DEVICES, CODE_REQUIRED, REGISTER, CALCULATOR, FALLING_BLOCKS, SNAKE;

    /** "code-required" gives CODE_REQUIRED; unknown keys give ANY_DEVICE. */
    public static DeviceMode fromKey(String key) {
        for (DeviceMode mode : values()) {
            // "Falling-Blocks" matches FALLING_BLOCKS, but "falling_blocks" does not. A null key
            // matches nothing.
            if (mode.name().replace('_', '-').equalsIgnoreCase(key)) {
                return mode;
            }
        }
        return ANY_DEVICE;
    }
}
