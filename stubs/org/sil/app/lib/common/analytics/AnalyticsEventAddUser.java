// Local stand-in for the maker's analytics library (org.sil.app.lib.common.analytics): the "add-user" event.
package org.sil.app.lib.common.analytics;

public class AnalyticsEventAddUser extends AnalyticsEvent {
    public AnalyticsEventAddUser() {
        super("add-user");
    }

    public AnalyticsEventAddUser withAttribute(String name, String value) {
        putAttribute(name, value);
        return this;
    }
}
