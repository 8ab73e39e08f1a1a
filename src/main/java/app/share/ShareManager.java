/*
 * Launches Android's share chooser for plain text, app links and files. Every share builds an
 * ACTION_SEND intent through newIntent, which adds the optional recipient and subject set
 * beforehand, then opens a chooser with the given title. File shares first write into a "shared"
 * folder of the cache directory and pass a FileProvider content URI with read permission. setEmail
 * and setSubject must be called before the share they should affect.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.model.AnalyticsContext;
import app.util.LocalizedStrings;
import app.util.StringUtils;

/**
 * Shares texts, files, the app's links and its APK through Android's share sheet.
 */
public class ShareManager {
    private final FragmentActivity activity;
    private final AnalyticsContext context;
    /**
     * Optional recipient and subject, applied to every later share until changed.
     */
    private String email;
    private String subject;

    public ShareManager(FragmentActivity activity, AnalyticsContext context) {
        this.activity = activity;
        this.context = context;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    private Intent newIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // Only values that have text add an extra, so no blank recipient or subject is sent.
        if (StringUtils.hasText(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        }
        if (StringUtils.hasText(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return intent;
    }

    private void start(Intent intent, String title) {
        // A chooser is always shown, even when only one app could handle the intent.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public void share(String title, String text) {
        shareText(title, text);
    }

    public void shareText(String title, String text) {
        Intent intent = newIntent("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(intent, title);
    }

    /** Writes content to a file of that name and shares the file. */
    public void shareFile(String title, String content, String fileName) {
        // A file of the same name from an earlier share is overwritten.
        File file = new File(getShareFolder(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Content is written as UTF-8; a write failure becomes an IllegalStateException naming
            // the file.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        // Only a ".csv" name gets "text/csv"; every other name is shared as "text/plain".
        shareStream(title, file, fileName.endsWith(".csv") ? "text/csv" : "text/plain");
    }

    private File getShareFolder() {
        File folder = new File(activity.getCacheDir(), "shared");
        // mkdirs creates the folder on first use and leaves an existing one as is.
        folder.mkdirs();
        return folder;
    }

    private void shareStream(String title, File file, String type) {
        // The authority is the package name plus ".files"; getUriForFile throws unless a
        // FileProvider with that authority covers the cache "shared" folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
        Intent intent = newIntent(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the chosen app read access to the URI; without it the receiver cannot open the
        // file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, title);
    }

    private String getStoreLink() {
        // Built from the app id, so it opens the app's page on the store.
        return "https://play.google.com/store/apps/details?id=" + context.getAppId();
    }

    public void shareAppLink() {
        shareText(LocalizedStrings.INSTANCE.get("Share_App_Link"), context.getAppName() + "\n" + getStoreLink());
    }

    /** The data file's "download-url" of the app, else its store link. */
    public void shareDownloadLink() {
        // A missing "app" object or "download-url" gives "", which falls back to the store link.
        String link = context.getData().optJSONObject("app") != null
                ? context.getData().optJSONObject("app").optString("download-url") : "";
        shareText(LocalizedStrings.INSTANCE.get("Share_Apk_Link"),
                context.getAppName() + "\n" + (StringUtils.hasText(link) ? link : getStoreLink()));
    }

    /** Copies the installed APK to "<app name>.apk" and shares it. */
    public void shareApkFile() {
        File apk = new File(activity.getApplicationInfo().sourceDir);
        // Spaces become underscores: "My Reader" is shared as "My_Reader.apk".
        File copy = new File(getShareFolder(), context.getAppName().replace(' ', '_') + ".apk");
        try (InputStream in = new FileInputStream(apk); OutputStream out = new FileOutputStream(copy)) {
            // Copies the installed package file; an earlier copy of the same name is overwritten.
            in.transferTo(out);
        } catch (IOException e) {
            // A read or write failure becomes an IllegalStateException naming the source file.
            throw new IllegalStateException("Cannot copy " + apk, e);
        }
        shareStream(LocalizedStrings.INSTANCE.get("Share_Apk_File"), copy, "application/vnd.android.package-archive");
    }
}
