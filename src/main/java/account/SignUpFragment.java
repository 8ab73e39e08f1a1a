package account;

import app.ui.BaseFragment;

public class SignUpFragment extends BaseFragment {
    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }
}
