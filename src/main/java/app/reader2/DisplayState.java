package app.reader2;

/**
 * The reader's display state shared by its screens.
 */
public class DisplayState {
}
