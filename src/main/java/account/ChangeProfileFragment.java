package account;

import app.ui.BaseFragment;

public class ChangeProfileFragment extends BaseFragment {
    public static ChangeProfileFragment newInstance() {
        return new ChangeProfileFragment();
    }
}
