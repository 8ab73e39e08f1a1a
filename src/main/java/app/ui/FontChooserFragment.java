/*
 * Builds a single-choice list from the first FONT setting of the app data, with the current font's
 * path checked. A pick is accepted only if its asset opens. The value is then written to the
 * setting before the activity is told and the dialog closes.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;

import app.common.SettingsHost;
import app.settings.SettingItem;
import app.settings.SettingType;
import app.util.LocalizedStrings;
import app.fonts.AlertMessage;
import app.fonts.FontInfo;
import app.fonts.FontPicker;

/**
 * Chooses a font among the entries of the data file's font setting, whose values are the fonts'
 * files in the assets (empty for the system font). A choice goes to the activity as a changed
 * setting; a font whose file is missing goes to the listener as an alert.
 */
public class FontChooserFragment extends BaseDialogFragment {
    /**
     * Must be set before a choice whose file is missing, since choose calls it without a null
     * check.
     */
    private FontPicker.Listener listener;

    public static FontChooserFragment newInstance(FontInfo fontInfo) {
        FontChooserFragment instance = new FontChooserFragment();

        Bundle args = new Bundle();
        args.putString("font-path", fontInfo.getPath());
        instance.setArguments(args);

        return instance;
    }

    public void setListener(FontPicker.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SettingItem setting = getFontSetting();
        // A path that matches no entry value gives -1, so no item starts checked.
        int checked = Arrays.asList(setting.getEntryValues()).indexOf(requireArguments().getString("font-path"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(setting.getTitle())
                .setSingleChoiceItems(setting.getEntries(), checked, (dialog, which) -> choose(setting, which))
                .create();
    }

    private void choose(SettingItem setting, int which) {
        String path = setting.getEntryValues()[which];
        if (!path.isEmpty()) {
            try {
                // Opening and at once closing the asset only tests that the file exists. An empty
                // path means the system font and skips the test.
                requireContext().getAssets().open(path).close();
            } catch (IOException e) {
                listener.onAlert(new AlertMessage(setting.getTitle(),
                        LocalizedStrings.INSTANCE.format("Font_Missing", new Object[]{path})));
                return;
            }
        }
        // The new value is set before the host hears of it. The host activity must implement
        // SettingsHost, or the cast throws.
        setting.setValue(path);
        ((SettingsHost) requireActivity()).onSettingChanged(setting);
        dismiss();
    }

    private SettingItem getFontSetting() {
        for (SettingItem setting : getAppData().getSettingItems()) {
            if (setting.getType() == SettingType.FONT) {
                return setting;
            }
        }
        // With no FONT setting, a new empty SettingItem is returned instead of null.
        return new SettingItem();
    }
}
