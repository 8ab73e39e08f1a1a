/*
 * Edits a time setting, chosen by index among the app's setting items, through the platform time
 * picker. The picker opens on the stored value, or on the default when that is empty, and the
 * chosen time is stored as zero-padded 24-hour HH:MM and reported to the settings host.
 */
package app.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.settings.SettingItem;

import app.util.StringUtils;
import app.util.TimeParts;

import app.common.SettingsHost;

public class TimeSettingFragment extends BaseDialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    private SettingsHost settingsHost;

    public static TimeSettingFragment newInstanceForIndex(int index) {
        TimeSettingFragment instance = new TimeSettingFragment();

        Bundle args = new Bundle();
        args.putInt("setting-index", index);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SettingItem setting = getSettingItem();
        String time = setting.getValue();
        if (StringUtils.isEmpty(time)) {
            time = setting.getDefaultValue();
        }
        // TimeParts splits the string into hours and minutes for the picker; the 12 or 24-hour
        // choice follows the device setting and affects only display.
        TimeParts parts = new TimeParts(time);
        return new TimePickerDialog(getActivity(), this,
                parts.getHours(), parts.getMinutes(),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        SettingItem setting = getSettingItem();
        // Stored in 24-hour form whatever the picker shows, so 7:05 PM becomes "19:05".
        String time = StringUtils.zeroPad(hourOfDay, 2)
                + ":"
                + StringUtils.zeroPad(minute, 2);
        getSettingItem().setValue(time);
        settingsHost.onSettingChanged(setting);
    }

    public void setSettingsHost(SettingsHost settingsHost) {
        this.settingsHost = settingsHost;
    }

    private SettingItem getSettingItem() {
        SettingItem setting = null;
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without an index select
            // the first setting; with no arguments the result is null.
            int settingIndex = args.getInt("setting-index");
            setting = getAppData().getSettingItems().get(settingIndex);
        }

        return setting;
    }
}
