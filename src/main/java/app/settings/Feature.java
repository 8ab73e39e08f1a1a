/*
 * Maps each feature constant to a string key, with a lookup table built once at class load to turn
 * keys back into constants. parseList reads a comma-separated key string into an ordered list,
 * dropping unknown and repeated keys, then appends every constant not yet named in declaration
 * order. The result therefore holds each constant exactly once, with the saved ones first.
 * joinKeys does the reverse, writing keys joined by commas.
 */
package app.settings;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum Feature {

    PLAY_AUDIO("play-audio"),
    REPEAT_AUDIO("repeat-audio"),
    IMAGE("image"),
    SHARE("share"),
    HIGHLIGHT("highlight"),
    NOTE("note"),
    BOOKMARK("bookmark"),
    COPY("copy"),
    COMPARE_VERSIONS("compare-versions"),
    ASK_ASSISTANT("ask-assistant");

    private static final Map byKey = new HashMap<>();

    static {
        for (Feature v : EnumSet.allOf(Feature.class))
            byKey.put(v.getKey(), v);
    }

    private final String key;

    Feature(String key) {
        this.key = key;
    }

    public static Feature fromKey(String key) {
        if (key != null) {
            // Returns null for an unknown key as well as for a null one, which parseList relies on
            // to skip bad entries.
            return (Feature) byKey.get(key);
        }
        return null;
    }

    public static List parseList(String value) {

        List features = new ArrayList<>();

        if (StringUtils.isNotEmpty(value)) {
            List keys = StringUtils.split(value, ',', true);
            for (Object key : keys) {
                Feature feature = Feature.fromKey((String) key);
                if (feature != null) {
                    if (!features.contains(feature)) {
                        features.add(feature);
                    }
                }
            }
        }

        // make sure all features are included
        for (Feature feature : Feature.values()) {
            // For example, "copy,note,copy,x" yields COPY and NOTE above, then the other eight
            // constants in declaration order.
            if (!features.contains(feature)) {
                features.add(feature);
            }
        }

        return features;
    }

    public static String joinKeys(List features) {

        StringBuilder sb = new StringBuilder();
        for (Object o : features) {
            Feature feature = (Feature) o;
            if (sb.length() > 0) sb.append(",");
            sb.append(feature.getKey());
        }
        return sb.toString();
    }

    public String getKey() {
        return key;
    }

}
