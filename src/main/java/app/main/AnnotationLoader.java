/*
 * Works directly on the JSON string in preferences: load parses every stored entry, and delete
 * rewrites the whole array without the matching entries.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.annotation.Annotation;
import app.annotation.AnnotationList;
import app.model.AudioController;
import app.ui2.ActivityState;

/**
 * Reads and deletes the reader's annotations, kept in the app preferences under "annotations" as
 * a JSON array of {type: bookmark|highlight|note, collection, book, chapter, verse, text, date}.
 */
public class AnnotationLoader {
    static final String KEY = "annotations";

    private final SharedPreferences preferences;
    private final AudioController session;

    public AnnotationLoader(Context context, AudioController session) {
        // The application context must be an ActivityState, or the cast throws ClassCastException.
        this.preferences = ((ActivityState) context.getApplicationContext()).getPreferences();
        this.session = session;
    }

    /** The stored annotations on the session's collections, in stored order. */
    public AnnotationList load() {
        AnnotationList annotations = new AnnotationList();
        JSONArray stored = read();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject entry = stored.optJSONObject(i);
            Annotation annotation = entry != null ? Annotation.fromJson(entry) : null;
            // Entries that don't parse, or whose collection is not in the session, are skipped
            // here but stay in storage.
            if (annotation != null && session.getCollection(annotation.getHolder().getCollectionId()) != null) {
                annotations.add(annotation);
            }
        }
        return annotations;
    }

    /** Removes the stored entries equal to the annotation. */
    public void delete(Annotation annotation) {
        JSONArray stored = read();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject entry = stored.optJSONObject(i);
            // Entries that aren't objects, and entries for other collections, are kept as stored.
            // Every entry equal to the annotation is removed, duplicates included.
            if (entry == null || !annotation.equals(Annotation.fromJson(entry))) {
                kept.put(stored.opt(i));
            }
        }
        // apply writes in the background, but later reads see the new value at once.
        preferences.edit().putString(KEY, kept.toString()).apply();
    }

    private JSONArray read() {
        try {
            // A missing key reads as "[]". A malformed value also gives an empty array, so load
            // shows nothing and a later delete stores [].
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
