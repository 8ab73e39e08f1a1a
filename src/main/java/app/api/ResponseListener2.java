/*
 * AppContext wraps one of these so that each outcome is posted to the main thread before the
 * caller's listener sees it.
 */
package app.api;

/**
 * Told the outcome of an API request: a failure to reach the server, an error the server
 * answered with, or the response text of a success.
 */
public interface ResponseListener2 {
    void onFailure(String message);

    void onResponseError(String error);

    void onResponseSuccess(String response);
}
