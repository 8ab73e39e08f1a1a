/*
 * Holds the LinkHandler given at construction; its onLink takes a URL and returns a boolean.
 */
package app.ui2;

/**
 * Hands links that the app's web pages open to a handler; with none, links stay with the page.
 */
public class WebBridge {
    public interface LinkHandler {
        boolean onLink(String url);
    }

    private final LinkHandler handler;

    public WebBridge(LinkHandler handler) {
        this.handler = handler;
    }
}
