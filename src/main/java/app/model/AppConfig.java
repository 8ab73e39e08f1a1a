/*
 * Bundles the users config, analytics settings and feature names that AnalyticsContext.load
 * builds, and forwards style lookups to the session's theme. Feature names go into a set, so
 * duplicates collapse and order is lost, and hasFeature is an exact, case-sensitive match.
 */
package app.model;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

import app.config.UsersConfig;
import session.Session;

/**
 * The app's configuration: users, analytics, features and style properties.
 */
public class AppConfig {
    private final UsersConfig usersConfig;
    private final AnalyticsSettings analyticsSettings;
    private final Set<String> features = new HashSet<>();
    private final Session session;

    public AppConfig(UsersConfig usersConfig, AnalyticsSettings analyticsSettings, JSONArray features, Session session) {
        this.usersConfig = usersConfig;
        this.analyticsSettings = analyticsSettings;
        this.session = session;
        // A null array leaves the feature set empty.
        for (int i = 0; features != null && i < features.length(); i++) {
            this.features.add(features.optString(i));
        }
    }

    public UsersConfig getUsersConfig() {
        return usersConfig;
    }

    public AnalyticsSettings getAnalyticsSettings() {
        return analyticsSettings;
    }

    /**
     * Returns the same object as getAnalyticsSettings.
     */
    public AnalyticsSettings getAnalyticsConfig() {
        return analyticsSettings;
    }

    public boolean hasFeature(String name) {
        return features.contains(name);
    }

    /**
     * Asks the session on every call, so nothing is cached here.
     */
    public String getStyleProperty(String selector, String property) {
        return session.getThemeValue(selector, property);
    }
}
