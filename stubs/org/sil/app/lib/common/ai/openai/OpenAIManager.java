// Local stand-in for the maker's assistant library (org.sil.app.lib.common.ai): the OpenAI chat completions
// client (POST {baseUrl}/chat/completions, Bearer key, streamed "data:" events until "data: [DONE]").
package org.sil.app.lib.common.ai.openai;

import java.security.SecureRandom;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sil.app.lib.common.ai.AIManager;
import org.sil.app.lib.common.ai.AIProvider;
import org.sil.app.lib.common.ai.AISettings;
import org.sil.app.lib.common.ai.Message;
import org.sil.app.lib.common.ai.Messages;

public class OpenAIManager extends AIManager {
    private String user = null;

    public OpenAIManager(AIProvider provider) {
        super(provider);
    }

    /** A new random end-user name, "user-" and 16 hex digits. */
    public String generateRandomUserName() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("user-");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The end-user name sent as "user" with each request. */
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    protected Request buildRequest(String baseUrl, Messages messages, AISettings settings) throws JSONException {
        AIProvider provider = getProvider();
        JSONArray list = new JSONArray();
        if (messages.hasInstructions()) {
            list.put(new JSONObject().put("role", "system").put("content", messages.getInstructions()));
        }
        for (Message message : messages.getList()) {
            list.put(new JSONObject().put("role", message.getRole()).put("content", message.getContent()));
        }
        JSONObject body = new JSONObject();
        body.put("model", provider.getModel());
        body.put("messages", list);
        body.put("stream", true);
        if (user != null && !user.isEmpty()) {
            body.put("user", user);
        }
        if (settings != null) {
            body.put("temperature", settings.getTemperature());
            if (settings.getMaxTokens() > 0) {
                body.put("max_tokens", settings.getMaxTokens());
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(baseUrl + "/chat/completions")
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(JSON_TYPE, body.toString()));
        String key = provider.getApiKey();
        if (key != null && !key.isEmpty()) {
            builder.header("Authorization", "Bearer " + key);
        }
        return builder.build();
    }

    @Override
    protected String readEvent(String data) throws JSONException, ResponseError {
        if ("[DONE]".equals(data)) {
            return DONE;
        }
        JSONObject event = new JSONObject(data);
        JSONObject error = event.optJSONObject("error");
        if (error != null) {
            throw new ResponseError(error.optString("message", error.toString()));
        }
        JSONArray choices = event.optJSONArray("choices");
        JSONObject choice = choices != null ? choices.optJSONObject(0) : null;
        JSONObject delta = choice != null ? choice.optJSONObject("delta") : null;
        if (delta == null || delta.isNull("content")) {
            return null;
        }
        return delta.optString("content", null);
    }
}
