/*
 * Lets the signed-in user edit their name. The field starts with AccountService's current name.
 * Save rejects a blank name and otherwise stores the trimmed name and goes back.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import account.service.AccountService;

/**
 * Change profile: the signed-in user's name.
 */
public class ChangeProfileFragment extends AccountFragment {
    public static ChangeProfileFragment newInstance() {
        return new ChangeProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountService service = AccountService.get(requireContext());
        AccountForm form = new AccountForm(requireContext(), dpToPx(16));
        form.text(getLocalizedString("Account_Change_Profile"));
        EditText name = form.field(getLocalizedString("Account_Name"), AccountForm.NAME);
        // Prefilled so the user edits the stored name instead of retyping it.
        name.setText(service.getName());
        form.button(getLocalizedString("Account_Save"), v -> {
            if (AccountForm.value(name).isEmpty()) {
                showMessage(getLocalizedString("Account_Missing_Fields"));
            } else {
                // NAME fields are trimmed by value(), so "  Ann " is stored as "Ann".
                service.changeName(AccountForm.value(name));
                listener.onBackRequested();
            }
        });
        return form.getView();
    }
}
