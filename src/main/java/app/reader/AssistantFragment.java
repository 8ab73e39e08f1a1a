/*
 * Runs an assistant chat screen inside a web view. The page sends commands back through
 * onWebMessage. Each question becomes a user message in the AI manager's "assistant-chat" history.
 * Streamed response chunks go to the manager, which returns JavaScript that is run in the viewer
 * through the main handler. A stop command and each new question halt the manager's running
 * threads first. Content scrolling is also tracked to hide or show the bottom bar, using a signed
 * distance that restarts when the direction changes or the view reaches the top.
 */
package app.reader;

import app.main.BaseReaderActivity;
import app.ui.BaseFragment;
import app.util.StringUtils;

import app.content.ContentType;

import app.assistant.AssistantConfig;
import app.assistant.AssistantDefaults;
import app.assistant.SettingsStore;

import app.view.ContentWebView;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.BaseAIManager;
import org.sil.app.lib.common.ai.Messages;
import org.sil.app.lib.common.ai.ResponseListener;

public class AssistantFragment extends AppFragment {
    /**
     * These hold the last seen scroll offset and the distance moved in the current direction. Both
     * are cleared whenever the chat is reset.
     */
    private int lastScrollY = 0;
    private int scrollAccumulator = 0;

    /**
     * Clears the stored history and the scroll tracking, then reloads the web view with the chat
     * page that the settings store builds for the current session. getReaderHelper must return
     * non-null here, because its result is used without a check.
     */
    private void resetAssistantChat() {
        this.lastScrollY = 0;
        this.scrollAccumulator = 0;
        BaseAIManager aiManager = getAiManager();
        if (aiManager != null) {
            aiManager.clearChatHistory("assistant-chat");
        }
        SettingsStore settings = getReaderHelper().getSettingsStore();
        settings.setAssistantSession(getAssistantSession());
        String intro = settings.buildChatHtml("", "");
        ContentWebView webView = getContentView();
        webView.initialize();
        webView.loadHtml(intro);
    }

    private BaseAIManager getAiManager() {
        BaseReaderActivity activity = getActivityContext();
        return activity != null ? activity.getAiManager() : null;
    }

    private String getAssistantSession() {
        return getProject().getAppDefinition().getAssistantSettings().getSessionId();
    }

    public static AssistantFragment newInstance() {
        return new AssistantFragment();
    }

    /**
     * Order of steps: stop any running response, build the prompt, add it to history, echo the
     * question into the page, then send. If no provider is configured, the pending response is
     * reset and an error is shown instead of sending.
     */
    private void sendAssistantQuestion(final String question) {
        stopAssistantThreads();
        AssistantConfig config = getProject().getAssistantConfig();
        String assistantSession = getAssistantSession();
        // Without a config, the raw question is used as the prompt text.
        String content = config != null ? config.buildPrompt(question, assistantSession) : question;
        final BaseAIManager manager = getAiManager();
        if (manager == null) {
            return;
        }
        AIProvider provider = config != null ? config.getProvider() : null;
        // Instructions are passed inline only when the provider has no assistant id of its own;
        // otherwise an empty string is used.
        String instructions = (config != null && provider != null && !provider.hasAssistantId()) ? config.getInstructions() : "";
        Messages messageList = manager.addUserMessageToHistory("assistant-chat", content, instructions);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onFailure(String error) {
                manager.resetPendingAssistantResponse("assistant-chat");
                postMessageToViewer(error);
                postToContent("hideCursor();");
                Log.i("AB-Assistant", "Response Failure: " + error);
            }

            @Override
            public void onResponseError(String error) {
                manager.resetPendingAssistantResponse("assistant-chat");
                postMessageToViewer("Error: " + error);
                postToContent("hideCursor();");
                Log.i("AB-Assistant", "Response Error: " + error);
            }

            @Override
            public void onResponseSuccess(String message) {
                // The "[DONE]" marker finalizes the stored response, and every other chunk is
                // appended to it. In both cases the chunk is then forwarded to the viewer.
                if ("[DONE]".equals(message)) {
                    manager.finalizeAssistantResponse("assistant-chat", 20);
                } else {
                    manager.appendAssistantResponse("assistant-chat", message);
                }
                postMessageToViewer(message);
            }
        };
        ContentWebView webView = getContentView();
        if (webView != null) {
            // The question is escaped because it is embedded in a double-quoted JavaScript string
            // literal.
            webView.runJavaScript("addChatQuestion(\"" + BaseFragment.escapeJs(question) + "\");");
        }
        // This check runs after the question is echoed, so the page shows the question followed by
        // the error.
        if (config == null || provider == null) {
            manager.resetPendingAssistantResponse("assistant-chat");
            postMessageToViewer("Error: No assistant provider is currently available.");
            postToContent("hideCursor();");
            return;
        }
        manager.sendMessages(messageList, listener, AssistantDefaults.getDefaultSettings());
    }

    private void stopAssistantThreads() {
        BaseAIManager manager = getAiManager();
        if (manager != null) {
            manager.stopThreads();
        }
    }

    private void runViewerScript(String script) {
        // Newlines are replaced only in the logged copy; the script itself is passed on unchanged.
        Log.d("AB-Assistant", script.replace('\n', 'X'));
        BaseAIManager manager = getAiManager();
        if (manager != null) {
            String js = manager.getJavaScriptToRunInViewer(script);
            // An empty result from the manager means nothing is run in the web view.
            if (StringUtils.isNotEmpty(js)) {
                ContentWebView webView = getContentView();
                if (webView != null) {
                    webView.runJavaScript(js);
                }
            }
        }
    }

    private void postMessageToViewer(final String message) {
        // Posting to the main handler makes the viewer script run on that handler's thread,
        // whatever thread the listener callback arrives on.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    runViewerScript(message);
                }
            }
        });
    }

    @Override
    protected int getBottomInset(View view, WindowInsetsCompat windowInsets) {
        // Returns 0 while the bottom bar is visible outside full screen; otherwise returns the
        // system bars' bottom inset.
        boolean isVisible = !isFullScreen() && isBottomBarVisible();
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        return isVisible ? 0 : insets.bottom;
    }

    @Override
    public int getSectionId() {
        return 10;
    }

    @Override
    protected void initContent() {
        setContentType(ContentType.CHAT, null);
        resetAssistantChat();
    }

    @Override
    protected void onWebMessage(String messageCode) {
        String cmd = StringUtils.normalize(messageCode);
        // The command is normalized first. The question text follows the 14-character
        // "ASSISTANT-ASK-" prefix and is decoded before use. An empty decoded question is ignored.
        if (cmd.startsWith("ASSISTANT-ASK-")) {
            String text = decodeText(cmd.substring(14));
            if (StringUtils.isNotEmpty(text)) {
                sendAssistantQuestion(text);
                return;
            }
            return;
        }
        if (cmd.startsWith("ASSISTANT-STOP")) {
            stopAssistantThreads();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // The hosting activity must implement the bottom navigation listener, or attaching
                // fails with a descriptive ClassCastException.
                bottomNavigationListener = (BaseFragment.BottomNavigationMenuListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnBottomNavigationMenuListener");
            }
        }
    }

    @Override
    protected void onContentScroll() {
        if (isAutoHideEnabled()) {
            ContentWebView webView = getContentView();
            if (webView != null) {
                int prevPos = lastScrollY;
                lastScrollY = webView.getScrollYPosition();
                // At or above the top, tracking restarts and the bar is always shown.
                if (lastScrollY <= 0) {
                    scrollAccumulator = 0;
                    showBottomBar();
                    return;
                }
                int difference = lastScrollY - prevPos;
                // Moves of 4 dp or less are skipped. lastScrollY is still updated for them, so
                // many small moves never add up.
                int threshold = dpToPx(4);
                if (Math.abs(difference) > threshold) {
                    // a change of direction starts a new accumulation
                    if ((scrollAccumulator <= 0 || difference >= 0) && (scrollAccumulator >= 0 || difference <= 0)) {
                        // Example: with an accumulator of 20 px, a move of +10 gives 30, while a
                        // move of -10 replaces the accumulator with -10.
                        scrollAccumulator += difference;
                    } else {
                        scrollAccumulator = difference;
                    }
                    // Hiding needs 12 dp of downward travel while the bar is shown. Showing needs
                    // 32 dp of upward travel while the bar is hidden. Either action restarts the
                    // accumulator. At 2 px per dp these are 24 px and 64 px.
                    threshold = dpToPx(12);
                    int revealThreshold = dpToPx(32);
                    if (scrollAccumulator >= threshold && isBottomBarVisible()) {
                        hideBottomBar();
                        scrollAccumulator = 0;
                    } else if (scrollAccumulator <= -revealThreshold && !isBottomBarVisible()) {
                        showBottomBar();
                        scrollAccumulator = 0;
                    }
                }
            }
        }
    }

    @Override
    public void resetContent() {
        // The chat is rebuilt, which discards its history, before the view is refreshed.
        resetAssistantChat();
        refreshView();
    }
}
