/*
 * Groups the resources from the data file that the book session uses, holding its string bundle
 * fixed at construction.
 */
package app.resource;

/**
 * The resources the data file gives the book session: its texts.
 */
public class ProjectResources {
    private final StringBundle strings;

    public ProjectResources(StringBundle strings) {
        this.strings = strings;
    }

    public StringBundle getStrings() {
        return strings;
    }
}
