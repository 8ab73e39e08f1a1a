/*
 * Serves only as a namespace for Listener; its private constructor prevents instances.
 */
package app.fonts;

/**
 * Holder of the font chooser's listener.
 */
public final class FontPicker {
    private FontPicker() {
    }

    public interface Listener {
        void onFontSelected(FontInfo fontInfo);

        void onAlert(AlertMessage alert);
    }
}
