// Local stand-in for the maker's analytics library (org.sil.app.lib.common.analytics): the "register-user" event.
package org.sil.app.lib.common.analytics;

public class AnalyticsEventRegisterUser extends AnalyticsEvent {
    public AnalyticsEventRegisterUser() {
        super("register-user");
    }

    public AnalyticsEventRegisterUser withAttribute(String name, String value) {
        putAttribute(name, value);
        return this;
    }
}
