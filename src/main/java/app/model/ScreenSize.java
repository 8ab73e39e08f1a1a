/*
 * Reads a border-image set from its JSON object, keeping the design width and height and a list of
 * entries, and answers lookups by place and orientation with a linear scan. fromJson is the usual
 * way in; a null object yields an empty 0×0 set, so callers always get an instance.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The border-image set: the screen size its images are drawn for, and the images by place and
 * orientation. Read from {"width", "height", "images": [{"position", "orientation", "path"}]}.
 */
public class ScreenSize {
    private final int width;
    private final int height;
    private final List<BorderImageEntry> images = new ArrayList<>();

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ScreenSize fromJson(JSONObject json) {
        if (json == null) {
            return new ScreenSize(0, 0);
        }
        // optInt gives 0 for a missing or non-numeric width or height.
        ScreenSize size = new ScreenSize(json.optInt("width"), json.optInt("height"));
        JSONArray images = json.optJSONArray("images");
        // A missing "images" array leaves the list empty, as the null check sits in the loop
        // condition.
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            // Only "landscape", in any case, picks LANDSCAPE; a missing or other value falls back
            // to PORTRAIT.
            ScreenOrientation orientation = "landscape".equalsIgnoreCase(image.optString("orientation"))
                    ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT;
            // An unknown position key stores a null position, and a missing path becomes "" as
            // optString returns.
            size.images.add(new BorderImageEntry(image.optString("path"),
                    ImagePosition.fromKey(image.optString("position")), orientation));
        }
        return size;
    }

    /** The image for the place and orientation, or null when the set has none. */
    public BorderImageEntry getImage(ImagePosition position, ScreenOrientation orientation) {
        // The first matching entry wins, so when the data lists a place and orientation twice, the
        // later entry is never returned.
        for (BorderImageEntry image : images) {
            if (image.matches(position, orientation)) {
                return image;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
