/*
 * Keeps the image sizes of one icon, read from JSON in order. getImage returns the narrowest image
 * that covers both the asked width and height, or null when none does. getDefault gives the first
 * image listed.
 */
package menu;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.BorderImageInfo;

/**
 * The sizes of one menu icon; the closest size at least as large as asked is chosen.
 */
public class IconSet {
    private final List<BorderImageInfo> images = new ArrayList<>();

    public static IconSet fromJson(JSONArray json) {
        IconSet set = new IconSet();
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject image = json.optJSONObject(i);
            // A missing width or height reads as 0.
            set.images.add(new BorderImageInfo(image.optString("path"), image.optInt("width"), image.optInt("height")));
        }
        return set;
    }

    public boolean isEmpty() {
        return images.isEmpty();
    }

    public BorderImageInfo getImage(int width, int height) {
        BorderImageInfo best = null;
        for (BorderImageInfo image : images) {
            // With widths 48, 96 and 192, a 64 by 64 request gives 96, and 256 gives null. Only
            // width decides between candidates. Among equal widths, the first listed stays,
            // because the test is strict.
            if (image.getWidth() >= width && image.getHeight() >= height
                    && (best == null || image.getWidth() < best.getWidth())) {
                best = image;
            }
        }
        return best;
    }

    public BorderImageInfo getDefault() {
        // Null only when no images were read.
        return images.isEmpty() ? null : images.get(0);
    }
}
