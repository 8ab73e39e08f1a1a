package app.reader2;

/**
 * The reader's display state shared by its screens: the pane that has the focus.
 */
public class DisplayState {
    private int focusedPane;

    public int getFocusedPane() {
        return focusedPane;
    }

    public void setFocusedPane(int pane) {
        focusedPane = pane;
    }
}
