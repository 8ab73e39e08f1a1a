// Local stand-in for the maker's analytics library (org.sil.app.lib.common.analytics): the "share-content" event.
package org.sil.app.lib.common.analytics;

public class AnalyticsEventShareContent extends AnalyticsEvent {
    public AnalyticsEventShareContent() {
        super("share-content");
    }

    public AnalyticsEventShareContent withAttribute(String name, String value) {
        putAttribute(name, value);
        return this;
    }

    public AnalyticsEventShareContent withAttribute(String name, int value) {
        return withAttribute(name, String.valueOf(value));
    }
}
