/*
 * Distinguishes the portrait and landscape variants of a border image when set entries are
 * matched.
 */
package app.model;

/**
 * The screen orientation a border image is made for.
 */
public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE
}
