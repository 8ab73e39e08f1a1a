/*
 * Groups the callbacks that account screens use to ask the hosting activity for navigation; it has
 * no instances.
 */
package account;

/**
 * Holder of the account screens' listener.
 */
public final class AccountNavigator {
    private AccountNavigator() {
    }

    public interface Listener {
        void onSignInRequested();

        void onSignUpRequested();

        void onChangePasswordRequested();

        void onDeleteAccount();

        void onBackRequested();

        void showChangeProfile();

        /**
         * fragTag is the tag of the screen that asked, which PasswordFragment later uses to go
         * back past that screen too.
         */
        void onAccountPasswordRequest(String fragTag, String email);
    }
}
