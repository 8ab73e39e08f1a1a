/*
 * Pairs the label shown on a search button with the text it inserts; both are fixed at
 * construction.
 */
package app.model;

/**
 * A search shortcut button: its label and the text it inserts.
 */
public class SearchItem {
    private final String label;
    private final String searchText;

    public SearchItem(String label, String searchText) {
        this.label = label;
        this.searchText = searchText;
    }

    public String getLabel() {
        return label;
    }

    public String getSearchText() {
        return searchText;
    }
}
