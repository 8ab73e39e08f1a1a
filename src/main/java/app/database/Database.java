/*
 * signIn reports its outcome through the callback, not through a return value.
 */
package app.database;

/**
 * The remote user database.
 */
public interface Database {
    boolean isSignedIn();

    void signIn(DatabaseCallback callback);
}
