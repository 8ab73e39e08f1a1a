/*
 * An annotation of one type on one reference, holding its text and its last-changed date. fromJson
 * rebuilds it from a stored object; equality and hashing compare the type, the holder's key, the
 * text and the date.
 */
package app.annotation;

import org.json.JSONObject;

import java.util.Objects;

import app.model.PlaylistHolder;

/**
 * A bookmark, highlight or note on a reference, with its text (the note, or the highlighted
 * words) and the date it was last changed ("yyyy-MM-ddTHH:mm:ss", so dates sort as text).
 */
public class Annotation {
    private final AnnotationType type;
    private final PlaylistHolder holder;
    private final String text;
    private final String date;

    public Annotation(AnnotationType type, PlaylistHolder holder, String text, String date) {
        this.type = type;
        this.holder = holder;
        this.text = text;
        this.date = date;
    }

    /** {type, collection, book, chapter, verse, text, date}; null for an unknown type. */
    public static Annotation fromJson(JSONObject json) {
        // An unknown or missing type makes fromJson return null, so callers must skip null
        // results.
        AnnotationType type = AnnotationType.fromKey(json.optString("type"));
        if (type == null) {
            return null;
        }
        // Missing keys do not throw: strings become "" and the chapter becomes 0.
        PlaylistHolder holder = new PlaylistHolder(json.optString("collection"), json.optString("book"),
                json.optInt("chapter"), json.optString("verse"));
        return new Annotation(type, holder, json.optString("text"), json.optString("date"));
    }

    public AnnotationType getType() {
        return type;
    }

    public PlaylistHolder getHolder() {
        return holder;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    /** The same type, reference, text and date. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Annotation)) {
            return false;
        }
        Annotation that = (Annotation) other;
        // Holders are compared by getKey(), so two holder objects with the same key count as the
        // same reference.
        return type == that.type && holder.getKey().equals(that.holder.getKey()) && text.equals(that.text)
                && date.equals(that.date);
    }

    @Override
    public int hashCode() {
        // Uses the same four parts as equals, so equal annotations hash alike.
        return Objects.hash(type, holder.getKey(), text, date);
    }
}
