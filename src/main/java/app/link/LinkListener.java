package app.link;

import app.model.BookCollection;
import app.model.PlaylistHolder;

/**
 * Opens the references that pages link to.
 */
public interface LinkListener {
    /** Shows the reference of the collection (null: the current one) in the pane (0 primary, 1 secondary). */
    void openReference(BookCollection collection, PlaylistHolder reference, int pane);
}
