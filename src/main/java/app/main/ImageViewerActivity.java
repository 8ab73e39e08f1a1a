/*
 * Shows a single asset image on a black background, scaled to fit the screen. The fullscreen flag
 * is applied to the window before any content is set. If the named asset cannot be opened, the
 * viewer closes without ever setting a content view.
 */
package app.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image of the assets (extra "image-filename", e.g. "illustrations/sun.png"), full screen
 * when the extra "fullscreen" is true. An image that cannot be read closes the viewer.
 */
public class ImageViewerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The stream is closed by try-with-resources once decoding finishes. The return after
        // finish() keeps setContentView from running.
        try (InputStream in = getAssets().open(getIntent().getStringExtra("image-filename"))) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            finish();
            return;
        }
        setContentView(imageView);
    }
}
