/*
 * An immutable pair of title and text, fixed at construction and read by AlertHandler to show the
 * alert.
 */
package app.fonts;

public class AlertMessage {
    private final String title;
    private final String text;

    public AlertMessage(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
