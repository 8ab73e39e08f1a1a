/*
 * Maps the data file's skip-action strings to enum constants and back. fromKey scans the constants
 * in declaration order and returns null for an unknown key, so callers must handle null.
 */
package model;

/**
 * What a skipped registration does on later starts ("register-skip-action").
 */
public enum RegistrationSkipAction {
    EVERY_TIME("every-time"), NEVER_AGAIN("never-again"), AFTER_DAYS("after-days");

    private final String key;

    RegistrationSkipAction(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static RegistrationSkipAction fromKey(String key) {
        for (RegistrationSkipAction action : values()) {
            // Calling equals on the constant's key means a null argument just fails to match
            // instead of throwing.
            if (action.key.equals(key)) {
                return action;
            }
        }
        return null;
    }
}
