/*
 * Creates an account from email, name and password. All three must be non-empty after value(); a
 * blank one shows the missing-fields message. signUp returning false is shown as an account that
 * already exists. Success goes back one screen.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import account.service.AccountService;

/**
 * Sign up: email, name and password make a new account, signed in.
 */
public class SignUpFragment extends AccountFragment {
    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountForm form = new AccountForm(requireContext(), dpToPx(16));
        form.text(getLocalizedString("Account_Sign_Up"));
        EditText email = form.field(getLocalizedString("Account_Email"), AccountForm.EMAIL);
        EditText name = form.field(getLocalizedString("Account_Name"), AccountForm.NAME);
        EditText password = form.field(getLocalizedString("Account_Password"), AccountForm.PASSWORD);
        form.button(getLocalizedString("Account_Sign_Up"), v -> {
            // Emails and names are checked after trimming, so "   " counts as empty; a password of
            // spaces does not.
            if (AccountForm.value(email).isEmpty() || AccountForm.value(name).isEmpty()
                    || AccountForm.value(password).isEmpty()) {
                showMessage(getLocalizedString("Account_Missing_Fields"));
            } else if (!AccountService.get(requireContext()).signUp(AccountForm.value(email),
                    AccountForm.value(name), AccountForm.value(password))) {
                // Every false from signUp gets this message, whatever the service's reason.
                showMessage(getLocalizedString("Account_Exists"));
            } else {
                listener.onBackRequested();
            }
        });
        return form.getView();
    }
}
