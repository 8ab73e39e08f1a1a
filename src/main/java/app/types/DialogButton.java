/*
 * The buttons a DialogMessage can hold as a set. OK alone is the default.
 */
package app.types;

/**
 * The buttons a message dialog can show.
 */
public enum DialogButton {
    OK, CANCEL, YES, NO
}
