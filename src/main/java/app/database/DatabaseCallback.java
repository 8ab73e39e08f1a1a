/*
 * onSuccess is a no-op by default; every subclass must handle onFailure.
 */
package app.database;

/**
 * The outcome of a remote database call.
 */
public abstract class DatabaseCallback {
    public void onSuccess() {
    }

    public abstract void onFailure(String programName, String msg);
}
