package app.ui;

import app.settings.SettingItem;

/**
 * The settings screen.
 */
public class SettingsFragment extends BaseFragment {
    public void onItemChanged(SettingItem setting) {
    }
}
