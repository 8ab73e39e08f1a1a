/*
 * Handles the result of one remote chapter request for a chapter fragment, identified by chapter
 * id. Failures and error responses are logged and passed, with their message, to the fragment's
 * chapter error display. On success, the fragment's chapter reference and verse positions are
 * cleared and its view is refreshed on the UI thread.
 */
package app.reader;

import android.app.Activity;
import android.util.Log;

import app.api.ResponseListener2;

class ChapterRequestCallback implements ResponseListener2 {
    final ChapterFragment chapterFragment;
    final String chapterId;

    ChapterRequestCallback(ChapterFragment chapterFragment, String chapterId) {
        this.chapterFragment = chapterFragment;
        this.chapterId = chapterId;
    }

    @Override
    public void onFailure(String message) {
        Log.e("AB-Platform", "Platform chapter request failure: " + this.chapterId + ", message=" + message);
        ChapterFragment.showChapterError(this.chapterFragment, this.chapterId, message);
    }

    @Override
    public void onResponseError(String error) {
        Log.e("AB-Platform", "Platform chapter request error: " + this.chapterId + ", error=" + error);
        ChapterFragment.showChapterError(this.chapterFragment, this.chapterId, error);
    }

    @Override
    public void onResponseSuccess(String response) {
        Log.i("AB-Platform", "Platform chapter request success: " + this.chapterId);
        Activity activity = this.chapterFragment.getActivity();
        // A fragment that is no longer attached has no activity, so a success is only logged and
        // nothing is refreshed.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Only refresh if the user is still on the requested chapter
                if (this.chapterId.equals(ChapterFragment.getCurrentChapterId(this.chapterFragment))) {
                    ChapterFragment.setChapterRef(this.chapterFragment, null);
                    ChapterFragment.setVersePositions(this.chapterFragment, null);
                    ChapterFragment.refreshChapterView(this.chapterFragment);
                }
            });
        }
    }
}
