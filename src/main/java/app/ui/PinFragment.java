package app.ui;

import android.os.Bundle;

/**
 * PIN entry: action 1 sets up a PIN, action 2 recovers it.
 */
public class PinFragment extends BaseFragment {
    public interface Listener {
        void onFinishRequested();
    }

    public static PinFragment newInstance(int action) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        fragment.setArguments(args);
        return fragment;
    }
}
