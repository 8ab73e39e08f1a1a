/*
 * Produces one self-contained HTML chat page, coloured from the session theme, whose inline script
 * adds to the conversation in place. The script tracks the answer element that is being filled, so
 * the app must call addChatQuestion first, then appendAnswer any number of times, then
 * finishAnswer. Questions leave the page only as encoded bridge messages. The script writes only
 * with textContent, so nothing it shows is parsed as HTML.
 */
package app.assistant;

import app.main.HtmlBuilder;
import app.model.AnalyticsContext;
import app.util.LocalizedStrings;

/**
 * Builds the assistant's chat page for the current assistant session. The page posts
 * "ASSISTANT-ASK-<encoded question>" and "ASSISTANT-STOP" through AppBridge; the app runs
 * addChatQuestion, appendAnswer, finishAnswer and hideCursor in it.
 */
public class SettingsStore {
    /**
     * answer is the div that appendAnswer fills; appendAnswer makes a new one when answer is null,
     * as it is after finishAnswer. ask returns false so the form never submits and reloads the
     * page, and blank input posts nothing. stopAnswer only hides the cursor and keeps answer, so
     * text that still arrives joins the same div.
     */
    private static final String SCRIPT = "var answer=null;"
            + "function add(c,t){var d=document.createElement('div');d.className=c;d.textContent=t;"
            + "document.getElementById('chat').appendChild(d);window.scrollTo(0,document.body.scrollHeight);return d;}"
            + "function addChatQuestion(t){add('q',t);answer=add('a busy','');}"
            + "function appendAnswer(t){if(!answer){answer=add('a','');}answer.textContent+=t;"
            + "window.scrollTo(0,document.body.scrollHeight);}"
            + "function hideCursor(){if(answer){answer.classList.remove('busy');}}"
            + "function finishAnswer(){hideCursor();answer=null;}"
            + "function ask(){var i=document.getElementById('question');var t=i.value.trim();"
            + "if(t){i.value='';AppBridge.postMessage('ASSISTANT-ASK-'+encodeURIComponent(t));}return false;}"
            + "function stopAnswer(){AppBridge.postMessage('ASSISTANT-STOP');hideCursor();}";

    private final AnalyticsContext context;
    /**
     * Empty means the page has no session line; setAssistantSession turns null into empty.
     */
    private String assistantSession = "";

    public SettingsStore(AnalyticsContext context) {
        this.context = context;
    }

    public void setAssistantSession(String session) {
        assistantSession = session != null ? session : "";
    }

    /** The chat page, opening with the question and its answer when given (else the intro text). */
    public String buildChatHtml(String question, String answer) {
        // question must be non-null, since isEmpty is called on it. Missing theme values fall back
        // to a white background and black text.
        String background = context.getSession().getThemeValue("ui.background", "background-color");
        String color = context.getSession().getThemeValue("ui.background", "color");
        StringBuilder chat = new StringBuilder();
        if (question.isEmpty()) {
            chat.append("<p class=\"intro\">").append(text("Assistant_Intro")).append("</p>");
        } else {
            chat.append("<div class=\"q\">").append(HtmlBuilder.escape(question)).append("</div><div class=\"a\">")
                    .append(HtmlBuilder.escape(answer)).append("</div>");
        }
        // The bottom padding leaves room for the fixed form so the last message is not hidden
        // behind it. The .busy rule draws the cursor that hideCursor removes.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + "body{font-family:sans-serif;margin:0;padding:12px 12px 64px;background:"
                + (background != null ? background : "#FFFFFF") + ";color:" + (color != null ? color : "#000000") + "}"
                + ".q{font-weight:bold;margin-top:12px}.a{white-space:pre-wrap;margin-top:4px}"
                + ".busy::after{content:'\\258C'}.session{font-size:0.8em;opacity:0.7}"
                + "form{position:fixed;left:0;right:0;bottom:0;display:flex;padding:8px;background:inherit}"
                + "input{flex:1}</style><script>" + SCRIPT + "</script></head><body>"
                + (assistantSession.isEmpty() ? "" : "<p class=\"session\">" + HtmlBuilder.escape(assistantSession) + "</p>")
                + "<div id=\"chat\">" + chat + "</div><form onsubmit=\"return ask()\">"
                + "<input id=\"question\" type=\"text\" placeholder=\"" + text("Assistant_Question") + "\">"
                + "<button type=\"submit\">" + text("Assistant_Send") + "</button>"
                + "<button type=\"button\" onclick=\"stopAnswer()\">" + text("Assistant_Stop") + "</button>"
                + "</form></body></html>";
    }

    /**
     * Translations are escaped too, so a quote or markup in one cannot break the placeholder
     * attribute or the button labels.
     */
    private static String text(String key) {
        return HtmlBuilder.escape(LocalizedStrings.INSTANCE.get(key));
    }
}
