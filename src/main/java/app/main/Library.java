package app.main;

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
}
