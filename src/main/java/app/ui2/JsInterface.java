package app.ui2;

/**
 * An object that web pages of the app reach from JavaScript.
 */
public interface JsInterface {
}
