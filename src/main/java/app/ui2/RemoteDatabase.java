package app.ui2;

import app.database.Database;
import app.database.DatabaseCallback;
import app.users.User;

/**
 * Client of the remote user database.
 */
public class RemoteDatabase implements Database {
    private String userId;

    @Override
    public boolean isSignedIn() {
        return userId != null;
    }

    @Override
    public void signIn(DatabaseCallback callback) {
        callback.onFailure("RemoteDatabase", "not connected");
    }

    public String getUserId() {
        return userId;
    }

    public void addUser(String appId, User user, DatabaseCallback callback) {
        callback.onFailure("RemoteDatabase", "not connected");
    }
}
