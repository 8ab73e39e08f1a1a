/*
 * Starts a local chat server and adds an assistant section pointing at it to the data file. It
 * then launches MainActivity and renders its decor view to a PNG. The server is stopped in
 * finally, so it shuts down even when launching or drawing fails. The only check is that the
 * activity isn't finishing, so the run fails when start-up closes the app.
 */
package app;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.sil.app.lib.common.ai.server.LocalChatServer;

import java.io.FileOutputStream;

import app.main.MainActivity;

/**
 * The README's start command: starts MainActivity under Robolectric with the local stand-ins,
 * writes a screenshot of the first screen (property "screenshot", default screenshot.png) and
 * prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        LocalChatServer chat = LocalChatServer.start();
        try {
            // Must run before the activity is built, because the activity reads the session loaded
            // into the application.
            TestApp.load(json -> {
                try {
                    // The base URL sends every assistant request to the local server; the fixed
                    // key and model strings go only there.
                    json.put("assistant", new JSONObject().put("provider", "openai")
                            .put("base-url", chat.getBaseUrl()).put("api-key", "local").put("model", "local"));
                } catch (Exception e) {
                    // JSONObject.put declares a checked JSONException, which a Consumer can't
                    // throw, so it is wrapped.
                    throw new IllegalStateException(e);
                }
            });
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            // 720 by 1280 pixels is the 360dp by 640dp qualifier at xhdpi's density of 2.
            // Measuring and laying out at that size gives every view its final bounds before
            // drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            // NATIVE graphics mode makes drawing on this canvas produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "screenshot.png"))) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen texts:\n" + texts);
            assertFalse(activity.isFinishing());
        } finally {
            chat.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible or gone views and all their children are skipped, so the printout matches what
        // is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
