/*
 * Stores only the enabled flag, fixed at construction; no other layout details are kept.
 */
package app.keyboard;

/**
 * The app's own keyboard layout for the text's language; enabled when the data file names one.
 */
public class KeyboardLayout {
    private final boolean enabled;

    public KeyboardLayout(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
