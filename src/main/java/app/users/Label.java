/*
 * Wraps one label string fixed at construction, which cannot be changed later.
 */
package app.users;

/**
 * A field's label in the interface language.
 */
public class Label {
    private final String text;

    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
