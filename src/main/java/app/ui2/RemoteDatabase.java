/*
 * Signs in anonymously through the shared UserDatabaseService and keeps the returned user id,
 * which addUser passes along with each added user.
 */
package app.ui2;

import app.database.Database;
import app.database.DatabaseCallback;
import app.database.remote.UserDatabaseService;
import app.users.User;

/**
 * Client of the remote user database.
 */
public class RemoteDatabase implements Database {
    private final UserDatabaseService service = UserDatabaseService.getInstance();
    private String userId;

    @Override
    public boolean isSignedIn() {
        return userId != null;
    }

    @Override
    public void signIn(DatabaseCallback callback) {
        // Success is reported right after the call, and isSignedIn then depends only on this id
        // being non-null.
        userId = service.signInAnonymously();
        callback.onSuccess();
    }

    public String getUserId() {
        return userId;
    }

    public void addUser(String appId, User user, DatabaseCallback callback) {
        try {
            service.addUser(userId, appId, user);
        } catch (RuntimeException e) {
            // A RuntimeException from the service becomes onFailure with this class's tag and the
            // exception message, and onSuccess is not called.
            callback.onFailure("RemoteDatabase", e.getMessage());
            return;
        }
        callback.onSuccess();
    }
}
