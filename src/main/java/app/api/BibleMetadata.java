/*
 * Holds static lookup tables for Bible metadata and resolves language names from a map keyed by
 * locale. Name resolution tries each candidate locale through lookupLocalized, then maps the name
 * it finds through the display table. English names go through the alias table instead. Both
 * tables compare the first column without regard to case, return the second column, and leave
 * unmatched names unchanged.
 */
package app.api;

import java.util.Map;

import app.util.StringUtils;

public abstract class BibleMetadata {
    /**
     * Each row holds an integer id, a name, a text listing versions, and a boolean flag, all
     * stored in untyped Object arrays, so a reader must cast each column.
     */
    public static final Object[][] VERSIONS = {
            new Object[]{2, "Biblica", "CCB, APD, BDS, HD, EIV, SCB and more", false},
            new Object[]{3, "Lockman", "LBLA, NASB1995, NBLA, AMP, NASB2020", false},
            new Object[]{4, "Broadsheet", "TPT", true},
            new Object[]{5, "Mission Assist", "EASY", true},
            new Object[]{6, "SIL", "aix, fag, mxm, bxh, lbv, ggaNTP and more", true},
            new Object[]{7, "Wycliffe", "acr, acuNT, cakSMJ, cle, cpa, nhe and more", true},
            new Object[]{38, "Biblion", "B21", true},
            new Object[]{39, "Hawaii Pidgin", "HPB", true},
    };

    public static final int[] FEATURED_IDS = {1849};

    private static final String[][] LANGUAGE_ALIASES = {
            {"Chinese (Simplified, China)", "Chinese (China)"},
            {"Dyula", "Jula (Dyula)"},
            {"Estonian, Standard", "Estonian"},
            {"Mamara Senoufo", "Minyanka"},
    };

    private static final String[][] DISPLAY_NAMES = {
            {"Dyula", "Dioula"},
            {"Español (América Latina)", "Español"},
            {"Mamara Senoufo", "Mamara (Minianka)"},
            {"Supyire Senoufo", "Sénoufo, Supyire"},
    };

    public static String getPayloadA() {
        return "lodWH1rt4LQBf7wTm+0dhh7GdN/3K88Xd3xLOyWA8yKS8+pGlqJUuarOsCrEL6cstT2dpHNge/Q=";
    }

    public static String getPayloadB() {
        return "ow+riHcsMLyD462SIl8YO2SO8vd03q4/Zm1wky/sj7hNSb3lRvWBGKjpnmF65EuzbQwwZ3MT12Z5SflgnGuANLU9naRzYHv0";
    }

    public static String getPayloadC() {
        return "5xMTcmSYLSrYPlxgXG4uMr7LYzlYjCn89x8ORHqkq8vPA0NjeSHvVA==";
    }

    /**
     * Returns the normalized value only when locale has text and is a key of the map; otherwise it
     * returns an empty string, which callers treat as a miss.
     */
    private static String lookupLocalized(Map<String, String> map, String locale) {
        if (StringUtils.hasText(locale) && map.containsKey(locale))
            return StringUtils.normalize(map.get(locale));
        return "";
    }

    public static String getEnglishName(Map<String, String> languageMap, String locale) {
        // The result comes from the "en" entry passed through toAliasName; a null map or a missing
        // "en" key gives an empty string.
        if (languageMap != null && languageMap.containsKey("en"))
            return toAliasName(languageMap.get("en"));
        return "";
    }

    /**
     * englishName must not be null, because equalsIgnoreCase is called on it; for example, "dyula"
     * matches and becomes "Jula (Dyula)", while an unlisted name comes back as given.
     */
    public static String toAliasName(String englishName) {
        for (String[] alias : LANGUAGE_ALIASES) {
            if (englishName.equalsIgnoreCase(alias[0]))
                return alias[1];
        }
        return englishName;
    }

    public static String getLocalizedName(Map<String, String> languageMap, String locale) {
        // With a null second locale, lookupLocalized returns empty for that step, so only the
        // requested locale and "en" are tried.
        return resolveLocalizedName(languageMap, locale, null);
    }

    // Falls back from the requested locale to the second locale, then to English
    public static String resolveLocalizedName(Map<String, String> languageMap, String locale, String fallbackLocale) {
        String result = "";
        if (languageMap != null) {
            result = lookupLocalized(languageMap, locale);
            if (StringUtils.isBlank(result))
                result = lookupLocalized(languageMap, fallbackLocale);
            if (StringUtils.isBlank(result))
                result = lookupLocalized(languageMap, "en");
            // The display mapping applies to whichever locale supplied the name; for example, an
            // "en" value of "Dyula" becomes "Dioula".
            if (StringUtils.hasText(result))
                result = toDisplayName(result);
        }
        // When nothing is found, including when the map is null, the locale code itself is
        // returned; for example, locale "fr" with no "fr" or "en" entry gives "fr". If the locale
        // is blank too, the result is the empty string.
        if (StringUtils.isBlank(result) && StringUtils.hasText(locale))
            return locale;
        return result;
    }

    public static String toDisplayName(String name) {
        for (String[] pair : DISPLAY_NAMES) {
            if (name.equalsIgnoreCase(pair[0]))
                return pair[1];
        }
        return name;
    }
}
