/*
 * Menu entry types, parsed by fromKey with LINK as the fallback for any unmatched key.
 */
package menu;

public enum MenuEntryType {
    LINK, DOCUMENT, IMAGE, FEED, FACEBOOK, TELEGRAM, APP_RATING;

    public static MenuEntryType fromKey(String key) {
        for (MenuEntryType type : values()) {
            // "app-rating" or "APP-RATING" matches APP_RATING, but "app_rating" does not. A null
            // key gives LINK.
            if (type.name().replace('_', '-').equalsIgnoreCase(key)) {
                return type;
            }
        }
        return LINK;
    }
}
