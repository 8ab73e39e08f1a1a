/*
 * Keeps the reader activity and the book session it was built with; both fields are fixed at
 * construction.
 */
package app.assistant;

import app.main.BaseReaderActivity;
import app.model.AudioController;

/**
 * The assistant of the book session.
 */
public class AssistantController {
    private final BaseReaderActivity app;
    private final AudioController session;

    public AssistantController(BaseReaderActivity app, AudioController session) {
        this.app = app;
        this.session = session;
    }
}
