/*
 * Captures a display mode, an ordered list of key/value items and a list of named settings, with
 * an enabled flag that starts true. equals compares the mode by identity, then the items pairwise
 * in order, then the settings lists, and ignores the enabled flag. The copy constructor rebuilds
 * both lists element by element into fresh lists, so later additions or removals in one snapshot's
 * lists don't reach the other.
 */
package app.settings;

import app.config.Setting;
import app.config.SettingList;
import app.display.DisplayMode;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsSnapshot {

    private boolean enabled;
    private DisplayMode source;
    private SnapshotItemList items;
    private SettingList settings;

    public SettingsSnapshot(DisplayMode source) {

        initialize(source);

    }

    /**
     * Shared by both constructors; it resets enabled to true, so a copy is enabled even when its
     * source was disabled.
     */
    private void initialize(DisplayMode source) {

        enabled = true;
        this.source = source;
        items = new SnapshotItemList();
        settings = new SettingList();

    }

    public SettingList getSettings() {
        return settings;
    }

    public SnapshotItemList getItems() {
        return items;
    }

    public DisplayMode getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {

        boolean equals = false;

        if (obj instanceof SettingsSnapshot) {

            SettingsSnapshot that = (SettingsSnapshot) obj;

            // check source
            equals = (this.source == that.getSource());

            if (equals) {

                // check items
                equals = (this.items.size() == that.getItems().size());
                if (equals) {
                    for (int i = 0; i < this.items.size(); i++) {
                        // Stops at the first unequal pair, so the same items in a different order
                        // make the snapshots unequal.
                        equals = (this.items.get(i).equals(that.getItems().get(i)));
                        if (!equals) break;
                    }
                }
            }

            if (equals) {

                // check settings
                equals = (this.settings.equals(that.getSettings()));

            }

        }

        return equals;

    }

    /**
     * Matches are collected first and removed after the loop, so the list is not changed while it
     * is being iterated. Items with an empty key are never removed, so an empty key argument
     * removes nothing.
     */
    public void removeByKey(String key) {

        List remove = new ArrayList();
        for (Object obj : items) {
            SnapshotItem item = (SnapshotItem) obj;
            String k = item.getKey();
            if (StringUtils.isNotEmpty(k)) {
                if (k.equals(key)) remove.add(item);
            }
        }
        items.removeAll(remove);

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SettingsSnapshot(SettingsSnapshot source) {

        initialize(source.getSource());

        for (Object obj : source.getItems()) {
            SnapshotItem item = (SnapshotItem) obj;
            this.items.addItem(item.getValue(), item.getKey());
        }

        for (Object obj : source.getSettings()) {
            Setting setting = (Setting) obj;
            this.settings.addSetting(setting.getName(), setting.getValue());
        }

    }

}
