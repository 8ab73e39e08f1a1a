/*
 * The account home screen. showAccount reads AccountService and fills the form in one of two ways:
 * sign-in and sign-up buttons when no email is stored, or the name, email and account actions when
 * one is. Signing out calls showAccount again on the same form, so the screen switches without
 * navigating.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.service.AccountService;

/**
 * The account screen (drawer's account item): sign in or sign up when signed out; the account
 * with its actions and sign out when signed in.
 */
public class LoginFragment extends AccountFragment {
    /**
     * Kept as a field so showAccount can rebuild it after onCreateView.
     */
    private AccountForm form;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        form = new AccountForm(requireContext(), dpToPx(16));
        showAccount();
        return form.getView();
    }

    private void showAccount() {
        AccountService service = AccountService.get(requireContext());
        // Needed because showAccount runs again after sign out; without it the new rows would be
        // added below the old ones.
        form.clear();
        // A null email means signed out.
        if (service.getEmail() == null) {
            form.text(getLocalizedString("Account_Signed_Out"));
            form.button(getLocalizedString("Account_Sign_In"), v -> listener.onSignInRequested());
            form.button(getLocalizedString("Account_Sign_Up"), v -> listener.onSignUpRequested());
            return;
        }
        form.text(service.getName());
        form.text(service.getEmail());
        form.button(getLocalizedString("Account_Change_Password"), v -> listener.onChangePasswordRequested());
        form.button(getLocalizedString("Account_Change_Profile"), v -> listener.showChangeProfile());
        form.button(getLocalizedString("Account_Delete"), v -> listener.onDeleteAccount());
        form.button(getLocalizedString("Account_Sign_Out"), v -> {
            service.signOut();
            // Rebuilds on the same form, so the now signed-out buttons replace the account rows.
            showAccount();
        });
    }
}
