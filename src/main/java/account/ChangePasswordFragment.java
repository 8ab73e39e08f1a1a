/*
 * Shows a form with the current and the new password and sends both to AccountService on click. An
 * empty new password stops with a missing-fields message. A false result from changePassword shows
 * the wrong-password message and keeps the screen open. Success goes back one screen.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import account.service.AccountService;

/**
 * Change password: the current password, then the new one.
 */
public class ChangePasswordFragment extends AccountFragment {
    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountForm form = new AccountForm(requireContext(), dpToPx(16));
        form.text(getLocalizedString("Account_Change_Password"));
        EditText oldPassword = form.field(getLocalizedString("Account_Old_Password"), AccountForm.PASSWORD);
        EditText newPassword = form.field(getLocalizedString("Account_New_Password"), AccountForm.PASSWORD);
        form.button(getLocalizedString("Account_Change_Password"), v -> {
            // Only the new password is checked here; an empty old password still goes to the
            // service, which decides.
            if (AccountForm.value(newPassword).isEmpty()) {
                showMessage(getLocalizedString("Account_Missing_Fields"));
            } else if (!AccountService.get(requireContext()).changePassword(AccountForm.value(oldPassword),
                    AccountForm.value(newPassword))) {
                showMessage(getLocalizedString("Account_Wrong_Password"));
            } else {
                // Reached only after the service reports success.
                listener.onBackRequested();
            }
        });
        return form.getView();
    }
}
