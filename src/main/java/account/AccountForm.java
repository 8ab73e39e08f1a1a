/*
 * Builds an account screen's view in code as a padded vertical column inside a ScrollView, so a
 * long form can scroll. Each fragment creates one form and calls text, field and button in display
 * order; each call appends a new widget to the column and returns it, so the caller can read or
 * change it later. value() reads a field back, trimming it unless it is a password field.
 */
package account;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * An account screen's view built in code: a scrolling column of texts, fields and buttons.
 */
final class AccountForm {
    /**
     * value() compares input types by exact equality, so fields meant to keep their spaces must
     * use PASSWORD exactly, with no extra flags.
     */
    static final int EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    static final int NAME = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /**
     * The root returned by getView(); the column is its only child, as a ScrollView allows.
     */
    private final ScrollView view;
    private final LinearLayout column;

    AccountForm(Context context, int padding) {
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        view = new ScrollView(context);
        view.addView(column);
    }

    View getView() {
        return view;
    }

    /**
     * Removes every row, so LoginFragment can rebuild the same view in place.
     */
    void clear() {
        column.removeAllViews();
    }

    /**
     * Each of these builders appends below the widgets already added, so the call order is the
     * on-screen order.
     */
    TextView text(String text) {
        TextView textView = new TextView(column.getContext());
        textView.setText(text);
        column.addView(textView);
        return textView;
    }

    EditText field(String hint, int inputType) {
        EditText editText = new EditText(column.getContext());
        editText.setHint(hint);
        editText.setInputType(inputType);
        column.addView(editText);
        return editText;
    }

    Button button(String label, View.OnClickListener listener) {
        Button button = new Button(column.getContext());
        button.setText(label);
        button.setOnClickListener(listener);
        column.addView(button);
        return button;
    }

    /** A field's text; names and emails without the spaces around them. */
    static String value(EditText field) {
        String text = field.getText().toString();
        return field.getInputType() == PASSWORD ? text : text.trim();
    }
}
