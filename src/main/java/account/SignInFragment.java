package account;

import app.ui.BaseFragment;

public class SignInFragment extends BaseFragment {
    public static SignInFragment newInstance() {
        return new SignInFragment();
    }
}
