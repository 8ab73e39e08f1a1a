/*
 * Reads the "trial" section and decides expiry from a start time. Without a section the trial is
 * disabled, lasts 0 days and finishes the app. isExpired uses no state besides days, so callers
 * supply both the start and the current time.
 */
package model;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * The trial period: enabled, its length in days, the message shown when it has run out and
 * whether the app then ends.
 */
public class TrialConfig {
    private boolean enabled;
    private int days;
    private String message = "";
    private boolean finish = true;

    public static TrialConfig fromJson(JSONObject json, String languageCode) {
        TrialConfig trial = new TrialConfig();
        if (json != null) {
            trial.enabled = json.optBoolean("enabled", false);
            trial.days = json.optInt("days", 0);
            // The message is rendered once here in the given language, so a later language change
            // does not alter getMessage.
            trial.message = Message.fromJson(json.opt("message")).format(languageCode);
            trial.finish = json.optBoolean("finish", true);
        }
        return trial;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** True once now is at least the trial's number of days after start. */
    public boolean isExpired(Calendar start, Calendar now) {
        // Cloning leaves the caller's start calendar unchanged by add.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, days);
        // With days 30 and a start at noon on day 1, end is noon on day 31. A now equal to that
        // instant counts as expired, because only strictly earlier times are not. With days 0, any
        // now at or after start is expired.
        return !now.before(end);
    }

    public boolean shouldFinish() {
        return finish;
    }

    public String getMessage() {
        return message;
    }
}
