/*
 * Combines hue rotation, saturation, and contrast with brightness into one ColorMatrix, each stage
 * applied after the one before through postConcat, and wraps the result as a filter.
 */
package app.common;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds a colour filter that shifts hue (degrees) and scales brightness, contrast and saturation
 * (each -100 to 100, 0 leaves it).
 */
public final class ColorFilterGenerator {
    private ColorFilterGenerator() {
    }

    public static ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix step = new ColorMatrix();
        step.setRotate(0, hue);
        step.setRotate(1, hue);
        step.setRotate(2, hue);
        matrix.postConcat(rotateHue(hue));
        step.reset();
        // The factor runs from 0 to 2: -100 gives grey, 0 leaves the colours as they are, and 100
        // doubles the saturation.
        step.setSaturation(1 + saturation / 100f);
        matrix.postConcat(step);
        // Contrast scales around 128. With contrast 50, scale is 1.5 and shift is -64, so 128 maps
        // to 1.5*128-64 = 128 while other values spread out. Brightness 100 adds 255 to each
        // channel.
        float scale = 1 + contrast / 100f;
        float shift = brightness * 2.55f + (1 - scale) * 128;
        matrix.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }

    private static ColorMatrix rotateHue(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // These are weights for red, green and blue. At 0 degrees cos is 1 and sin is 0, so each
        // row reduces to the identity and the hue is unchanged.
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        return new ColorMatrix(new float[] {
                lr + cos * (1 - lr) + sin * (-lr), lg + cos * (-lg) + sin * (-lg), lb + cos * (-lb) + sin * (1 - lb), 0, 0,
                lr + cos * (-lr) + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * (-lb) + sin * (-0.283f), 0, 0,
                lr + cos * (-lr) + sin * (-(1 - lr)), lg + cos * (-lg) + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }
}
