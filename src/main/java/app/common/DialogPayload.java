/*
 * Subclasses override only the callbacks they need; the others stay no-ops.
 */
package app.common;

/**
 * What a message dialog does when accepted or closed; both do nothing unless overridden.
 */
public abstract class DialogPayload {
    public void onAccept() {
    }

    public void onDialogClosed() {
    }
}
