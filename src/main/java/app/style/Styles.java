/*
 * Turns a theme selector into a TextStyle by reading colour, weight, size and family from the
 * session's theme, each through a book, then collection, then plain-selector fallback.
 */
package app.style;

import app.model.Book;
import app.model.BookCollection;
import app.util.StringUtils;
import session.Session;

/**
 * Resolves the theme's selectors to text styles. A selector may be given for one collection or
 * book as "<selector>#<collection id>" or "<selector>#<book id>"; the book's wins, then the
 * collection's, then the plain selector's, property by property.
 */
public class Styles {
    private final Session session;

    public Styles(Session session) {
        this.session = session;
    }

    public TextStyle resolveStyle(String selector, BookCollection collection, Book book) {
        String color = value(selector, "color", collection, book);
        String weight = value(selector, "font-weight", collection, book);
        // Bold means "bold" or a numeric weight of at least 600: "700" is bold, "500" is not.
        return new TextStyle(color, StringUtils.toInt(value(selector, "font-size", collection, book)),
                "bold".equals(weight) || StringUtils.toInt(weight) >= 600,
                value(selector, "font-family", collection, book));
    }

    private String value(String selector, String property, BookCollection collection, Book book) {
        // Example: selector "p" with book "MAT" in collection "C1" tries "p#MAT", then "p#C1",
        // then "p", separately for each property.
        String value = book != null ? session.getThemeValue(selector + "#" + book.getId(), property) : null;
        if (value == null && collection != null) {
            value = session.getThemeValue(selector + "#" + collection.getId(), property);
        }
        // When the plain selector gives null too, null is returned.
        return value != null ? value : session.getThemeValue(selector, property);
    }
}
