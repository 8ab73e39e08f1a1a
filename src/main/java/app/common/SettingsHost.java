/*
 * Implemented by the screen's owner; the settings screens report changed items and users actions
 * here.
 */
package app.common;

import app.settings.SettingItem;

/**
 * Where the settings screen and its pickers report to.
 */
public interface SettingsHost {
    void onSettingChanged(SettingItem setting);

    void onUsersAction(int type);
}
