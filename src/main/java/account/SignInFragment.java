/*
 * First sign-in step: collects the email and hands it, with this fragment's tag, to the listener,
 * which opens the password screen. An empty or all-space email shows the missing-fields message.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Sign in, first step: the email; the password screen follows.
 */
public class SignInFragment extends AccountFragment {
    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountForm form = new AccountForm(requireContext(), dpToPx(16));
        form.text(getLocalizedString("Account_Sign_In"));
        EditText email = form.field(getLocalizedString("Account_Email"), AccountForm.EMAIL);
        form.button(getLocalizedString("Account_Next"), v -> {
            if (AccountForm.value(email).isEmpty()) {
                showMessage(getLocalizedString("Account_Missing_Fields"));
            } else {
                // getTag() lets the password screen find and skip this screen after a successful
                // sign-in.
                listener.onAccountPasswordRequest(getTag(), AccountForm.value(email));
            }
        });
        return form.getView();
    }
}
