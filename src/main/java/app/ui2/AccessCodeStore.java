/*
 * Keeps two sources of access data: the data file's JSON array of device entries, searched by id,
 * and a JSON array of added users stored as one string preference. addUser and getUsers each read
 * the whole array through readUsers, and addUser then writes it back whole. The admin check reads
 * the registered-user-id preference that UserStore writes.
 */
package app.ui2;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;

import app.users.FieldValues;
import app.users.User;
import app.users.UserList;
import model.AccessCodeEntry;

/**
 * The access codes: the device ids that the data file lets in, and the users added on this
 * device (kept in the preferences under "access-code-users").
 */
public class AccessCodeStore {
    private static final String USERS_KEY = "access-code-users";

    private final JSONArray entries;
    private final SharedPreferences preferences;

    public AccessCodeStore(JSONArray entries, SharedPreferences preferences) {
        // A null array becomes empty, so find returns null rather than throwing.
        this.entries = entries != null ? entries : new JSONArray();
        this.preferences = preferences;
    }

    /** The data file's entry for the device id, or null. */
    public AccessCodeEntry find(String id) {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Ids compare case-insensitively, so "ABC" finds an entry "abc", and the returned
            // entry carries the file's spelling.
            if (entry != null && entry.optString("id").equalsIgnoreCase(id)) {
                return new AccessCodeEntry(entry.optString("id"), entry.optString("user"));
            }
        }
        return null;
    }

    public boolean hasAdminUser() {
        return !getAdminUserId().isEmpty();
    }

    /** The user this device was let in as (the registered user). */
    public String getAdminUserId() {
        return preferences.getString("registered-user-id", "");
    }

    public void addUser(User user, Date date) {
        JSONArray users = readUsers();
        try {
            JSONObject json = new JSONObject();
            json.put("id", user.getId());
            // Dates are stored as milliseconds. Entries are appended, so adding the same id twice
            // leaves two entries.
            json.put("date", date.getTime());
            json.put("admin", user.getAdminUserId());
            JSONObject fields = new JSONObject();
            for (java.util.Map.Entry<String, String> field : user.getFields().asMap().entrySet()) {
                fields.put(field.getKey(), field.getValue());
            }
            json.put("fields", fields);
            users.put(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes in the background, but the in-memory preferences already hold the new
        // string for the next read.
        preferences.edit().putString(USERS_KEY, users.toString()).apply();
    }

    public UserList getUsers() {
        UserList list = new UserList();
        JSONArray users = readUsers();
        for (int i = 0; i < users.length(); i++) {
            JSONObject json = users.optJSONObject(i);
            User user = new User();
            user.setId(json.optString("id", null));
            // A missing id or admin becomes null, a missing date becomes 0 (the epoch), and
            // missing fields give an empty FieldValues.
            user.setDate(new Date(json.optLong("date")));
            user.setAdminUserId(json.optString("admin", null));
            FieldValues values = new FieldValues();
            JSONObject fields = json.optJSONObject("fields");
            Iterator<String> keys = fields != null ? fields.keys() : new JSONObject().keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, fields.optString(key));
            }
            user.setFields(values);
            list.add(user);
        }
        return list;
    }

    private JSONArray readUsers() {
        try {
            return new JSONArray(preferences.getString(USERS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
