/*
 * Holds built-in default values for app settings as tables of strings and copies them into a
 * SettingList. Rows in the main and scripture-reference tables carry a mode flag. Rows containing
 * "S" apply unless the interface mode is RAB, rows containing "R" apply only when it is, and "SR"
 * rows apply either way. applyDefaults fills an AppSettings from the main table through
 * addSetting, and applySettingsFor reapplies that table for a chosen mode through putSetting.
 * createSettings starts a fresh list from the scripture-reference table alone, and the EPUB
 * contents table is applied with no mode check.
 */
package app.settings;

import app.config.AccessMethod;
import app.config.AutoDownloadMode;
import app.config.PlayButtonSize;
import app.config.PlayButtonStyle;
import app.config.SettingList;
import app.input.KeyboardMode;
import app.storage.StorageLocation;

import java.util.Arrays;

/**
 * Declared abstract and holding only static members, it groups the default tables with the methods
 * that apply them.
 */
public abstract class SettingsDefaults {

    /**
     * Evaluates to every feature key in declaration order joined by commas,
     * "play-audio,repeat-audio,image,share,highlight,note,bookmark,copy,compare-versions,ask-assistant",
     * and supplies the text-select-toolbar-order default. It must stay declared above
     * settingsTable: static fields initialize in textual order, and the table reads this value
     * when it is built.
     */
    public static final String allFeatures = Feature.joinKeys(Arrays.asList(Feature.values()));

    /**
     * Each row is {mode, name, value}. Several names appear twice with complementary flags, such
     * as annotation-bookmarks as "S-" true and "-R" false. In such pairs each interface mode
     * receives one value. Values built from other enums' getValue calls are read once, when this
     * class loads.
     */
    private static final String[][] settingsTable = new String[][] {
            {"SR", "app-layout-direction", "ltr"},
            {"SR", "search", "true"},
            {"SR", "search-input-buttons", "true"},
            {"SR", "search-whole-words-show", "true"},
            {"SR", "search-whole-words-default", "true"},
            {"SR", "search-accents-show", "false"},
            {"SR", "search-accents-default", "false"},
            {"SR", "search-accents-to-remove", "\\u0300 \\u0301 \\u0302 á>a à>a è>e é>e"},
            {"SR", "start-at-reference", ""},
            {"SR", "start-at-reference-always", "false"},
            {"SR", "splash-screen", "false"},
            {"SR", "splash-screen-duration", "800"},
            {"SR", "splash-screen-ios", "false"},
            {"SR", "splash-screen-duration-ios", "800"},
            {"S-", "annotation-bookmarks", "true"},
            {"S-", "annotation-notes", "true"},
            {"S-", "annotation-highlights", "true"},
            {"S-", "annotation-share", "true"},
            {"S-", "annotation-share-email", ""},
            {"S-", "annotation-share-subject", ""},
            {"S-", "annotation-max-select", "20"},
            {"-R", "annotation-bookmarks", "false"},
            {"-R", "annotation-notes", "false"},
            {"-R", "annotation-highlights", "false"},
            {"-R", "annotation-share", "false"},
            {"S-", "history", "true"},
            {"-R", "history", "false"},
            {"SR", "book-select", "list"},
            {"SR", "book-group-titles", "true"},
            {"S-", "book-show-glossary", "true"},
            {"SR", "book-swipe-between-books", "true"},
            {"SR", "pinch-zoom", "true"},
            {"SR", "text-size-min", "10"},
            {"SR", "text-size-max", "60"},
            {"SR", "full-screen-double-tap", "true"},
            {"SR", "text-font-size-slider", "true"},
            {"SR", "text-line-height-slider", "true"},
            {"SR", "audio-allow-turn-on-off", "true"},
            {"SR", "audio-turn-on-at-startup", "false"},
            {"SR", "audio-phrase-end-chars", ". ? ! : ; ,"},
            {"SR", "audio-goto-next-chapter", "true"},
            {"SR", "audio-goto-next-book", "false"},
            {"SR", "audio-pause-on-phone-call", "true"},
            {"SR", "audio-search-all", "true"},
            {"SR", "audio-storage-location", StorageLocation.MEDIA_STORE.getValue()},
            {"SR", "audio-storage-location-webm", StorageLocation.APP_SPECIFIC.getValue()},
            {"SR", "audio-no-media-file", "false"},
            {"SR", "audio-seekbar-style", SeekbarStyle.SHOW_IF_NO_TIMING_INFO.getValue()},
            {"SR", "audio-highlight-phrase", "true"},
            {"SR", "audio-speed", "1.0"},
            {"SR", "audio-access-method", AccessMethod.DOWNLOAD.getValue()},
            {"SR", "audio-download-mode", AutoDownloadMode.ALWAYS_PROMPT.getValue()},
            {"SR", "audio-play-button-size", PlayButtonSize.NORMAL.getValue()},
            {"SR", "audio-play-button-style", PlayButtonStyle.ARROW.getValue()},
            {"SR", "audio-repeat-mode-button", "true"},
            {"SR", "audio-repeat-mode-hint", "true"},
            {"SR", "audio-sleep-timer-button", "true"},
            {"SR", "audio-repeat-selection-button", "true"},
            {"SR", "audio-repeat-selection-wait-time", "2000"},
            {"SR", "audio-download-manager", "true"},
            {"S-", "text-select-play-audio", "true"},
            {"-R", "text-select-play-audio", "false"},
            {"SR", "text-select-toolbar-style", SelectToolbarStyle.ICONS_WITH_LABELS.getValue()},
            {"SR", "text-select-toolbar-order", allFeatures},
            {"SR", "video-allow-fullscreen", "true"},
            {"SR", "video-show-titles", "true"},
            {"SR", "video-full-screen-width", "true"},
            {"SR", "video-youtube-related-same-channel", "true"},
            {"SR", "video-access-method", AccessMethod.STREAM.getValue()},
            {"SR", "video-storage-location", StorageLocation.APP_SPECIFIC.getValue()},
            {"S-", "show-chapter-numbers", "true"},
            {"S-", "show-verse-numbers", "true"},
            {"S-", "chapter-number-format", "drop-cap"},
            {"SR", "verse-layout", "paragraphs"},
            {"S-", "wj-enabled", "false"},
            {"SR", "show-red-letters", "true"},
            {"SR", "show-glossary-words", "true"},
            {"SR", "show-illustrations", "false"},
            {"SR", "zoom-illustrations", "true"},
            {"SR", "resize-illustrations", "true"},
            {"SR", "resize-illustrations-width", "480"},
            {"SR", "backgrounds-crop", "true"},
            {"SR", "backgrounds-resize", "true"},
            {"SR", "backgrounds-resize-width", "1080"},
            {"S-", "scripture-refs-display", "popup"},
            {"S-", "scripture-refs-display-from-popup", "popup"},
            {"SR", "show-chapter-number-on-app-bar", "true"},
            {"SR", "show-chapter-selector", "true"},
            {"S-", "show-chapter-selector-after-book", "true"},
            {"S-", "show-chapter-next-previous-buttons", "true"},
            {"S-", "show-verse-selector", "true"},
            {"SR", "display-images-in-bible-text", "normal"},
            {"SR", "display-videos-in-bible-text", "normal"},
            {"S-", "show-single-border-two-panes", "true"},

            {"-R", "show-chapter-numbers", "false"},
            {"-R", "show-verse-numbers", "false"},
            {"-R", "chapter-number-format", "none"},
            {"-R", "show-chapter-selector-after-book", "false"},
            {"-R", "show-verse-selector", "false"},

            {"S-", "hide-empty-verses", "true"},
            {"SR", "hide-empty-chapters", "true"},
            {"S-", "hide-verse-number-1", "true"},
            {"S-", "verse-of-the-day", "false"},
            {"S-", "verse-of-the-day-default", "false"},
            {"S-", "verse-of-the-day-time", "12:00"},
            {"S-", "verse-of-the-day-christmas-date", "default"},
            {"S-", "verse-of-the-day-easter-date", "western"},
            {"S-", "verse-of-the-day-book-collection", ""},
            {"S-", "verse-of-the-day-style", "default"},
            {"SR", "daily-reminder", "false"},
            {"SR", "daily-reminder-default", "false"},
            {"SR", "daily-reminder-time", "07:30"},
            {"S-", "text-on-image", "false"},
            {"S-", "text-on-image-video", "false"},
            {"S-", "text-on-image-watermark-width", "20"},
            {"S-", "text-on-image-watermark-margin", "1"},
            {"S-", "text-on-image-watermark-position", "bottom-right"},
            {"S-", "layout-config-change-nav-drawer-menu", "true"},
            {"S-", "layout-config-change-toolbar-button", "true"},
            {"S-", "layout-config-change-viewer-button", "true"},
            {"S-", "layout-config-first-launch", "false"},
            {"S-", "compare-versions", "true"},
            {"SR", "security-prevent-screenshots", "false"},
            {"SR", "settings-app-layout-direction", "false"},
            {"SR", "settings-book-selection", "true"},
            {"SR", "settings-interface-language", "true"},
            {"S-", "settings-red-letters", "false"},
            {"SR", "settings-daily-reminder", "false"},
            {"SR", "settings-daily-reminder-time", "false"},
            {"S-", "settings-verse-of-the-day", "false"},
            {"S-", "settings-verse-of-the-day-time", "false"},
            {"S-", "settings-verse-of-the-day-book-collection", "false"},
            {"SR", "settings-display-images-in-bible-text", "true"},
            {"SR", "settings-display-videos-in-bible-text", "true"},
            {"SR", "settings-show-border", "true"},
            {"S-", "settings-verse-numbers", "true"},
            {"S-", "settings-verse-layout", "true"},
            {"S-", "settings-verse-selection", "true"},
            {"S-", "settings-glossary-links", "true"},
            {"SR", "settings-audio-highlight-phrase", "true"},
            {"SR", "settings-audio-speed", "true"},
            {"SR", "settings-audio-download-mode", "true"},
            {"SR", "settings-audio-access-method", "true"},
            {"SR", "settings-video-access-method", "true"},
            {"SR", "settings-keep-screen-on", "true"},
            {"SR", "settings-share-usage-data", "true"},
            {"SR", "share-app-link", "false"},
            {"SR", "share-download-app-link", "false"},
            {"SR", "share-download-app-link-url", ""},
            {"SR", "share-apk-file", "true"},
            {"SR", "settings-resize-keyboard", "true"},
            {"S-", "user-accounts", "false"},
            {"S-", "user-account-data-deletion-url", ""},
    };

    /**
     * Rows are {name, value} with no mode column, so every row is applied whatever the interface
     * mode.
     */
    private static final String[][] epubTocDefaults = new String[][] {
            {"epub-toc-book-names", "true"},
            {"epub-toc-chapter-numbers", "false"},
            {"epub-toc-section-headings", "false"},
            {"epub-toc-section-heading-references", "false"},
            {"epub-chapter-index", "false"},
    };

    /**
     * Same {mode, name, value} layout and flag meaning as settingsTable; only
     * applyScriptureRefSettings, and through it createSettings, reads it.
     */
    private static final String[][] scriptureRefDefaults = new String[][] {
            {"SR", "show-scripture-refs", "true"},
            {"SR", "ref-chapter-verse-separator", ":"},
            {"SR", "ref-verse-range-separator", "-"},
            {"SR", "ref-verse-list-separator", ","},
            {"SR", "ref-chapter-range-separator", "—"},
            {"SR", "ref-chapter-list-separator", ";"},
            {"SR", "ref-extra-material", ""},
            {"S-", "ref-parse-introductions", "false"},
            {"S-", "ref-parse-glossary", "false"},
            {"SR", "show-footnotes", "true"},
            {"SR", "footnote-caller-type", "default"},
            {"SR", "footnote-caller-symbol", ""},
            {"SR", "footnote-caller-no-caller-to-auto", "true"},
            {"SR", "show-cross-refs", "true"},
            {"SR", "crossref-caller-type", "default"},
            {"SR", "crossref-caller-symbol", ""},
            {"SR", "crossref-caller-no-caller-to-auto", "true"},
            {"SR", "numerals-type", "default"},
            {"SR", "bc-allow-copy-text", "true"},
            {"SR", "bc-allow-long-press-select", "true"},
            {"SR", "bc-allow-share-text", "true"},
            {"S-", "bc-allow-text-on-image", "true"},
            {"S-", "bc-allow-text-on-image-edit-text", "true"},
            {"S-", "bc-allow-verse-of-the-day", "true"},
            {"SR", "bc-allow-share-audio", "false"},
            {"SR", "bc-allow-share-video", "false"},
            {"SR", "bc-layout-allow-single-pane", "true"},
            {"S-", "bc-layout-allow-two-pane", "true"},
            {"S-", "bc-layout-allow-verse-by-verse", "true"},
            {"SR", "bc-layout-selector-single-pane", "true"},
            {"S-", "bc-layout-selector-two-pane-1", "true"},
            {"S-", "bc-layout-selector-two-pane-2", "true"},
            {"S-", "bc-layout-selector-verse-by-verse-1", "true"},
            {"S-", "bc-layout-selector-verse-by-verse-2", "true"},
            {"SR", "bc-layout-restricted", "false"},
            {"S-", "study-bible-explanatory-text-box", "false"},
            {"S-", "study-bible-explanatory-text-collapsible", "false"},
            {"S-", "study-bible-sidebars-collapsible", "true"},
            {"S-", "study-bible-footnote-keyword-links", "true"},
    };

    /**
     * Adds the scripture-reference defaults that match the mode to settings, in table order,
     * always via addSetting. Any mode other than RAB, including null, selects the "S" rows;
     * settings must not be null.
     */
    public static void applyScriptureRefSettings(KeyboardMode interfaceMode, SettingList settings) {

        // apply the default settings to the settings collection based on the interface mode

        boolean reverse = (interfaceMode == KeyboardMode.RAB);

        // for each row in the settings table
        for (String[] settingsRow: scriptureRefDefaults) {

            // determine if the setting should be included
            String mode = settingsRow[0];
            // The flag is tested with contains, so the dash only fills a position. With RAB, "S-"
            // is skipped and "SR" and "-R" are kept; otherwise "SR" and "S-" are kept and "-R" is
            // skipped.
            boolean include = (!reverse && mode.contains("S")) || (reverse && mode.contains("R"));

            // apply the setting
            if (include) settings.addSetting(settingsRow[1], settingsRow[2]);

        }

    }

    /**
     * Adds every EPUB contents default through addSetting, with no dependence on interface mode.
     */
    public static void applyEpubTocSettings(SettingList settings) {

        // apply the default settings to the settings collection

        // for each row in the settings table
        for (String[] settingsRow: epubTocDefaults) {

            // apply the setting
            settings.addSetting(settingsRow[0], settingsRow[1]);

        }

    }

    /**
     * Walks settingsTable in order, keeping rows by the same flag test as
     * applyScriptureRefSettings. The overwrite flag chooses putSetting when true and addSetting
     * when false, so both public entry points share one filtering rule.
     */
    private static void applySettingsTable(KeyboardMode interfaceMode, SettingList settings, boolean overwrite) {

        // apply the default settings to the settings collection based on the interface mode

        boolean reverse = (interfaceMode == KeyboardMode.RAB);

        // for each row in the settings table
        for (String[] settingsRow: settingsTable) {

            // determine if the setting should be included
            String mode = settingsRow[0];
            // For the row {"-R", "history", "false"}, reverse true includes it and reverse false
            // excludes it. RAB therefore gets history false, while other modes get the "S-" row's
            // true.
            boolean include = (!reverse && mode.contains("S")) || (reverse && mode.contains("R"));

            // apply the setting
            if (include) {
                if (overwrite) {
                    settings.putSetting(settingsRow[1], settingsRow[2]);
                }
                else {
                    settings.addSetting(settingsRow[1], settingsRow[2]);
                }
            }

        }

    }

    /**
     * Fills the app's own settings with the main table for its current interface mode, routing
     * every row through addSetting. The scripture-reference and EPUB tables are not applied here.
     */
    public static void applyDefaults(AppSettings appSettings) {

        SettingList settings = appSettings.getSettings();
        // The interface mode read here decides which flagged rows apply; it is read once per call.
        KeyboardMode interfaceMode = appSettings.getInterfaceMode();

        applySettingsTable(interfaceMode, settings, false);
    }

    /**
     * Reapplies the main table for the given mode instead of the app's current one, writing each
     * matching row through putSetting. This lets existing settings take on the defaults of another
     * interface mode, such as RAB.
     */
    public static void applySettingsFor(AppSettings appSettings, KeyboardMode mode) {
        applySettingsTable(mode, appSettings.getSettings(), true);
    }

    /**
     * Returns a new SettingList holding only the scripture-reference defaults for the mode.
     * Main-table and EPUB defaults are not included and must be applied separately.
     */
    public static SettingList createSettings(KeyboardMode interfaceMode) {

        // create a settings collection with the scripture reference defaults for the specified interface mode

        SettingList settings = new SettingList();

        applyScriptureRefSettings(interfaceMode, settings);

        return settings;
    }

}
