/*
 * Lists the session's setting items as tappable rows under a title row, each showing the item's
 * title and the entry for its current value. refresh rebuilds every row from the store and runs on
 * creation and after onItemChanged. A tap routes the item by type to one of the activity's pickers
 * or actions.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import app.settings.SettingItem;
import app.ui2.BaseActivity;
import app.util.StringUtils;
import app.fonts.FontInfo;
import model.SettingsStore;

/**
 * The settings screen: the data file's setting items with their stored values (else their
 * defaults). Tapping an item opens its picker through the activity, which reports the change back
 * to onItemChanged.
 */
public class SettingsFragment extends BaseFragment {
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView view = new ScrollView(requireContext());
        view.addView(list);
        refresh();
        return view;
    }

    public void onItemChanged(SettingItem setting) {
        // The list exists only after onCreateView, so a change reported before the view is built,
        // or after it is gone, is ignored.
        if (getView() != null) {
            refresh();
        }
    }

    private void refresh() {
        list.removeAllViews();
        addRow(getLocalizedString("Menu_Settings"), null).setTextSize(20);
        SettingsStore store = getAnalyticsContext().getStore();
        for (SettingItem setting : getAnalyticsContext().getSettingItems()) {
            // Copies the stored value, else the default, into the item itself, so pickers opened
            // later see it.
            setting.setValue(store.getString(setting.getKey(), setting.getDefaultValue()));
            addRow(setting.getTitle() + "\n" + getShownValue(setting), v -> open(setting));
        }
    }

    private TextView addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        row.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        row.setOnClickListener(listener);
        list.addView(row);
        return row;
    }

    /** The entry of the value, or the value itself when no entry has it. */
    private static String getShownValue(SettingItem setting) {
        // Example: entryValues {"s","m"}, entries {"Small","Medium"} and value "m" give "Medium";
        // value "x" gives index -1 and shows "x". The upper bound guards against entries shorter
        // than entryValues.
        int index = Arrays.asList(setting.getEntryValues()).indexOf(setting.getValue());
        return index >= 0 && index < setting.getEntries().length ? setting.getEntries()[index] : setting.getValue();
    }

    private void open(SettingItem setting) {
        BaseActivity activity = getBaseActivity();
        switch (setting.getType()) {
            case TIME:
                activity.showTimePicker(setting, activity);
                break;
            case FONT:
                // Font items open no picker here; they pass the shown entry and the stored value
                // straight to onFontSelected.
                activity.onFontSelected(new FontInfo(getShownValue(setting), setting.getValue()));
                break;
            case KEYBOARD_SIZE:
                activity.showKeyboardResizeSettings(setting, activity);
                break;
            case USERS:
                activity.onUsersAction(StringUtils.toInt(setting.getDefaultValue()));
                break;
            default:
                activity.showSettingsList(setting, activity);
                break;
        }
    }
}
