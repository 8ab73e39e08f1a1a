/*
 * A dialog that hosts a ContentWebView over a theme background, with an optional close button
 * below it. Subclasses shape it through protected hooks: the close button, cancelling on outside
 * touch, gravity, width, height and the theme key. onStart applies these to the dialog window each
 * time the dialog starts. withTopMargin must run before the dialog is shown, because onStart reads
 * its margin from the arguments. Links the page reports go through openLink. showDialog puts an OK
 * message over the dialog through the hosting BaseActivity.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.EnumSet;

import app.common.DialogPayload;
import app.graphics.ColorUtils2;
import app.main.AppContext;
import app.main.BaseReaderActivity;
import app.main.Library;
import app.model.AnalyticsContext;
import app.types.DialogButton;
import app.ui2.BaseActivity;
import app.util.LocalizedStrings;
import app.view.ContentWebView;

/**
 * A dialog that shows an HTML page; links the page opens go to openLink.
 */
public class AboutDialogFragment extends BaseDialogFragment {
    /**
     * Set in onCreateView. It is null before that.
     */
    private ContentWebView contentView;

    /** Places the dialog margin pixels below the top of the screen. */
    public static AboutDialogFragment withTopMargin(AboutDialogFragment fragment, int margin) {
        // Reuses any existing arguments, so values already in the bundle survive beside
        // "top-margin".
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt("top-margin", margin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Reads the "background-color" of the style getBodyStyleKey names, with white as the
        // fallback, so a subclass can change the background by overriding the key.
        layout.setBackgroundColor(ColorUtils2.parseColor(
                getAppData().getSession().getThemeValue(getBodyStyleKey(), "background-color"), Color.WHITE));
        contentView = new ContentWebView(requireContext());
        contentView.setListener(new ContentWebView.Listener() {
            @Override
            public void onLinkClicked(String url) {
                openLink(url);
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onContentScroll() {
            }
        });
        // Zero height with weight 1 lets the web view take whatever height the optional close
        // button leaves.
        layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (shouldShowCloseButton()) {
            Button close = new Button(requireContext());
            close.setText(localize("Button_Close"));
            close.setOnClickListener(v -> close());
            layout.addView(close);
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the layout exists, so an override may use getContentView().
        onLayoutUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no window to configure when the fragment runs without a dialog, for example
        // when embedded as a plain fragment.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getGravity();
        // A positive getFixedWidth or getMaxHeight becomes the window size in pixels. 0 falls back
        // to full width and content height.
        params.width = getFixedWidth() > 0 ? getFixedWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = getMaxHeight() > 0 ? getMaxHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        // With the default top gravity, y shifts the window down from the top edge. For example, a
        // margin of 48 places it 48 px below the top.
        params.y = getArguments() != null ? getArguments().getInt("top-margin", 0) : 0;
        window.setAttributes(params);
    }

    protected boolean shouldShowCloseButton() {
        return false;
    }

    protected boolean shouldCancelOnTouchOutside() {
        return true;
    }

    protected void onLayoutUpdated() {
    }

    protected void close() {
        dismiss();
    }

    /** Web, mail and phone links open outside the app; others are ignored. */
    protected void openLink(String link) {
        // Lowercasing makes the scheme match regardless of case, so "HTTPS:..." opens too. The
        // original link is still the one parsed.
        String lower = link.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (lower.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link)));
        }
    }

    protected String getBodyStyleKey() {
        return "ui.dialog";
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    /** 0 lets the content decide. */
    protected int getMaxHeight() {
        return 0;
    }

    /** 0 fills the width. */
    protected int getFixedWidth() {
        return 0;
    }

    protected ContentWebView getContentView() {
        return contentView;
    }

    protected AppContext getSettingsStore() {
        // Needs the application to be a BaseReaderActivity, or the cast throws.
        return ((BaseReaderActivity) requireActivity().getApplication()).getReaderHelper();
    }

    protected Library getLibrary() {
        return getSettingsStore().getLibrary();
    }

    /**
     * getAppState and getAppContext both return the same getAppData result.
     */
    protected AnalyticsContext getAppState() {
        return getAppData();
    }

    protected AnalyticsContext getAppContext() {
        return getAppData();
    }

    protected String localize(String key) {
        return LocalizedStrings.INSTANCE.get(key);
    }

    /** A message over this dialog; its OK accepts the payload and then closes it. */
    protected void showDialog(String title, String message, DialogPayload payload) {
        // The message offers only OK.
        DialogMessage dialogMessage = new DialogMessage(title, message);
        dialogMessage.setButtons(EnumSet.of(DialogButton.OK));
        dialogMessage.setListener(new DialogListener() {
            @Override
            public void onButtonClicked(MessageDialogFragment dialog, DialogButton button) {
                // The payload is told it was accepted and then that its dialog closed, in that
                // order. A null payload gets no callback.
                if (payload != null) {
                    payload.onAccept();
                    payload.onDialogClosed();
                }
            }

            @Override
            public void onItemSelected(MessageDialogFragment dialog, int action, boolean confirmed) {
                // Item selection is left to the shared default, which dismisses the message
                // dialog.
                DialogHelper.onItemSelectedDefault(this, dialog, action, confirmed);
            }
        });
        ((BaseActivity) requireActivity()).showMessage(dialogMessage);
    }

    protected void setDismissible(boolean dismissible) {
        // setCancelable governs back-press cancelling. Touches outside are set separately in
        // onStart.
        setCancelable(dismissible);
    }
}
