/*
 * Gives reader screens network helpers and the preference wrapper.
 */
package app.ui2;

/**
 * Services the application hands to the reader screens.
 */
public interface ApplicationServices {
    NetworkUtils getNetworkUtils();

    PreferenceStore getPreferenceStore();
}
