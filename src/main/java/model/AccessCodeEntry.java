/*
 * Immutable pair of an id and a userId, fixed at construction. Nothing is checked.
 */
package model;

/**
 * A device id that the data file lets in, and the user it belongs to.
 */
public class AccessCodeEntry {
    private final String id;
    private final String userId;

    public AccessCodeEntry(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
