/*
 * Holds one row of search buttons in a mutable list that callers fill through getItems.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of search shortcut buttons.
 */
public class SearchGroup {
    private final List<SearchItem> items = new ArrayList<>();

    public List<SearchItem> getItems() {
        // Returns the live list, so items added by a caller stay in the row.
        return items;
    }
}
