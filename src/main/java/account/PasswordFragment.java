/*
 * Second step of sign in: shows the email passed in the arguments and asks for its password. A
 * failed signIn keeps the screen with a message. On success it goes back once to leave this
 * screen, and once more when the screen named by the fragment-tag argument is still in the parent
 * FragmentManager, so the user lands on the screen below the one that asked.
 */
package account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import account.service.AccountService;

/**
 * The password for an email. Action 1 signs in; when it does, the screen goes back past itself
 * and the screen that asked for the password (fragment-tag) to the account screen.
 */
public class PasswordFragment extends AccountFragment {
    /**
     * Arguments are kept in a Bundle so they are still there when the fragment is recreated.
     */
    public static PasswordFragment newInstance(int action, String fragTag, String email) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putString("fragment-tag", fragTag);
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String email = requireArguments().getString("email");
        AccountForm form = new AccountForm(requireContext(), dpToPx(16));
        form.text(email);
        EditText password = form.field(getLocalizedString("Account_Password"), AccountForm.PASSWORD);
        form.button(getLocalizedString("Account_Sign_In"), v -> {
            if (!AccountService.get(requireContext()).signIn(email, AccountForm.value(password))) {
                showMessage(getLocalizedString("Account_Wrong_Password"));
                return;
            }
            String askedBy = requireArguments().getString("fragment-tag");
            // Fetched before the first back, while this fragment is still attached.
            FragmentManager manager = getParentFragmentManager();
            listener.onBackRequested();
            // Example: SignInFragment passes its own tag; the first back removes this screen, and
            // while that tag is still found, the second back removes the sign-in screen as well.
            if (askedBy != null && manager.findFragmentByTag(askedBy) != null) {
                listener.onBackRequested();
            }
        });
        return form.getView();
    }
}
