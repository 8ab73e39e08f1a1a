/*
 * Checks the chat assistant fragment against a local chat server. Each provider streams an answer
 * into the page, a reset clears the history, errors are shown, and stop cancels an open request. A
 * shadow WebView records every script the app evaluates. post sends a message through the page's
 * JavaScript bridge and waits for an end script, so a test reads the page as the joined script
 * sequence. assistant rewrites the app data's assistant block through TestApp.load and runs before
 * openChat for the first settings.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.sil.app.lib.common.ai.server.LocalChatServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.TestApp;
import app.content.ContentType;
import app.main.MainActivity;
import app.ui2.JsBridge;
import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssistantTest.RecordingWebView.class)
public class AssistantTest {
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by all shadow instances. post clears it first, so scripts
         * from an earlier message cannot match the new end script.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps the shadow's own record, so getLastEvaluatedJavascript still
            // works in other tests.
            super.evaluateJavascript(script, callback);
        }
    }

    private AssistantFragment chat;

    private static void assistant(String provider, String baseUrl, String sessionId) {
        TestApp.load(json -> {
            try {
                // The provider, base URL and session id replace the data file's values. The
                // checked JSONException is rethrown unchecked because the lambda cannot throw it.
                json.getJSONObject("assistant").put("provider", provider).put("base-url", baseUrl).put("session-id", sessionId);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void openChat() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation)).setSelectedItemId(ContentType.CHAT.ordinal() + 1);
        ShadowLooper.idleMainLooper();
        chat = (AssistantFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    // posts as the page does, then runs the main looper until the end script (max 5 s)
    private String post(String message, String end) throws Exception {
        RecordingWebView.scripts.clear();
        ((JsBridge) shadowOf(chat.getContentView()).getJavascriptInterface("AppBridge")).postMessage(message);
        // With end null, the loop makes one round: one idle and a 10 ms sleep. Otherwise it
        // repeats until the end script is recorded, at most 500 rounds (about 5 s). The sleeps
        // give background network threads time to post their results to the main looper.
        for (int i = 0; i < 500 && (end == null ? i < 1 : !RecordingWebView.scripts.contains(end)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return String.join("", RecordingWebView.scripts);
    }

    private String ask(String question, String end) throws Exception {
        // The question is URL-encoded after the "ASSISTANT-ASK-" prefix, the same message shape
        // the page posts.
        return post("ASSISTANT-ASK-" + URLEncoder.encode(question, "UTF-8"), end);
    }

    @Test
    public void eachProviderStreamsAndResetClearsHistory() throws Exception {
        LocalChatServer server = LocalChatServer.start();
        try {
            assistant("openai", server.getBaseUrl() + "/v1", ""); // before the chat builds the manager
            openChat();
            for (String[] run : new String[][] {{"openai", ""}, {"anthropic", ""}, {"gloo", "hymns"}}) {
                assistant(run[0], server.getBaseUrl() + "/v1", run[1]);
                // Each appendAnswer("…") call is reduced to its argument, so the streamed chunks
                // join into one answer. The server's reply echoes the question and, for gloo with
                // a session id, puts "[hymns] " before it.
                String page = ask("Who wrote it?", "finishAnswer();").replaceAll("appendAnswer\\(\"([^\"]*)\"\\);", "$1");
                assertEquals(run[0], "addChatQuestion(\"Who wrote it?\");You asked: "
                        + (run[1].isEmpty() ? "" : "[hymns] ") + "Who wrote it?finishAnswer();", page);
            }
            String key = "assistant-chat";
            // Adding one more empty user message returns the history. It has three entries before
            // the reset and one after, so the reset leaves only the message just added.
            assertEquals(3, chat.getActivityContext().getAiManager().addUserMessageToHistory(key, "", "").size());
            chat.resetContent();
            assertEquals(1, chat.getActivityContext().getAiManager().addUserMessageToHistory(key, "", "").size());
            assertTrue(shadowOf(chat.getContentView()).getLastLoadDataWithBaseURL().data.contains("Ask a question"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorsShowAndStopCancels() throws Exception {
        openChat(); // the data file's base URL: nothing listens there
        // The connection fails, and the streamed error names the loopback address, then the cursor
        // is hidden.
        String page = ask("Hello", "hideCursor();");
        assertTrue(page, page.matches("addChatQuestion\\(\"Hello\"\\);appendAnswer\\(\".*127\\.0\\.0\\.1.*\"\\);hideCursor\\(\\);"));

        // With no provider, the fixed error text is streamed instead of any request being made.
        assistant("", "", "");
        assertEquals("addChatQuestion(\"Hello\");appendAnswer(\"Error: No assistant provider is currently available.\");hideCursor();",
                ask("Hello", "hideCursor();"));

        // This socket accepts but never replies, which keeps the request open so STOP arrives
        // mid-request. The backlog is one and it is bound to loopback only.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(5000);
            assistant("anthropic", "http://127.0.0.1:" + silent.getLocalPort(), "");
            // With end null, this returns after one round and does not wait for an answer.
            ask("Hello", null);
            try (Socket request = silent.accept()) {
                request.setSoTimeout(5000);
                post("ASSISTANT-STOP", null);
                // The read ends only when the app closes the connection. The 5 s socket timeout
                // makes the test fail rather than hang if STOP does not close it.
                while (request.getInputStream().read() != -1) { // until the app closes the request
                }
            }
        }
    }
}
