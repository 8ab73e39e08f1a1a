/*
 * Immutable pair of a filename and a title, set once in the constructor and read through getters.
 */
package documents;

/**
 * A document of the data file: a file in the assets and its title.
 */
public class DocumentEntry {
    private final String filename;
    private final String title;

    public DocumentEntry(String filename, String title) {
        this.filename = filename;
        this.title = title;
    }

    public String getFilename() {
        return filename;
    }

    public String getTitle() {
        return title;
    }
}
