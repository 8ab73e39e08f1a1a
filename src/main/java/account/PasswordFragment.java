package account;

import android.os.Bundle;

import app.ui.BaseFragment;

public class PasswordFragment extends BaseFragment {
    public static PasswordFragment newInstance(int action, String fragTag, String email) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putString("fragment-tag", fragTag);
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }
}
