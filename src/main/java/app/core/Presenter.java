package app.core;

/**
 * What the application presents the book session through.
 */
public interface Presenter {
}
