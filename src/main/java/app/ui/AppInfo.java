/*
 * Immutable pair of the app's name and version. HtmlContentFragment builds one from the analytics
 * context once its view exists.
 */
package app.ui;

/**
 * The app's name and version, as the screens show them.
 */
public class AppInfo {
    private final String name;
    private final String version;

    public AppInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
