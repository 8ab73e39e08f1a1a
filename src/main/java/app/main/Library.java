/*
 * Renders a collection's books as self-contained HTML pages. renderContent writes a whole book
 * with its references turned into "R-<n>" links, collected in the caller's References.
 * renderChapter writes one chapter with its references reduced to their labels. Both make sure the
 * book is loaded through AppContext before reading its chapters, share renderText for the stanza
 * layout, and wrap the result with page, which applies the session's "ui.background" theme
 * colours.
 */
package app.main;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.AudioController;
import app.model.Book;
import app.model.BookCollection;
import app.model.BookPosition;
import app.model.PlaylistHolder;
import app.model.References;

/**
 * Renders the app's books as HTML.
 */
public class Library {
    private final AppContext appContext;

    public Library(AppContext appContext) {
        this.appContext = appContext;
    }

    public HtmlBuilder getHtmlBuilder() {
        return appContext.getHtmlBuilder();
    }

    // Reader pages. A chapter's text is stanzas (or paragraphs) split by blank lines, their lines by
    // "\n". "[[<book> <chapter>[:<verse>]|<label>]]" in it is a reference.
    private static final Pattern REFERENCE = Pattern.compile("\\[\\[([^\\]|\\s]+)\\s+(\\d+)(?::([^\\]|]+))?(?:\\|([^\\]]*))?\\]\\]");

    /**
     * The whole book of the current collection (the About page): each chapter's title and text,
     * references as "R-<n>" links, n indexing the references added to refs. Empty for an unknown book.
     */
    public String renderContent(String bookId, References refs) {
        BookCollection collection = appContext.getCurrentState().getCurrentCollection();
        Book book = collection != null ? collection.getBook(bookId) : null;
        StringBuilder body = new StringBuilder();
        if (book != null) {
            // Loading comes before the positions are read, because an unloaded book has nothing to
            // list.
            appContext.ensureLoaded(collection, book);
            for (BookPosition position : book.getPositions()) {
                // All chapters add to the same refs, so the link indices stay unique across the
                // whole page.
                body.append("<h2>").append(HtmlBuilder.escape(position.getTitle())).append("</h2>")
                        .append(renderText(position.getText(), refs));
            }
        }
        return page(body.toString());
    }

    /** One chapter (a song): its number and title, then its text. References show as their label. */
    public String renderChapter(BookCollection collection, Book book, BookPosition position) {
        appContext.ensureLoaded(collection, book);
        // A chapter whose text is not loaded shows only its heading.
        return page("<h2>" + position.getNumber() + ". " + HtmlBuilder.escape(position.getTitle()) + "</h2>"
                + (position.isLoaded() ? renderText(position.getText(), null) : ""));
    }

    private String renderText(String text, References refs) {
        StringBuilder html = new StringBuilder();
        // Stanzas are split on a line break, optional whitespace and another line break, so a line
        // holding only spaces also separates them. Empty text still yields one empty paragraph.
        for (String stanza : text.split("\n\\s*\n")) {
            StringBuilder lines = new StringBuilder();
            Matcher matcher = REFERENCE.matcher(stanza);
            int start = 0;
            while (matcher.find()) {
                lines.append(HtmlBuilder.escape(stanza.substring(start, matcher.start())));
                // Without a label, the visible text is rebuilt from the parts, and the verse is
                // shown after a colon only when it was given.
                String label = matcher.group(4) != null ? matcher.group(4)
                        : matcher.group(1) + " " + matcher.group(2) + (matcher.group(3) != null ? ":" + matcher.group(3) : "");
                if (refs != null) {
                    // The index returned by refs.add becomes the link target.
                    int index = refs.add(new PlaylistHolder(matcher.group(1), Integer.parseInt(matcher.group(2)), matcher.group(3)));
                    lines.append("<a href=\"R-").append(index).append("\">").append(HtmlBuilder.escape(label)).append("</a>");
                } else {
                    lines.append(HtmlBuilder.escape(label));
                }
                start = matcher.end();
            }
            lines.append(HtmlBuilder.escape(stanza.substring(start)));
            // Line breaks survive escaping, so they are turned into <br> only after the whole
            // stanza has been escaped. Trimming first drops leading and trailing line breaks, so
            // they do not become empty <br> lines.
            html.append("<p>").append(lines.toString().trim().replace("\n", "<br>")).append("</p>");
        }
        return html.toString();
    }

    public String page(String body) {
        AudioController session = appContext.getCurrentState();
        String background = session.getSession().getThemeValue("ui.background", "background-color");
        String color = session.getSession().getThemeValue("ui.background", "color");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + "body{font-family:sans-serif;margin:16px;line-height:1.5;background:" + (background != null ? background : "#FFFFFF")
                + ";color:" + (color != null ? color : "#000000") + "}h2{font-size:1.3em}</style></head><body>"
                + body + "</body></html>";
    }
}
