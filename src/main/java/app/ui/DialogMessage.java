/*
 * Plain holder of what a message dialog shows. A caller builds it, sets buttons and a listener,
 * and hands it to the activity.
 */
package app.ui;

import java.util.EnumSet;

import app.types.DialogButton;

/**
 * What a message dialog shows: title, text and buttons, and who hears its answer.
 */
public class DialogMessage {
    private final String title;
    private final String text;
    /**
     * Without setButtons the dialog offers OK only.
     */
    private EnumSet<DialogButton> buttons = EnumSet.of(DialogButton.OK);
    private DialogListener listener;

    public DialogMessage(String title, String text) {
        this.title = title;
        // Null text is stored as "", so getText never returns null.
        this.text = text != null ? text : "";
    }

    public boolean isLogged() {
        return true;
    }

    public String getText() {
        return text;
    }

    public boolean hasTitle() {
        // A null or empty title both count as no title.
        return title != null && !title.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public EnumSet<DialogButton> getButtons() {
        return buttons;
    }

    public void setButtons(EnumSet<DialogButton> buttons) {
        this.buttons = buttons;
    }

    public DialogListener getListener() {
        return listener;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
