package account;

import app.ui.BaseFragment;

public class DeleteAccountFragment extends BaseFragment {
    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }
}
