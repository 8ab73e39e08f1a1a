/*
 * Immutable language description read from JSON, with defaults for missing fields: code "en", name
 * "", scale 100, and left-to-right direction.
 */
package language;

import org.json.JSONObject;

/**
 * An interface language: its code, name, text scale (percent) and direction.
 */
public class LanguageInfo {
    private final String code;
    private final String name;
    private final int scale;
    private final TextDirection direction;

    public LanguageInfo(String code, String name, int scale, TextDirection direction) {
        this.code = code;
        this.name = name;
        this.scale = scale;
        this.direction = direction;
    }

    public static LanguageInfo fromJson(JSONObject json) {
        // Only "rtl", in any case, gives RTL. A missing or other value gives LTR.
        return new LanguageInfo(json.optString("code", "en"), json.optString("name", ""),
                json.optInt("scale", 100),
                "rtl".equalsIgnoreCase(json.optString("direction")) ? TextDirection.RTL : TextDirection.LTR);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getScale() {
        return scale;
    }

    public TextDirection getDirection() {
        return direction;
    }
}
