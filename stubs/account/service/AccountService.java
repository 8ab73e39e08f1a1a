/*
 * Stands in for the account sign-in service behind the account screens (account.*): a plain,
 * local account store. Accounts live in the app's preferences, each under "account:<email>" as
 * {"name","salt","hash"} with the password salted and hashed (SHA-256); the signed-in user's
 * email is kept under "account-signed-in". A wrong password is refused.
 */
package account.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import app.ui2.ActivityState;

public final class AccountService {
    private static final String PREFIX = "account:";
    private static final String SIGNED_IN = "account-signed-in";

    private final SharedPreferences preferences;

    private AccountService(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** The service over the app's preferences. */
    public static AccountService get(Context context) {
        return new AccountService(((ActivityState) context.getApplicationContext()).getPreferences());
    }

    /** Creates the account and signs it in; false when the email already has one. */
    public boolean signUp(String email, String name, String password) {
        String key = PREFIX + normalize(email);
        if (preferences.contains(key)) {
            return false;
        }
        JSONObject account = new JSONObject();
        put(account, "name", name);
        setPassword(account, password);
        preferences.edit().putString(key, account.toString()).putString(SIGNED_IN, normalize(email)).apply();
        return true;
    }

    /** Signs the account in; false when there is no such account or the password is wrong. */
    public boolean signIn(String email, String password) {
        JSONObject account = find(normalize(email));
        if (account == null || !matches(account, password)) {
            return false;
        }
        preferences.edit().putString(SIGNED_IN, normalize(email)).apply();
        return true;
    }

    public void signOut() {
        preferences.edit().remove(SIGNED_IN).apply();
    }

    /** The signed-in user's email, or null when nobody is signed in. */
    public String getEmail() {
        String email = preferences.getString(SIGNED_IN, null);
        return email != null && find(email) != null ? email : null;
    }

    /** The signed-in user's name, or null when nobody is signed in. */
    public String getName() {
        JSONObject account = current();
        return account != null ? account.optString("name") : null;
    }

    /** Sets the signed-in user's password; false when the old one is wrong. */
    public boolean changePassword(String oldPassword, String newPassword) {
        JSONObject account = current();
        if (account == null || !matches(account, oldPassword)) {
            return false;
        }
        setPassword(account, newPassword);
        save(account);
        return true;
    }

    /** Sets the signed-in user's name. */
    public void changeName(String name) {
        JSONObject account = current();
        if (account != null) {
            put(account, "name", name);
            save(account);
        }
    }

    /** Deletes the signed-in user's account and signs out; false when the password is wrong. */
    public boolean deleteAccount(String password) {
        JSONObject account = current();
        if (account == null || !matches(account, password)) {
            return false;
        }
        preferences.edit().remove(PREFIX + getEmail()).remove(SIGNED_IN).apply();
        return true;
    }

    private JSONObject current() {
        String email = getEmail();
        return email != null ? find(email) : null;
    }

    private JSONObject find(String email) {
        String json = preferences.getString(PREFIX + email, null);
        try {
            return json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private void save(JSONObject account) {
        preferences.edit().putString(PREFIX + getEmail(), account.toString()).apply();
    }

    private static void setPassword(JSONObject account, String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        put(account, "salt", hex(salt));
        put(account, "hash", hash(hex(salt), password));
    }

    private static boolean matches(JSONObject account, String password) {
        byte[] expected = account.optString("hash").getBytes(StandardCharsets.UTF_8);
        byte[] actual = hash(account.optString("salt"), password).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expected, actual);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.ROOT, "%02x", b));
        }
        return builder.toString();
    }

    private static String normalize(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static void put(JSONObject account, String key, String value) {
        try {
            account.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
