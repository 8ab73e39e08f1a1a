/*
 * A shared instance whose getMessages always returns the one LocalizedStrings.INSTANCE.
 */
package app.data;

import app.util.LocalizedStrings;

/**
 * Access to the localized interface messages.
 */
public class Localization {
    public static final Localization INSTANCE = new Localization();

    public LocalizedStrings getMessages() {
        return LocalizedStrings.INSTANCE;
    }
}
