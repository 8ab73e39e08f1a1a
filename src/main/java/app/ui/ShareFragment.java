/*
 * Builds the share screen: an icon inserted at the top of an inflated layout, followed by up to
 * three buttons, each added only when the app configuration enables its feature, for sharing the
 * app link, the download link or the APK file. Each button creates a ShareManager and records an
 * analytics event before starting the share. Colors, fonts and label case come from style keys in
 * the configuration, and updateStyles re-applies the background, icon tint and button colors to
 * the existing views. Sharing the APK file first asks for storage write permission when
 * usesScopedStorage reports false.
 */
package app.ui;

import app.model.AnalyticsContext;

import app.graphics.ColorUtils2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import app.util.AppPermission;
import app.util.StringUtils;

import org.sil.app.lib.common.analytics.AnalyticsEventShareApp;

import app.ui2.DrawableIds;
import app.main.LayoutIds;
import app.ui2.NetworkUtils;
import app.ui2.PermissionHelper;
import app.main.ViewIds;

import app.common.ColorFilterGenerator;
import app.share.ShareManager;

public class ShareFragment extends HtmlContentFragment {
    private ImageView iconView;

    private void shareLink() {
        ShareManager manager = new ShareManager(getActivity(),
                getAnalyticsContext());
        trackShare("share-link");
        manager.shareAppLink();
    }

    private void shareDownloadLink() {
        ShareManager manager = new ShareManager(getActivity(),
                getAnalyticsContext());
        trackShare("share-download-link");
        manager.shareDownloadLink();
    }

    private void trackShare(String shareType) {
        AnalyticsContext analyticsContext = getAnalyticsContext();
        // Nothing is logged or sent when analytics is disabled in the configuration; the event
        // carries the app name, version and share type, such as share-download-link.
        if (analyticsContext.getConfig().getAnalyticsConfig().isEnabled()) {
            String shareAppName = analyticsContext.getAppName();
            String shareAppVersion = analyticsContext.getAppVersion();
            Log.i("AB-Analytics", String.format("SharingManager::TrackShare: type=%s, name=%s, version=%s",
                    shareType, shareAppName, shareAppVersion));
            AnalyticsEventShareApp event = new AnalyticsEventShareApp();
            event.withAttribute("shareAppName", shareAppName)
                    .withAttribute("shareAppVersion", shareAppVersion)
                    .withAttribute("shareType", shareType);
            getApp().getAnalyticsManager()
                    .trackEvent(event);
        }
    }

    private void styleButtons(View view) {
        // Walks the tree depth-first, restyling each Button it finds and leaving other leaf views
        // alone.
        if (view instanceof Button) {
            styleButton((Button)view);
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                styleButtons(parent.getChildAt(i));
            }
        }
    }

    private void styleButton(Button button) {
        // Both colors come from the ui.share.button style, falling back to a white background and
        // black text.
        int background = getStyleColor("ui.share.button",
                "background-color", Color.WHITE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(2));
        drawable.setColor(background);
        button.setBackground(drawable);

        int color = getStyleColor("ui.share.button", "color",
                Color.BLACK);
        button.setTextColor(color);
    }

    private void styleIcon(ImageView iconView) {
        if (iconView != null) {
            // The icon's hue is shifted by the difference between the action bar's hue and the hue
            // of a fixed reference color. A hue that truncates to 0 selects the untinted icon and
            // clears any earlier filter, so restyling resets a previous tint.
            int defaultHue = (int) ColorUtils2.getHue(Color.rgb(45, 78, 107));
            int newHue = (int) ColorUtils2.getHue(getStyleColorValue("ui.bar.action", "background-color"));
            if (newHue > 0) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.shareIconTinted, null);
                iconView.setImageDrawable(drawable);
                int hueShift = newHue - defaultHue;
                iconView.setColorFilter(ColorFilterGenerator.adjustColor(0, 0, 0, hueShift));
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.shareIcon, null);
                iconView.setImageDrawable(drawable);
                iconView.clearColorFilter();
            }
        }
    }

    private void addShareButtons(LinearLayout layout, int index) {
        AnalyticsContext context = getAnalyticsContext();
        Typeface typeface = getStyleTypeface(context, "ui.share.button");
        // index++ places each enabled button right after the one before, so they keep this order
        // below the icon and ahead of the layout's existing children.
        if (context.getConfig().hasFeature("share-app-link")) {
            Button shareLink = createShareButton();
            shareLink.setText(translateLabel("Share_App_Link"));
            shareLink.setTypeface(typeface);
            layout.addView(shareLink, index++);
            shareLink.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLink();
                }
            });
        }
        if (context.getConfig().hasFeature("share-download-app-link")) {
            Button downloadLink = createShareButton();
            downloadLink.setText(translateLabel("Share_Apk_Link"));
            downloadLink.setTypeface(typeface);
            layout.addView(downloadLink, index++);
            downloadLink.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDownloadLink();
                }
            });
        }
        if (context.getConfig().hasFeature("share-apk-file")) {
            Button shareApk = createShareButton();
            shareApk.setText(translateLabel("Share_Apk_File"));
            shareApk.setTypeface(typeface);
            layout.addView(shareApk, index);
            shareApk.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApkFile();
                }
            });
        }
    }

    /**
     * Shared setup for all three buttons: centered with 4dp margins, 16dp side padding and 16sp
     * text, with all-caps turned off so translateLabel alone controls case.
     */
    private Button createShareButton() {
        Button button = new Button(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(4));
        button.setGravity(Gravity.CENTER);
        styleButton(button);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return button;
    }

    private ImageView createIconView() {
        // Side margins are 6% of the window width, e.g. 60 px for 1000 px. Landscape reuses that
        // value for the vertical margins and lets the height follow the image, while portrait
        // fixes the height and uses 16dp vertical margins.
        int sideMargin = (int)(getWindowWidth() * 0.06);
        int verticalMargin = sideMargin;
        if (!isLandscape()) {
            verticalMargin = dpToPx(16); // top and bottom margins
        }
        int actualHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (!isLandscape()) {
            // take a third of the screen height
            actualHeight = getWindowHeight() / 3;
        }

        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, actualHeight);
        params.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        // Keeps the image's aspect ratio, so within the fixed portrait height its width follows.
        imageView.setAdjustViewBounds(true);
        styleIcon(imageView);

        return imageView;
    }

    private String translateLabel(String key) {
        AnalyticsContext context = getAnalyticsContext();
        String label = translate(key);
        String format = context.getConfig().getStyleProperty("ui.share.button",
                "text-transform");
        // Only uppercase and lowercase, in any letter case, change the label; any other
        // text-transform value leaves the translation as is.
        if (StringUtils.isNotEmpty(format)) {
            if (format.equalsIgnoreCase("uppercase")) {
                label = label.toUpperCase();
            } else if (format.equalsIgnoreCase("lowercase")) {
                label = label.toLowerCase();
            }
        }
        return label;
    }

    // -----------------------------------------------------------------------

    @Override
    public int getSectionId() {
        return 4;
    }

    @Override
    public void updateStyles() {
        View view = getView();
        if (view != null) {
            // Default background
            view.setBackgroundColor(getBackgroundColor());

            // Icon & button
            styleIcon(iconView);
            styleButtons(view); // all Button children of view
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentShare, container, false);

        // Counts from 0 so the icon goes first and the buttons start right after it.
        int insertAt = 0;

        // Add icon
        LinearLayout shareLayout = rootView.findViewById(ViewIds.shareLayout);
        shareLayout.setOrientation(LinearLayout.VERTICAL);
        iconView = createIconView();
        shareLayout.addView(iconView, insertAt++);
        iconView.requestLayout();

        // Add buttons
        addShareButtons(shareLayout, insertAt);

        // Set default background color
        rootView.setBackgroundColor(getBackgroundColor());

        return rootView;
    }

    /**
     * Repeats the APK share once permission is granted; shareApkFile checks the permission again
     * before sharing.
     */
    public void onPermissionGranted() {
        shareApkFile();
    }

    public void shareApkFile() {
        // When the write permission is needed and missing, it is requested with request code 203
        // and the share stops here; a later onPermissionGranted call repeats it.
        if (!NetworkUtils.usesScopedStorage()) {
            // ensure we have the permissions
            PermissionHelper ph = new PermissionHelper(getActivity());
            if (!ph.hasPermission(AppPermission.WRITE_EXTERNAL_STORAGE)) {
                ph.requestPermission(AppPermission.WRITE_EXTERNAL_STORAGE, 203);
                return;
            }
        }
        ShareManager manager = new ShareManager(getActivity(),
                getAnalyticsContext());
        trackShare("share-file");
        manager.shareApkFile();
    }
}
