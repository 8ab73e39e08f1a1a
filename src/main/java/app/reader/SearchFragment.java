/*
 * Provides the shared search screen that concrete subclasses build on. It inflates the search
 * layout, picks between the layout's own EditText and an inline editor from the edit factory, and
 * fills it with the text argument. searchInput holds whichever editor is live and feeds
 * getQueryText and the search buttons. onResume focuses it and brings up the keyboard, and onStop
 * hides the keyboard through commitSearch.
 */
package app.reader;

import app.main.LayoutIds;
import app.main.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ui2.DialogStyles;
import app.util.StringUtils;
import app.font.FontSet;
import app.util.ColorUtils;

public abstract class SearchFragment extends ReaderFragment {
    private View rootView;
    private Typeface typeface;

    private EditText searchInput;
    private EditText inlineInput;

    private void setupSearchView(View rootView) {
        typeface = DialogStyles.INSTANCE.loadTypeface(getHostSession(), "ui.search.entry-text", getHostActivity());

        final EditText originalInput = rootView.findViewById(ViewIds.searchEditText);
        final LinearLayout container = rootView.findViewById(ViewIds.searchContainer);

        // The inline editor replaces the layout's EditText and is inserted first in the container.
        // inlineInput keeps it so a later setup with inline search off can remove it.
        if (usesInlineSearch()) {
            originalInput.setVisibility(View.GONE);

            searchInput = getEditFactory().create(getActivity());
            inlineInput = searchInput;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(dp(8), dp(16), dp(8), 0);
            searchInput.setLayoutParams(params);

            container.addView(searchInput, 0);

            // Returning true consumes the touch, so a tap only brings up the keyboard and the
            // editor's default touch handling does not run.
            searchInput.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    showKeyboard(searchInput);
                    return true;
                }
            });

            FontSet fontSet = getFontSet();
            getEditFactory().applyFontSet(fontSet);
        } else {
            if (inlineInput != null) {
                container.removeView(inlineInput);
                inlineInput = null;
            }

            searchInput = originalInput;
            searchInput.setVisibility(View.VISIBLE);
        }

        String hint;

        // The relative layout gets a single-space hint and RTL-aware text direction; otherwise the
        // hint is empty.
        if (useRelativeSearchLayout()) {
            hint = " ";
            searchInput.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        } else {
            hint = "";
        }

        searchInput.setHint(hint);

        final String textValue = getInitialText();

        // The field is cleared before the initial text is appended, and select-all on focus is
        // turned off so focusing does not select that text; an empty or missing argument leaves
        // the field as it is.
        if (StringUtils.isNotEmpty(textValue)) {
            searchInput.setText("");
            searchInput.append(textValue);
            searchInput.setSelectAllOnFocus(false);
        }

        if (getAppSettings().hasFlag("search-input-buttons")) {
            createSearchButtons(rootView.findViewById(ViewIds.searchButtons));
        }

        // rootView is already assigned by onCreateView before this method runs, which refreshTheme
        // needs for the background.
        refreshTheme();
    }

    protected String getInitialText() {
        Bundle args = getArguments();
        return args.getString("text");
    }

    protected String getQueryText() {
        // Surrounding whitespace is trimmed, so an input of only spaces yields an empty query.
        return searchInput.getText().toString().trim();
    }

    public void commitSearch() {
        // Only hides the soft keyboard for the input's window; nothing is read or sent here.
        InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    @Override
    public void refreshTheme() {
        if (searchInput != null) {
            DialogStyles.INSTANCE.applyTypeface(
                    this.host,
                    searchInput,
                    "ui.search.entry-text",
                    typeface);
        }

        // An unparsable background hex falls back to white.
        int backgroundColor = ColorUtils.parseColorOrDefault(getAppSettings().getBackgroundHex(), Color.WHITE);

        rootView.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.search, container, false);
        applyStyles(rootView);
        setupSearchView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Inline editors get the keyboard at once; the layout's editor is focused through
        // focusInput after a 100 ms delay posted on the view.
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        if (usesInlineSearch()) {
            showKeyboard(searchInput);
        } else {
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusInput(searchInput);
                }
            }, 100);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping hides the keyboard so it does not stay up once the screen is gone.
        commitSearch();
    }

    @Override
    protected boolean useRelativeSearchLayout() {
        return host.getSettings().useRelativeSearchLayout();
    }

    @Override
    protected void onSearchButtonClicked(String buttonText) {
        // A search button inserts its label into whichever editor is live.
        insertText(buttonText, searchInput);
    }
}
