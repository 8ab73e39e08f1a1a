/*
 * Static helpers for reader graphics: parsing and tinting colours, loading bitmaps from assets,
 * converting dp to pixels, reading system bar sizes and display metrics, and recolouring bitmap
 * pixels. The methods that read window insets return false until the activity's decor view is
 * attached, because the insets are null before then.
 */
package app.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;
import java.io.InputStream;

import app.util.ColorUtils;

/**
 * Colour, drawable, bitmap and screen-size helpers.
 */
public final class ColorUtils2 {
    private ColorUtils2() {
    }

    public static int parseColor(String color, int defaultColor) {
        return ColorUtils.parseColorOrDefault(color, defaultColor);
    }

    /** The drawable resource tinted with color. */
    public static Drawable getDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource. A null result means the resource could not be
        // loaded.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Bitmap loadBitmap(AssetManager assets, String path) {
        // A missing or unreadable asset gives null, and the stream is closed either way.
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the display density and rounds: 16 dp at density 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    private static int getDimension(Context context, String name) {
        // Looks up the platform's own dimension by name and returns 0 when the device defines
        // none.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    public static boolean hasCutout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The API exposes cutouts only from Android P on, so earlier versions report none.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            return cutout != null;
        }
        return false;
    }

    public static boolean hasNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        // A positive stable bottom inset is taken to mean there is a navigation bar at the bottom.
        return insets != null && insets.getStableInsetBottom() > 0;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** The hue of the colour in degrees (0 to 360). */
    public static float getHue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // colorToHSV fills in hue, saturation and value, and only the hue is kept.
        return hsv[0];
    }

    /**
     * Replaces, in the mutable bitmap, each pixel whose red, green and blue are each within
     * tolerance of from's by to, keeping the pixel's alpha.
     */
    public static void replaceColor(Bitmap bitmap, int from, int to, int tolerance) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Reads all pixels into one array of width*height ints, edits the array, and writes it
        // back in a single call.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // The alpha of from is not compared. For example, with tolerance 10 and from
            // 0xFF808080, the pixel 0x80858080 differs by 5 in red, so it takes the colour of to
            // while keeping its alpha of 0x80.
            if (Math.abs(Color.red(pixel) - Color.red(from)) <= tolerance
                    && Math.abs(Color.green(pixel) - Color.green(from)) <= tolerance
                    && Math.abs(Color.blue(pixel) - Color.blue(from)) <= tolerance) {
                pixels[i] = (pixel & 0xFF000000) | (to & 0x00FFFFFF);
            }
        }
        // setPixels throws IllegalStateException on an immutable bitmap, so the caller must pass a
        // mutable one.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
