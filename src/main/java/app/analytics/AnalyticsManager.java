/*
 * Logs analytics events instead of sending them: every public entry point passes the event to
 * record, which writes its name and attributes as one info log line.
 */
package app.analytics;

import android.util.Log;

import org.sil.app.lib.common.analytics.AnalyticsEvent;

/**
 * Records the app's analytics events in the log.
 */
public class AnalyticsManager {
    private void record(AnalyticsEvent event) {
        // All events share this log tag, so they can be filtered together.
        Log.i("AB-Analytics", event.getName() + " " + event.getAttributes());
    }

    public void logAddUser(AnalyticsEvent event) {
        record(event);
    }

    public void logRegisterUser(AnalyticsEvent event) {
        record(event);
    }

    public void trackEvent(AnalyticsEvent event) {
        record(event);
    }
}
