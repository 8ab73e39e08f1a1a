/*
 * Names six watermark positions by string value and resolves values back through a map built at
 * class load. computeOffset works out where a watermark's top-left corner lands inside a
 * container. The margin is a percentage of the container's size on each axis. Centre positions
 * ignore the horizontal margin and centre the watermark instead, and every division truncates
 * toward zero.
 */
package app.settings;

import android.graphics.Point;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Placement {

    TOP_LEFT("top-left"),
    TOP_CENTRE("top-centre"),
    TOP_RIGHT("top-right"),
    BOTTOM_LEFT("bottom-left"),
    BOTTOM_CENTRE("bottom-centre"),
    BOTTOM_RIGHT("bottom-right");

    private static final Map byValue = new HashMap<>();

    static {
        for (Placement v : EnumSet.allOf(Placement.class))
            byValue.put(v.getValue(), v);
    }

    private final String value;

    Placement(String value) {
        this.value = value;
    }

    public static Placement fromValue(String value) {
        if (value != null) {
            return (Placement) byValue.get(value);
        }
        return null;
    }

    /**
     * For a 1000x800 container, a 200x100 watermark and margin 1, marginX is 10 and marginY is 8,
     * so BOTTOM_RIGHT gives (790, 692) and TOP_CENTRE gives (400, 8). placement must not be null,
     * since switching on null throws NullPointerException.
     */
    public static Point computeOffset(Placement placement, int containerWidth, int containerHeight, int watermarkWidth, int watermarkHeight, int margin) {

        // compute the margins in pixels
        int marginX = ((containerWidth * margin) / 100);
        int marginY = ((containerHeight * margin) / 100);

        int x = 0;
        int y = 0;

        switch (placement) {
            case TOP_LEFT:
                x = marginX;
                y = marginY;
                break;
            case TOP_CENTRE:
                x = (containerWidth / 2) - (watermarkWidth / 2);
                y = marginY;
                break;
            case TOP_RIGHT:
                x = containerWidth - watermarkWidth - marginX;
                y = marginY;
                break;
            case BOTTOM_LEFT:
                x = marginX;
                y = containerHeight - watermarkHeight - marginY;
                break;
            case BOTTOM_CENTRE:
                x = (containerWidth / 2) - (watermarkWidth / 2);
                y = containerHeight - watermarkHeight - marginY;
                break;
            case BOTTOM_RIGHT:
                x = containerWidth - watermarkWidth - marginX;
                y = containerHeight - watermarkHeight - marginY;
                break;
        }

        return new Point(x, y);
    }

    public String getValue() {
        return value;
    }

}
