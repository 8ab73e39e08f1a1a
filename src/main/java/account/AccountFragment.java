/*
 * Gives every account screen the hosting activity as its AccountNavigator.Listener, taken when the
 * fragment attaches and used by subclasses' click handlers to move between screens.
 */
package account;

import android.content.Context;

import app.ui.BaseFragment;

/**
 * Base of the account screens: the activity, as the screens' navigator.
 */
abstract class AccountFragment extends BaseFragment {
    protected AccountNavigator.Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the context does not implement Listener, the field stays null.
        if (context instanceof AccountNavigator.Listener) {
            listener = (AccountNavigator.Listener) context;
        }
    }
}
