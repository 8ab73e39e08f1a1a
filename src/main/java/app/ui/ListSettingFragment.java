/*
 * Shows a list setting as a centered HTML dialog and applies the entry the user taps. The setting
 * is either looked up by index among the app's setting items or rebuilt from a title, entries,
 * values and current value passed in the arguments, and getSettingItem resolves it afresh on every
 * call. Entry links carry the entry's position, which openLink maps to its value and reports to
 * the settings host, so setSettingsHost must be called before a tap arrives.
 */
package app.ui;

import app.graphics.ColorUtils2;

import android.os.Bundle;
import android.view.Gravity;

import app.settings.SettingItem;
import app.settings.SettingType;

import app.common.SettingsHost;

import app.util.StringUtils;

public class ListSettingFragment extends AboutDialogFragment {
    private SettingsHost settingsHost;

    public static ListSettingFragment newInstanceForIndex(int index) {
        ListSettingFragment instance = new ListSettingFragment();

        Bundle args = new Bundle();
        args.putInt("setting-index", index);
        instance.setArguments(args);

        return instance;
    }

    public static ListSettingFragment newInstance(String title,
                                                  String[] entries, String[] values, String value) {
        ListSettingFragment instance = new ListSettingFragment();

        Bundle args = new Bundle();
        args.putString("setting-title", title);
        args.putStringArray("setting-entries", entries);
        args.putStringArray("setting-values", values);
        args.putString("setting-value", value);
        instance.setArguments(args);

        return instance;
    }

    public void setSettingsHost(SettingsHost settingsHost) {
        this.settingsHost = settingsHost;
    }

    @Override
    protected void onLayoutUpdated() {
        SettingItem setting = getSettingItem();
        String html = getLibrary().getHtmlBuilder().buildSettingListHtml(setting);
        getContentView().clearContent();
        getContentView().loadContent(html);
    }

    @Override
    protected String getBodyStyleKey() {
        return "body.settings-list";
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getMaxHeight() {
        SettingItem setting = getSettingItem();
        int percent = 60;
        // Long lists get more room: on a 2000 px tall screen, five entries allow 1200 px and six
        // or more allow 1500 px.
        if (setting.getEntries().length > 5) {
            percent = 75;
        }

        int height = ColorUtils2.getScreenHeight(getActivity());
        return (percent * height / 100);
    }

    @Override
    protected int getFixedWidth() {
        // 90% of the screen width, truncated; 1080 px gives 972.
        return (int) (ColorUtils2.getScreenWidth(getActivity()) * 0.9);
    }

    @Override
    protected void openLink(String url) {
        url = StringUtils.decodeUrl(url);
        // Only links of the form L-<position> select an entry, so "L-2" picks the third entry
        // value; other links are ignored.
        if (url.startsWith("L-")) {
            url = url.substring(2);
            int index = StringUtils.toInt(url);
            SettingItem setting = getSettingItem();
            setting.setValue(setting.getEntryValues()[index]);
            settingsHost.onSettingChanged(setting);
        }
    }

    private SettingItem getSettingItem() {
        SettingItem setting = null;
        Bundle args = getArguments();
        // An index argument takes precedence over the explicit fields; with no arguments an empty
        // list setting is returned.
        if (args != null && args.containsKey("setting-index")) {
            int index = args.getInt("setting-index");
            setting = getAppData().getSettingItems().get(index);
        } else if (args != null) {
            // A new item is built on each call, so a value set on it lives only in the object
            // handed to the host.
            setting = new SettingItem();
            setting.setType(SettingType.LIST);
            setting.setTitle(args.getString("setting-title"));
            setting.setEntries(args.getStringArray("setting-entries"));
            setting.setEntryValues(args.getStringArray("setting-values"));
            setting.setDefaultValue(args.getString("setting-value"));
            setting.setValue(args.getString("setting-value"));
        } else {
            setting = new SettingItem();
            setting.setType(SettingType.LIST);
        }

        return setting;
    }
}
