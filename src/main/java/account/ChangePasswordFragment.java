package account;

import app.ui.BaseFragment;

public class ChangePasswordFragment extends BaseFragment {
    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }
}
