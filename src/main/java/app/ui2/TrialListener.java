/*
 * Declares one callback, onTrialExpired, for implementing classes to receive.
 */
package app.ui2;

public interface TrialListener {
    void onTrialExpired();
}
