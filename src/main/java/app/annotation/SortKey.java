/*
 * Sort choices for annotation lists; only DATE_MODIFIED, newest first.
 */
package app.annotation;

/**
 * The order annotations are listed in. DATE_MODIFIED: the newest first.
 */
public enum SortKey {
    DATE_MODIFIED
}
