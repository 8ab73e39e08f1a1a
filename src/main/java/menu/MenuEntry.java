/*
 * A drawer entry parsed from one JSON object. label, value and page-id are each a Message resolved
 * per language code. The icon set is always built, empty when "icons" is missing, so hasIcon never
 * meets a null.
 */
package menu;

import org.json.JSONObject;

import model.Message;

/**
 * A drawer entry of the data file: its type, label and value (per language) and icon.
 */
public class MenuEntry {
    private MenuEntryType type;
    private Message label;
    private Message value;
    private Message pageId;
    private IconSet iconSet;

    public static MenuEntry fromJson(JSONObject json) {
        MenuEntry entry = new MenuEntry();
        // An unknown or missing type becomes LINK.
        entry.type = MenuEntryType.fromKey(json.optString("type"));
        // An absent key gives an empty Message, so getLabel returns "" for it.
        entry.label = Message.fromJson(json.opt("label"));
        entry.value = Message.fromJson(json.opt("value"));
        entry.pageId = Message.fromJson(json.opt("page-id"));
        entry.iconSet = IconSet.fromJson(json.optJSONArray("icons"));
        return entry;
    }

    public MenuEntryType getType() {
        return type;
    }

    public String getLabel(String languageCode) {
        // Falls back through Message.format: the given language, then "default", then the first
        // text stored.
        return label.format(languageCode);
    }

    public String getValue(String languageCode) {
        return value.format(languageCode);
    }

    public String getPageId(String languageCode) {
        return pageId.format(languageCode);
    }

    public boolean hasIcon() {
        return !iconSet.isEmpty();
    }

    public IconSet getIconSet() {
        return iconSet;
    }
}
