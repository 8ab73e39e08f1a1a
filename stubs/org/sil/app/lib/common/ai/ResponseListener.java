// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): receives a streamed chat answer.
package org.sil.app.lib.common.ai;

public interface ResponseListener {
    /** The request could not be made or read (e.g. the base URL is unreachable). */
    void onFailure(String error);

    /** The provider answered with an error status or an error event. */
    void onResponseError(String error);

    /** One streamed text chunk; "[DONE]" after the last one. */
    void onResponseSuccess(String message);
}
