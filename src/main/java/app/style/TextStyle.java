/*
 * Immutable value that holds one theme text style. TextStyler.apply reads it to set a view's
 * colour, size, typeface and weight.
 */
package app.style;

/**
 * A text style of the theme: colour, size in sp (0 keeps the view's), weight and font file.
 */
public class TextStyle {
    private final String color;
    /**
     * A value of 0 or below leaves the view's size alone, because TextStyler.apply sets only sizes
     * greater than 0.
     */
    private final int fontSize;
    private final boolean bold;
    private final String fontFamily;

    public TextStyle(String color, int fontSize, boolean bold, String fontFamily) {
        this.color = color;
        this.fontSize = fontSize;
        this.bold = bold;
        this.fontFamily = fontFamily;
    }

    public String getColor() {
        return color;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public String getFontFamily() {
        return fontFamily;
    }
}
