/*
 * Holds the reader activity and the audio controller that make up the book session, both given at
 * construction and never replaced.
 */
package app.presenter;

import app.core.Presenter;
import app.main.BaseReaderActivity;
import app.model.AudioController;

/**
 * Presents the book session of the application.
 */
public class ReaderPresenter implements Presenter {
    private final BaseReaderActivity app;
    private final AudioController session;

    public ReaderPresenter(BaseReaderActivity app, AudioController session) {
        this.app = app;
        this.session = session;
    }
}
