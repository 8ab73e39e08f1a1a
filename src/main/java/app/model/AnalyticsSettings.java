/*
 * Holds one fixed flag, set by AnalyticsContext.load from the "analytics" section.
 */
package app.model;

/**
 * Whether analytics events are sent.
 */
public class AnalyticsSettings {
    private final boolean enabled;

    public AnalyticsSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
