// Local stand-in for the maker's analytics library (org.sil.app.lib.common.analytics): the "share-app" event.
package org.sil.app.lib.common.analytics;

public class AnalyticsEventShareApp extends AnalyticsEvent {
    public AnalyticsEventShareApp() {
        super("share-app");
    }

    public AnalyticsEventShareApp withAttribute(String name, String value) {
        putAttribute(name, value);
        return this;
    }
}
