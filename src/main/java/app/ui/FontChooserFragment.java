package app.ui;

import app.fonts.FontInfo;
import app.fonts.FontPicker;

/**
 * Chooses a font.
 */
public class FontChooserFragment extends BaseDialogFragment {
    private FontPicker.Listener listener;

    public static FontChooserFragment newInstance(FontInfo fontInfo) {
        return new FontChooserFragment();
    }

    public void setListener(FontPicker.Listener listener) {
        this.listener = listener;
    }
}
