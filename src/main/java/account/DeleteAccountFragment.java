/*
 * Asks for the password to confirm deleting the signed-in account, naming its email in the prompt.
 * deleteAccount decides; false shows the wrong-password message, true goes back.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import account.service.AccountService;

/**
 * Delete account: the password confirms it; the account is deleted and signed out.
 */
public class DeleteAccountFragment extends AccountFragment {
    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountService service = AccountService.get(requireContext());
        AccountForm form = new AccountForm(requireContext(), dpToPx(16));
        // The service's email is formatted into the localized confirmation text.
        form.text(formatLocalizedString("Account_Delete_Confirm", service.getEmail()));
        EditText password = form.field(getLocalizedString("Account_Password"), AccountForm.PASSWORD);
        form.button(getLocalizedString("Account_Delete"), v -> {
            // No empty check here; an empty password goes to the service like any other and fails
            // there only if the service rejects it.
            if (!service.deleteAccount(AccountForm.value(password))) {
                showMessage(getLocalizedString("Account_Wrong_Password"));
            } else {
                listener.onBackRequested();
            }
        });
        return form.getView();
    }
}
