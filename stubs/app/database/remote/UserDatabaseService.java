/*
 * Stands in for the remote user database service (a hosted server that cannot be had here): an
 * in-process service that signs clients in anonymously with a generated uid and keeps, per app id,
 * the users that signed-in clients add.
 */
package app.database.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.users.User;

public final class UserDatabaseService {
    private static final UserDatabaseService INSTANCE = new UserDatabaseService();

    private final Set<String> sessions = new HashSet<>();
    private final Map<String, List<User>> users = new HashMap<>();

    public static UserDatabaseService getInstance() {
        return INSTANCE;
    }

    /** Signs in anonymously; the uid is the new session's user id. */
    public synchronized String signInAnonymously() {
        String uid = UUID.randomUUID().toString().replace("-", "");
        sessions.add(uid);
        return uid;
    }

    public synchronized void addUser(String uid, String appId, User user) {
        if (!sessions.contains(uid)) {
            throw new IllegalStateException("Not signed in");
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("No app id");
        }
        users.computeIfAbsent(appId, key -> new ArrayList<>()).add(user);
    }

    /** The users added for the app id. */
    public synchronized List<User> getUsers(String appId) {
        return new ArrayList<>(users.getOrDefault(appId, new ArrayList<>()));
    }
}
