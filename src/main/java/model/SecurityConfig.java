/*
 * Parses the data file's "security" section into a value object, and only fromJson and setSecret
 * change it. Every field has a default, so a missing or null section still gives a usable config:
 * any-device mode, no permission, not secured, empty strings, a code length of 6, and empty
 * messages and settings. The access-code store is the exception, because only fromJson creates it.
 * A config made with the constructor alone therefore returns null from getAccessCodes.
 */
package model;

import android.content.SharedPreferences;

import org.json.JSONObject;

import app.ui2.AccessCodeStore;

/**
 * The data file's security settings: the mode, the device permission, the start screens'
 * keyword and calculator id, the access codes and their algorithm settings.
 */
public class SecurityConfig {
    private DeviceMode mode = DeviceMode.ANY_DEVICE;
    private boolean permission;
    private boolean secured;
    private String keyword = "";
    private String id = "";
    private String secret = "";
    private int codeLength = 6;
    /**
     * Built from null so that getMessages never returns null even before fromJson runs; in that
     * case its language code is null.
     */
    private MessageList messages = MessageList.fromJson(null, null);
    private Settings settings = Settings.fromJson(null);
    private AccessCodeStore accessCodes;

    public static SecurityConfig fromJson(JSONObject json, String languageCode, SharedPreferences preferences) {
        SecurityConfig config = new SecurityConfig();
        // Substituting an empty object lets every opt call below fall back to its default, with no
        // null check per field.
        JSONObject j = json != null ? json : new JSONObject();
        config.mode = DeviceMode.fromKey(j.optString("mode", "any-device"));
        config.permission = j.optBoolean("permission", false);
        config.secured = j.optBoolean("secured", false);
        config.keyword = j.optString("keyword", "");
        config.id = j.optString("calculator-id", "");
        config.secret = j.optString("secret", "");
        // A non-numeric value also gives 6, since optInt returns the default when conversion
        // fails.
        config.codeLength = j.optInt("code-length", 6);
        config.messages = MessageList.fromJson(j.optJSONObject("messages"), languageCode);
        config.settings = Settings.fromJson(j.optJSONObject("settings"));
        // The array is passed as-is, so it is null when the section has no "access-codes" entry.
        // The store also receives the app's preferences.
        config.accessCodes = new AccessCodeStore(j.optJSONArray("access-codes"), preferences);
        return config;
    }

    public DeviceMode getMode() {
        return mode;
    }

    public boolean requiresPermission() {
        return permission;
    }

    public MessageList getMessages() {
        return messages;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getId() {
        return id;
    }

    public boolean isSecured() {
        return secured;
    }

    public AccessCodeStore getAccessCodes() {
        return accessCodes;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getSecret() {
        return secret;
    }

    public boolean hasSecret() {
        // Treats null and empty alike, so a secret set to null or "" with setSecret both read as
        // absent.
        return secret != null && !secret.isEmpty();
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getCodeLength() {
        return codeLength;
    }
}
