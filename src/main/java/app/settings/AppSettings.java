/*
 * Reads the reader's settings from the data file's root JSON. The optional "assistant" section
 * gives the AI provider and the assistant config; the optional "reader" section gives stylesheet,
 * modes, flags, colour themes, layout, search rows, border images and font sets. Every field
 * starts with a default, so a missing section or key leaves that default in place. Style lookups
 * go to the session's theme at call time rather than being copied.
 */
package app.settings;

import org.json.JSONObject;
import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.AIProviderService;

/**
 * The reader's settings from the data file.
 */
public class AppSettings {
    private AIProvider provider;

    public static AppSettings fromJson(JSONObject root, session.Session session) {
        AppSettings settings = new AppSettings();
        // The session is kept for the theme lookups in getStyleValue; a null session makes those
        // return null.
        settings.session = session;
        JSONObject assistant = root.optJSONObject("assistant");
        // A provider is made only when "provider" is a non-empty string; its service is mapped by
        // AIProviderService.fromKey, and connection fields missing from the JSON come in as "".
        if (assistant != null && !assistant.optString("provider").isEmpty()) {
            settings.provider = new AIProvider(AIProviderService.fromKey(assistant.optString("provider")),
                    assistant.optString("base-url"), assistant.optString("api-key"),
                    assistant.optString("model"), assistant.optString("assistant-id"));
        }
        // The assistant config is built whenever the section exists, even with a null provider,
        // replacing the default built from null and empty strings.
        if (assistant != null) {
            settings.assistantSettings = new app.assistant.AssistantConfig(settings.provider,
                    assistant.optString("instructions"), assistant.optString("session-id"));
        }
        settings.readReader(root);
        return settings;
    }

    /** The assistant's provider, or null when the data file names none. */
    public AIProvider getProvider() {
        return provider;
    }

    /**
     * Default for a data file without an "assistant" section: no provider and empty instructions
     * and session id.
     */
    private app.assistant.AssistantConfig assistantSettings = new app.assistant.AssistantConfig(null, "", "");

    /** The assistant's provider, instructions and session id. */
    public app.assistant.AssistantConfig getAssistantSettings() {
        return assistantSettings;
    }

    // Reader settings: the data file's "reader" section (all optional), and the session's theme.
    private session.Session session;
    private String stylesheetName = "Normal";
    private app.display.DisplayMode displayMode = app.display.DisplayMode.SINGLE_PANE;
    private app.model.AutoDownloadMode autoDownloadMode = app.model.AutoDownloadMode.ALWAYS_PROMPT;
    /**
     * Flag names from the "flags" list; a set, so duplicates collapse into one.
     */
    private final java.util.Set<String> flags = new java.util.HashSet<>();
    private ColorThemes colorThemes = new ColorThemes(null);
    private LayoutProperties layoutProperties = new LayoutProperties(null);
    private final java.util.ArrayList<app.model.SearchGroup> searchGroups = new java.util.ArrayList<>();
    /**
     * An empty 0×0 border set and default font sets stay until a "reader" section supplies others.
     */
    private app.model.ScreenSize borderImages = app.model.ScreenSize.fromJson(null);
    private app.font.FontSets fontSets = app.font.FontSets.fromJson(null);

    private void readReader(JSONObject root) {
        JSONObject reader = root.optJSONObject("reader");
        // Without a "reader" section every reader field keeps its initializer default.
        if (reader == null) {
            return;
        }
        // Passing the current name as fallback keeps "Normal" when the key is missing.
        stylesheetName = reader.optString("stylesheet", stylesheetName);
        // Unlike the stylesheet, no fallback is passed: a missing key reaches fromKey as "",
        // replacing the field's initial default with whatever fromKey gives for it.
        displayMode = app.display.DisplayMode.fromKey(reader.optString("display-mode"));
        autoDownloadMode = app.model.AutoDownloadMode.fromKey(reader.optString("auto-download"));
        org.json.JSONArray flagList = reader.optJSONArray("flags");
        for (int i = 0; flagList != null && i < flagList.length(); i++) {
            // optString turns non-string entries into text, and a null entry into "".
            flags.add(flagList.optString(i));
        }
        // A missing "color-themes" or "layout" object gives empty wrappers, not null.
        colorThemes = new ColorThemes(reader.optJSONObject("color-themes"));
        layoutProperties = new LayoutProperties(reader.optJSONObject("layout"));
        org.json.JSONArray groups = reader.optJSONArray("search-groups");
        // Each inner array becomes one row, in data-file order; an entry that is not an array
        // still adds an empty row.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            app.model.SearchGroup group = new app.model.SearchGroup();
            org.json.JSONArray items = groups.optJSONArray(i);
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                // A missing "label" or "text" becomes "".
                group.getItems().add(new app.model.SearchItem(item.optString("label"), item.optString("text")));
            }
            searchGroups.add(group);
        }
        // A missing "border-images" object yields the empty 0×0 set, as ScreenSize.fromJson
        // handles null.
        borderImages = app.model.ScreenSize.fromJson(reader.optJSONObject("border-images"));
        fontSets = app.font.FontSets.fromJson(reader.optJSONObject("font-sets"));
    }

    /** The theme's value of the property for the selector, or null. */
    public String getStyleValue(String selector, String property) {
        // The value comes from the session at call time, not from a field of this object.
        return session != null ? session.getThemeValue(selector, property) : null;
    }

    /**
     * Same lookup as getStyleValue, as is getStyleSize below.
     */
    public String getStyleProperty(String selector, String property) {
        return getStyleValue(selector, property);
    }

    public String getStyleSize(String selector, String property) {
        return getStyleValue(selector, property);
    }

    /** The page background, "#FFFFFF" unless the theme's "ui.background" sets it. */
    public String getBackgroundHex() {
        String color = getStyleValue("ui.background", "background-color");
        // Only "#RRGGBB" or "#RRGGBBAA" hex passes; "#FFF", a name such as "red", or null all give
        // "#FFFFFF".
        return color != null && color.matches("#[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?") ? color : "#FFFFFF";
    }

    public String getStylesheetName() {
        return stylesheetName;
    }

    public ColorThemes getColorThemes() {
        return colorThemes;
    }

    public app.display.DisplayMode getDisplayMode() {
        return displayMode;
    }

    public LayoutProperties getLayoutProperties() {
        return layoutProperties;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by every later caller.
     */
    public java.util.ArrayList<app.model.SearchGroup> getSearchGroups() {
        return searchGroups;
    }

    public app.model.AutoDownloadMode getAutoDownloadMode() {
        return autoDownloadMode;
    }

    public app.model.ScreenSize getBorderImages() {
        return borderImages;
    }

    public app.font.FontSets getFontSets() {
        return fontSets;
    }

    /** True when the "reader" section's "flags" list holds the name. */
    public boolean hasFlag(String name) {
        return flags.contains(name);
    }

    /** Search buttons fill each row from the right ("search-relative-layout" flag). */
    public boolean useRelativeSearchLayout() {
        // Example: flags ["search-relative-layout"] turns this on; the name must match exactly,
        // case included.
        return hasFlag("search-relative-layout");
    }
}
