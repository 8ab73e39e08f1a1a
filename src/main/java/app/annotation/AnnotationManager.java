/*
 * Lists, sorts and shares annotations. filterAnnotations keeps one type and sorts it; formatTitle
 * turns a list into an HTML page whose link ids use each annotation's index in that list, so the
 * caller must look links up in the same list object. Share text is built from the same reference,
 * text and date lines used on the page. References resolve book names through the app's current
 * state.
 */
package app.annotation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.main.AppContext;
import app.main.HtmlBuilder;
import app.model.Book;
import app.model.BookCollection;
import app.model.PlaylistHolder;
import app.util.LocalizedStrings;
import app.util.StringUtils;

/**
 * Picks, orders and formats annotations: the page that lists them and the text that shares them.
 */
public class AnnotationManager {
    private final AppContext appContext;

    public AnnotationManager(AppContext appContext) {
        this.appContext = appContext;
    }

    /** The annotations of the type, in the key's order. */
    public AnnotationList filterAnnotations(AnnotationList annotations, AnnotationType type, SortKey key) {
        // Keeps the input's relative order; only sortInPlace can reorder it.
        AnnotationList result = new AnnotationList();
        for (Annotation annotation : annotations) {
            if (annotation.getType() == type) {
                result.add(annotation);
            }
        }
        sortInPlace(result, key);
        return result;
    }

    public void sortInPlace(AnnotationList annotations, SortKey key) {
        // Any other key leaves the list in its given order.
        if (key == SortKey.DATE_MODIFIED) {
            // Dates compare as text, so reversed() puts the one later in text order first; a null
            // date would throw here.
            annotations.sort(Comparator.comparing(Annotation::getDate).reversed());
        }
    }

    /**
     * The page listing the annotations under the type's title. Row i (list order) is element
     * "a-<i>" with links I-i (open), E-i (edit, notes only), S-i (share) and D-i (delete);
     * the page's hideAnnotation(i) hides the row.
     */
    public String formatTitle(AnnotationList annotations, AnnotationType type) {
        // Any type other than NOTE or HIGHLIGHT gets the bookmarks title.
        String title = type == AnnotationType.NOTE ? "Annotations_Notes"
                : type == AnnotationType.HIGHLIGHT ? "Annotations_Highlights" : "Annotations_Bookmarks";
        StringBuilder body = new StringBuilder("<h2>").append(text(title)).append("</h2>");
        // The empty message appears with no rows after it, though the script is still added.
        if (annotations.isEmpty()) {
            body.append("<p>").append(text("Annotations_Empty")).append("</p>");
        }
        // i is the list position, so I-2, for example, refers to annotations.get(2) of this same
        // list.
        int i = 0;
        for (Annotation annotation : annotations) {
            body.append("<div id=\"a-").append(i).append("\"><p><a href=\"I-").append(i).append("\"><b>")
                    .append(HtmlBuilder.escape(formatReference(annotation.getHolder()))).append("</b></a><br>");
            if (StringUtils.hasText(annotation.getText())) {
                body.append(HtmlBuilder.escape(annotation.getText())).append("<br>");
            }
            // "T" becomes a space, so "dateTtime" is shown as "date time".
            body.append("<small>").append(HtmlBuilder.escape(annotation.getDate().replace('T', ' '))).append("</small><br>");
            if (annotation.getType() == AnnotationType.NOTE) {
                body.append("<a href=\"E-").append(i).append("\">").append(text("Annotation_Edit")).append("</a> ");
            }
            body.append("<a href=\"S-").append(i).append("\">").append(text("Annotation_Share")).append("</a> ")
                    .append("<a href=\"D-").append(i).append("\">").append(text("Annotation_Delete")).append("</a></p></div>");
            i++;
        }
        // The app can hide a deleted row without rebuilding the page.
        body.append("<script>function hideAnnotation(i){var e=document.getElementById('a-'+i);")
                .append("if(e){e.style.display='none';}}</script>");
        // The body is wrapped as a full page by the library.
        return appContext.getLibrary().page(body.toString());
    }

    /** The reference, then the text when there is one, then the date if asked for, one per line. */
    public String getShareText(Annotation annotation, boolean withDate) {
        return TextUtils.join("\n", shareLines(annotation, withDate));
    }

    /** For each annotation an empty line, then its share text's lines. The list can be changed. */
    public List<String> getShareLines(AnnotationList annotations, boolean withDate) {
        // Two annotations give "", ref1, text1, "", ref2, with no text line when an annotation's
        // text is empty.
        List<String> lines = new ArrayList<>();
        for (Annotation annotation : annotations) {
            lines.add("");
            lines.addAll(shareLines(annotation, withDate));
        }
        return lines;
    }

    private List<String> shareLines(Annotation annotation, boolean withDate) {
        List<String> lines = new ArrayList<>();
        lines.add(formatReference(annotation.getHolder()));
        if (StringUtils.hasText(annotation.getText())) {
            lines.add(annotation.getText());
        }
        if (withDate) {
            lines.add(annotation.getDate().replace('T', ' '));
        }
        return lines;
    }

    /** "<book name> <chapter>[:<verse>]"; the book's id when the collection has no such book. */
    private String formatReference(PlaylistHolder holder) {
        // Falls back to the current collection when the annotation's collection is not loaded.
        BookCollection collection = appContext.getCurrentState().getCollection(holder.getCollectionId());
        if (collection == null) {
            collection = appContext.getCurrentState().getCurrentCollection();
        }
        Book book = collection != null ? collection.getBook(holder.getBookId()) : null;
        // For a book named "John", chapter 3 and verse "16" this gives "John 3:16"; with no verse,
        // "John 3".
        return (book != null ? book.getName() : holder.getBookId()) + " " + holder.getChapter()
                + (holder.hasVerse() ? ":" + holder.getVerse() : "");
    }

    /**
     * Localized UI strings are escaped because they go into HTML.
     */
    private static String text(String key) {
        return HtmlBuilder.escape(LocalizedStrings.INSTANCE.get(key));
    }
}
